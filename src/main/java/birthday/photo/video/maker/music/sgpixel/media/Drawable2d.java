/*
 * Builds a full-screen rectangle's vertex and texture coordinates once, in direct native-order
 * buffers that GL can read. It also reports the counts and strides a renderer needs to draw them.
 * Only the full rectangle exists, so every instance holds the same coordinates.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A shape for GL drawing: vertex and texture coordinates in direct float buffers.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;
    /**
     * Corners in the order bottom-left, bottom-right, top-left, top-right, which draws the quad as
     * a two-triangle strip.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    public enum Primitive {
        FULL_RECTANGLE
    }

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int coordsPerVertex = 2;

    /**
     * The shape argument is not examined; with only one primitive, both buffers always hold the
     * full rectangle.
     */
    public Drawable2d(Primitive shape) {
        vertexArray = createFloatBuffer(FULL_RECTANGLE_COORDS);
        texCoordArray = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
    }

    private static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinding to 0 after the put makes readers start at the first coordinate.
        buffer.put(coords).position(0);
        return buffer;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        // Eight coordinates at two per vertex give 4 vertices.
        return FULL_RECTANGLE_COORDS.length / coordsPerVertex;
    }

    public int getCoordsPerVertex() {
        return coordsPerVertex;
    }

    public int getVertexStride() {
        // The byte distance between consecutive vertices: 2 floats of 4 bytes, so 8.
        return coordsPerVertex * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }
}
