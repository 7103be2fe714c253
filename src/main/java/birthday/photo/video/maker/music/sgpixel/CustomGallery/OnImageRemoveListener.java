/*
 * Callback that SelectedImagesAdapter calls when a delete button is tapped, passing the bound
 * position and item.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

public interface OnImageRemoveListener {

    public void onSelectedImageRemoved(int position, SelectedImage removedImage);
}
