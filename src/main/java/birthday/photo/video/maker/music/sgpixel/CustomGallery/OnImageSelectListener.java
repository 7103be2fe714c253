/*
 * Callback that GalleryImageAdapter calls on a thumbnail tap, passing the position, the image and
 * two selection counts.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

public interface OnImageSelectListener {

    public void onImageSelected(int position, GalleryImage selectedImage, int selectedCount, int selectedCountInFolder);
}
