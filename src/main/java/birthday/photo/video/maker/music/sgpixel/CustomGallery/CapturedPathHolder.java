/*
 * Carries one captured file path through saved instance state: restoreState reads it from a Bundle
 * under a fixed key, and saveState writes it back only when a path is held and the Bundle is
 * non-null.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import android.content.Context;
import android.os.Bundle;

public class CapturedPathHolder {
    private String capturedPath;

    public CapturedPathHolder(Context context) {

    }

    public void restoreState(Bundle inState) {
        if (inState != null && inState.containsKey("CapturedPathKey")) {
            capturedPath = inState.getString("CapturedPathKey");
        }
    }

    public void saveState(Bundle outState) {
        if (outState != null && capturedPath != null) {
            outState.putString("CapturedPathKey", capturedPath);
        }
    }
}
