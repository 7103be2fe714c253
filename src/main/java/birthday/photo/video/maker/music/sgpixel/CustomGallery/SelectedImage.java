/*
 * Pairs a file path with its GalleryImage; GalleryImageAdapter and SelectionAdapterBase build it
 * from image.getPath().
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

public class SelectedImage {

    String path;

    public String getPath() {
        return path;
    }

    public GalleryImage getImage() {
        return image;
    }

    GalleryImage image;

    public SelectedImage(String path,GalleryImage image) {

        this.path=path;
        this.image=image;
    }

}
