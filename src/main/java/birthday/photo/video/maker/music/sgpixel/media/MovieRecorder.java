/*
 * Starts a looper-backed background thread named GLMovieRecorder as soon as an instance is
 * constructed, and keeps it in a field.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import android.content.Context;
import android.os.HandlerThread;

public class MovieRecorder {
    private HandlerThread recordThread;

    public MovieRecorder(Context context) {
        this.recordThread = new HandlerThread("GLMovieRecorder");
        context.getApplicationContext();
        this.recordThread.start();
    }

    public void configure(int i, int i2, int i3, int i4, int i5, String str) {
    }
}
