/*
 * Draws a texture over a full-screen rectangle through a GlRenderer. It passes the rectangle's
 * vertex and texture-coordinate buffers with an identity matrix and the caller's texture matrix.
 */
package birthday.photo.video.maker.music.sgpixel.media;

public class FrameDrawer {
    private final Drawable2d rectangle;
    private GlRenderer renderer;

    public FrameDrawer(GlRenderer renderer) {
        this.rectangle = new Drawable2d(Drawable2d.Primitive.FULL_RECTANGLE);
        this.renderer = renderer;
    }

    public void draw(int textureId, float[] texMatrix) {
        this.renderer.draw(GlUtil.IDENTITY_MATRIX, this.rectangle.getVertexArray(), 0, this.rectangle.getVertexCount(), this.rectangle.getCoordsPerVertex(), this.rectangle.getVertexStride(), texMatrix, this.rectangle.getTexCoordArray(), textureId, this.rectangle.getTexCoordStride());
    }
}
