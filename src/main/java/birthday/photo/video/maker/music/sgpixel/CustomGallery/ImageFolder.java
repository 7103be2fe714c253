package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import java.util.ArrayList;
import java.util.List;

public class ImageFolder {

    /**
     * Non-null defaults let equals and hashCode run on a fresh folder. Setting null later makes
     * both of them throw.
     */
    private String bucketId = " ";
    private String displayName = " ";

    private String coverPath = " ";

    private List<GalleryImage> images = new ArrayList<>();
    /**
     * Counts addImage calls only. Adding to the list returned by getImages does not change it.
     */
    private int imageCount;

    public ImageFolder() {

    }

    /**
     * @param path full path of the image to set as cover
     */
    public void setCoverPath(String path) {
        this.coverPath = path;
    }

    /**
     * @param bucketId id of the folder
     */
    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    /**
     * @return the name of the folder
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return list of full paths of all the images contained by this folder
     */
    public List<String> getImagePaths() {
        List<String> paths = new ArrayList<String>(images.size());
        for (GalleryImage image : images) {
            paths.add(image.getPath());
        }
        return paths;
    }

    /**
     * @return number of images in this folder
     */
    public int getImageCount() {
        return imageCount;
    }

    /**
     * Compares only bucketId and displayName, not images or cover. This lets a fresh, empty folder
     * find the stored one through contains and indexOf.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageFolder)) return false;

        ImageFolder folder = (ImageFolder) o;
        if (!bucketId.equals(folder.bucketId)) return false;
        if (!displayName.equals(folder.displayName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = bucketId.hashCode();
        result = 31 * result + displayName.hashCode();
        return result;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<GalleryImage> getImages() {
        return images;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void addImage(GalleryImage image) {
        images.add(image);
        imageCount++;
    }

    public void setDateAdded(long dateAdded) {
    }
}
