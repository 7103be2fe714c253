/*
 * Fragment whose post method queues a Runnable on its root view, which must already exist.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import androidx.fragment.app.Fragment;

public class GalleryFragment extends Fragment
{
    public void post(Runnable runnable) {
        getView().post(runnable);
    }

}
