/*
 * Declares a drawing step that takes vertex and texture buffers, their layouts, the two matrices
 * and a texture id.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import java.nio.FloatBuffer;

/**
 * Draws a textured shape with the given matrices; FrameDrawer hands it a full-screen quad.
 */
public interface GlRenderer {
    /**
     * The strides are byte distances between entries, as Drawable2d reports them.
     */
    void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
              int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride);
}
