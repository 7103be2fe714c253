/*
 * Holds the transition kinds as enum constants. Each one draws image a, image b or parts of both
 * into a canvas for a progress t from 0 to 1. getFrame turns a step count into t using the shared
 * Settings, clears a bitmap kept by the constant to black, and lets the constant's draw paint into
 * it. drawFull and drawInside are the shared helpers, drawing a bitmap over the whole frame or
 * clipped to a rectangle.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import birthday.photo.video.maker.music.sgpixel.BirthdayVideoApplication;

/**
 * The transitions between two images. Each frame is videoWidth x videoHeight: step 0 shows image
 * a, the last step (settings.steps) shows image b, and the steps between draw the change.
 */
public class TransitionLibrary {

    /**
     * With the default of 16 steps, step 4 gives t = 0.25 and step 8 gives 0.5.
     */
    public static class Settings {
        /** The step at which a transition is complete. */
        public int steps = 16;
    }

    public enum TransitionType {
        /** Blinds opening from the bottom of each slat to its top. */
        Jalousie_BT {
            @Override
            void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h) {
                drawFull(canvas, a, w, h);
                // Eight slats of h/8 each. At t = 0.5 with h = 720, each 90-pixel slat shows b in
                // its lower 45 pixels.
                int slats = 8;
                for (int i = 0; i < slats; i++) {
                    float bottom = h * (i + 1f) / slats;
                    drawInside(canvas, b, w, h, 0, bottom - t * h / slats, w, bottom);
                }
            }
        },
        /** A cube turn: a narrows to the left while b widens in from the right. */
        CUBEFLIP1 {
            @Override
            void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h) {
                // The boundary moves from the right edge to the left. At t = 0.25 and w = 720 it
                // sits at 540, so a is squeezed into 540 pixels and b into 180.
                float edge = w * (1 - t);
                canvas.drawBitmap(a, null, new RectF(0, 0, edge, h), PAINT);
                canvas.drawBitmap(b, null, new RectF(edge, 0, w, h), PAINT);
            }
        },
        /** A card flip about the vertical middle: a folds away, then b unfolds. */
        FLIP1 {
            @Override
            void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h) {
                // The half-width shrinks to 0 at t = 0.5 and grows back to w/2 at t = 1. At t =
                // 0.25 the image is half as wide, with the black background showing at its sides.
                float half = (t < 0.5f ? 1 - 2 * t : 2 * t - 1) * w / 2;
                canvas.drawBitmap(t < 0.5f ? a : b, null, new RectF(w / 2f - half, 0, w / 2f + half, h), PAINT);
            }
        },
        /** b rolls in from the bottom over a. */
        Roll2D_BT {
            @Override
            void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h) {
                drawFull(canvas, a, w, h);
                // b's top edge moves from the bottom at t = 0 to the top at t = 1; b is drawn at
                // full size, so its lower part runs off the frame.
                float top = h * (1 - t);
                canvas.drawBitmap(b, null, new RectF(0, top, w, top + h), PAINT);
            }
        },
        /** A cross-fade. */
        M5 {
            @Override
            void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h) {
                drawFull(canvas, a, w, h);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                // Opacity rises with t, so t = 0.5 gives alpha 128. A new Paint is used so the
                // shared PAINT keeps full opacity.
                paint.setAlpha(Math.round(255 * t));
                canvas.drawBitmap(b, null, new RectF(0, 0, w, h), paint);
            }
        },
        /** A circle that opens from the middle onto b. */
        M8 {
            @Override
            void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h) {
                drawFull(canvas, a, w, h);
                Path circle = new Path();
                // The radius reaches half the diagonal plus one pixel at t = 1, so the circle
                // covers the corners and the frame is all b.
                circle.addCircle(w / 2f, h / 2f, t * ((float) Math.hypot(w, h) / 2 + 1), Path.Direction.CW);
                canvas.save();
                // save and restore bracket the clip so it does not limit later drawing on this
                // canvas.
                canvas.clipPath(circle);
                drawFull(canvas, b, w, h);
                canvas.restore();
            }
        },
        /** A wipe from left to right. */
        M10 {
            @Override
            void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h) {
                drawFull(canvas, a, w, h);
                // The clip's right edge moves with t, so b is revealed in place rather than slid
                // in.
                drawInside(canvas, b, w, h, 0, 0, w * t, h);
            }
        },
        /** b grows from the middle over a. */
        M12 {
            @Override
            void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h) {
                drawFull(canvas, a, w, h);
                // Each side is inset by half the size times (1 - t). At t = 0.5 the inset is a
                // quarter, so b shows at half size, centred.
                canvas.drawBitmap(b, null, new RectF(w / 2f * (1 - t), h / 2f * (1 - t), w - w / 2f * (1 - t), h - h / 2f * (1 - t)), PAINT);
            }
        },
        /** Doors opening from the vertical middle onto b. */
        M16 {
            @Override
            void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h) {
                drawFull(canvas, a, w, h);
                // The clip widens from the vertical centre line out to both edges as t goes to 1.
                drawInside(canvas, b, w, h, w / 2f * (1 - t), 0, w - w / 2f * (1 - t), h);
            }
        };

        /**
         * Shared by every constant, with bitmap filtering on for smoother scaling; M5 alone uses
         * its own paint, because it changes alpha.
         */
        private static final Paint PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

        /**
         * Each enum constant is a single object, so this bitmap is shared by every caller of that
         * transition and overwritten by each getFrame.
         */
        private Bitmap frame;

        abstract void draw(Canvas canvas, Bitmap a, Bitmap b, float t, int w, int h);

        /**
         * Stretches the bitmap over the whole w x h frame, whatever its aspect ratio.
         */
        static void drawFull(Canvas canvas, Bitmap bitmap, int w, int h) {
            canvas.drawBitmap(bitmap, null, new RectF(0, 0, w, h), PAINT);
        }

        /** The bitmap drawn full size but shown only inside the given rectangle. */
        static void drawInside(Canvas canvas, Bitmap bitmap, int w, int h, float left, float top, float right, float bottom) {
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            drawFull(canvas, bitmap, w, h);
            canvas.restore();
        }

        /**
         * Starts a new pair: the frame this transition draws into is made anew at the video size.
         */
        public void setImages(Bitmap a, Bitmap b) {
            // a and b are not examined; the bitmap is allocated at the size held in the
            // application's static fields at the time of the call.
            frame = Bitmap.createBitmap(BirthdayVideoApplication.videoWidth, BirthdayVideoApplication.videoHeight, Bitmap.Config.ARGB_8888);
        }

        /**
         * Steps outside 0..settings.steps are clamped, so a step before the start shows a and one
         * past the end shows b.
         */
        public Bitmap getFrame(Bitmap a, Bitmap b, int step, Settings settings) {
            // Allocated lazily on the first call, so getFrame works without setImages being called
            // first.
            if (frame == null) {
                setImages(a, b);
            }
            // Clamped, then divided: with 16 steps, step 20 gives t = 1 and step -3 gives t = 0.
            float t = Math.max(0, Math.min(step, settings.steps)) / (float) settings.steps;
            Canvas canvas = new Canvas(frame);
            // Cleared on each call, so any parts a transition leaves uncovered, as in FLIP1, show
            // black rather than the previous frame.
            canvas.drawColor(Color.BLACK);
            draw(canvas, a, b, t, frame.getWidth(), frame.getHeight());
            // The same bitmap is returned on every call, so its contents change with the next
            // call.
            return frame;
        }
    }
}
