package birthday.photo.video.maker.music.sgpixel.CustomGallery;

/**
 * Identity is imageId alone. Two entries with the same id but different paths are equal.
 */
public class GalleryImage {
    private int imageId;
    private String path;
    private int selectedCount;

    public GalleryImage(int imageId, String path) {
        this.imageId = imageId;
        this.path = path;
    }

    /**
     * increment selectedCount of GalleryImage by 1
     */
    public void increaseSelectedCount() {
        selectedCount++;
    }

    /**
     * decrement selectedCount by 1
     */
    public void decreaseSelectedCount() {
        // Clamped at zero, so extra decrements are ignored.
        if (selectedCount > 0)
            selectedCount--;
    }

    /**
     * @return full path of the file
     */
    public String getPath() {
        return path;
    }

    /**
     * @return number of times this image has been selected
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof GalleryImage)) return false;
        GalleryImage galleryImage = (GalleryImage) obj;
        return imageId == galleryImage.imageId;
    }

    @Override
    public int hashCode() {
        return imageId;
    }
}
