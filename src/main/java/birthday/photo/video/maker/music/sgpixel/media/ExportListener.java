/*
 * Receives export progress as a percentage, then the finished video file.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import java.io.File;

public interface ExportListener {
    void onProgress(int progress);

    void onVideoSaved(File videoFile);
}
