/*
 * Provides one shared 4 x 4 identity matrix, filled when the class loads.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import android.opengl.Matrix;

public class GlUtil {
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }
}
