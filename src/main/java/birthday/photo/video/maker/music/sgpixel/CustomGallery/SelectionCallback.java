/*
 * Empty interface; SelectedImagesAdapter.setSelectionCallback takes one as its parameter.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

public interface SelectionCallback {
}
