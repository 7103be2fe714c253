/*
 * Empty interface that SelectionAdapterBase implements, adding no methods to it.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

public interface GalleryMarker {
}
