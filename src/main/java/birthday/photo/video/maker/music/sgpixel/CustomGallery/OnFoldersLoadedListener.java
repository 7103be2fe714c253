/*
 * Callback that ImageLoadTask calls from onPostExecute with the folder list, all-images folder
 * first.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import java.util.List;

public interface OnFoldersLoadedListener {

    public void onFoldersLoaded(List<ImageFolder> folderList);
}
