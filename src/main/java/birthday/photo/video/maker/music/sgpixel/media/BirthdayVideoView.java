/*
 * A custom View that both previews and exports a slideshow of bitmaps. Each pair of consecutive
 * images gets 30 frames, so totalFrames is 30 times (images minus 1). onDraw advances frameIndex
 * once per draw, picks the pair's transition and composites the frame in renderFrame. In preview
 * it then reschedules itself after frameDelay; in export it feeds the bitmap to the
 * ProgressDisplay encoder and redraws at once. startRecording must run first, because it creates
 * the encoder that the export branch feeds and finishes.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayVideoCreation;
import birthday.photo.video.maker.music.sgpixel.BirthdayVideoApplication;

import java.io.File;
import java.util.ArrayList;

public class BirthdayVideoView extends View {
    private BirthdayVideoCreation activity;
    private final BirthdayVideoApplication application;
    private int bitrate = 2000;
    private TransitionLibrary.TransitionType currentEffect;
    private int currentImage;
    private boolean exporting;
    /**
     * Frames advanced in the current pass. After each increment it runs from 1 to totalFrames and
     * maps to pair (frameIndex - 1) / 30.
     */
    private int frameIndex;
    private long frameDelay = 70L;
    private float secondsPerImage = 2.0F;
    private int height;
    private ProgressDisplay encoder;
    private ArrayList<Bitmap> images;
    /**
     * The pair index that currentEffect was last set up for; -1 forces a fresh pick on the next
     * frame.
     */
    int lastEffect = -1;
    private String musicPath;
    private int nextImage;
    private final File outputFile;
    private boolean paused = false;
    private Bitmap overlay;
    private int totalFrames;
    private int width;

    public BirthdayVideoView(BirthdayVideoCreation activity, ArrayList<Bitmap> images, Bitmap overlay, int width, int height) {
        super(activity);
        this.overlay = overlay;
        this.activity = activity;
        this.images = images;
        this.width = width;
        this.height = height;
        this.application = BirthdayVideoApplication.getInstance();
        this.totalFrames = (30 * (images.size() - 1));
        if (BirthdayResources.appDir != null && !BirthdayResources.appDir.exists()) {
            BirthdayResources.appDir.mkdirs();
        }
        this.secondsPerImage = BirthdayVideoApplication.getInstance().getSecondsPerImage();
        // At 2.0 s per image, 2000 / 30 gives a 66 ms delay per frame.
        this.frameDelay = (long) (1000.0F * this.secondsPerImage / 30L);
        if (!BirthdayResources.appDir.exists()) {
            BirthdayResources.appDir.mkdirs();
        }
        // The millisecond timestamp keeps each output name distinct from earlier ones.
        outputFile = new File(BirthdayResources.videoDir, "Birthday Video" + System.currentTimeMillis() + ".mp4");
        // Starts the preview loop, since the first onDraw schedules the next one.
        invalidate();
    }

    Bitmap renderFrame(int currentIndex, int nextIndex, TransitionLibrary.TransitionType transitionType) {
        try {
            Bitmap image = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            // Layers are drawn in order: black, then the overlay, then the transition frame, then
            // the shared frameBitmap on top.
            canvas.drawColor(Color.BLACK);
            if (this.overlay != null) {
                canvas.drawBitmap(this.overlay, 0, 0, new Paint());
            }
            // Offset into the current pair's 30 frames, capped at 17 and then shifted to 0-based.
            // For example, frameIndex 35 on pair 1 gives 5 and passes 4. frameIndex 55 gives 25,
            // capped to 17, so it passes 16; offsets 17 to 30 all pass 16.
            int transitionFrame = frameIndex - (30 * currentIndex) > 17 ? 17 : frameIndex - (30 * currentIndex);
            canvas.drawBitmap(transitionType.getFrame(images.get(currentIndex), images.get(nextIndex), transitionFrame - 1, BirthdayVideoApplication.transitionSettings), 0, 0, new Paint());
            if (BirthdayVideoApplication.frameBitmap != null) {
                canvas.drawBitmap(BirthdayVideoApplication.frameBitmap, 0, 0, null);
            }
            return image;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // Recomputed on every draw, so images added to the list after construction extend the
            // timeline.
            this.totalFrames = (this.images.size() - 1) * 30;
            if (!exporting) {
                if (frameIndex != this.totalFrames) {
                    if (frameIndex < this.totalFrames) {
                        this.frameIndex++;
                        // The increment comes first, so frame 30 still belongs to pair 0 and frame
                        // 31 starts pair 1.
                        currentImage = (frameIndex - 1) / 30;
                        nextImage = currentImage + 1;
                        activity.setLoading(false);
                        if (this.lastEffect != currentImage) {
                            // Transitions cycle by pair index. With the nine-entry Effects group,
                            // pair 10 uses entry 1, while a single-entry group repeats its one
                            // transition.
                            currentEffect = BirthdayVideoApplication.effectGroup.getTransitions().get(currentImage % BirthdayVideoApplication.effectGroup.getTransitions().size());
                            currentEffect.setImages(images.get(currentImage), images.get(nextImage));
                            lastEffect = currentImage;
                        }
                        activity.seekToFrame(frameIndex);
                    } else {
                        activity.setLoading(true);
                    }
                } else if (frameIndex == this.totalFrames && this.images.size() == BirthdayVideoApplication.getInstance().getSelectedImages().size()) {
                    activity.setLoading(false);
                    frameIndex = 0;
                    paused = true;
                    activity.stopPlayback();
                } else {
                    activity.setLoading(true);
                }
                canvas.drawBitmap(renderFrame(currentImage, nextImage, currentEffect), 0, 0, new Paint());
                // Pausing stops the self-rescheduling; setPaused or setFrame starts it again.
                if (!paused) {
                    postInvalidateDelayed(frameDelay);
                }
            } else if (frameIndex != this.totalFrames) {
                this.frameIndex++;
                int exportImage = (this.frameIndex - 1) / 30;
                int exportNextImage = exportImage + 1;
                if (lastEffect != exportImage) {
                    currentEffect = BirthdayVideoApplication.effectGroup.getTransitions().get(exportImage % BirthdayVideoApplication.effectGroup.getTransitions().size());
                    currentEffect.setImages(this.images.get(exportImage), this.images.get(exportNextImage));
                    lastEffect = exportImage;
                }
                Bitmap bitmap = renderFrame(exportImage, exportNextImage, currentEffect);
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint());
                float total = this.totalFrames;
                // Integer percentage, so frame 45 of 90 reports 50.
                activity.onProgress((int) (this.frameIndex / total * 100.0F));
                encoder.addFrame(bitmap);
                // There is no delay during export, so encoding runs as fast as frames can be
                // drawn.
                invalidate();
            } else if (frameIndex == this.totalFrames && encoder.finish()) {
                exporting = false;
                frameIndex = 0;
                lastEffect = -1;
                activity.onVideoSaved(outputFile);
            }
        } catch (Exception e) {
            // Any exception while drawing or encoding closes the screen.
            this.activity.closeScreen();
        }
    }

    /**
     * The next draw increments first, so the frame shown is frameCount + 1.
     */
    public void setCount(int frameCount) {
        this.frameIndex = frameCount;
        invalidate();
    }

    /**
     * The progress value is not used; this only triggers a redraw while playing.
     */
    public void setFrame(int progress) {
        if (!paused)
            invalidate();
    }

    public void setSecondsPerImage(float secondsPerImage) {
        this.secondsPerImage = secondsPerImage;
        // Changing the speed also rewinds to frame 0 but doesn't redraw by itself.
        this.frameDelay = (long) (1000.0F * this.secondsPerImage / 30L);
        this.frameIndex = 0;
    }

    public void startRecording() {
        this.paused = false;
        this.exporting = true;
        this.frameIndex = 0;
        this.lastEffect = -1;
        if (BirthdayVideoApplication.getInstance().getMusicData() != null) {
            this.musicPath = BirthdayVideoApplication.getInstance().getMusicData().path;
        }
        // Passing 30 / secondsPerImage as the frame rate makes each pair's 30 frames last
        // secondsPerImage seconds, which is 15 fps at 2.0 s.
        this.encoder = new ProgressDisplay(this.activity, this.outputFile, BirthdayVideoApplication.outputWidth, BirthdayVideoApplication.outputHeight, 30.0f / this.secondsPerImage, this.bitrate);
        // Audio length in whole seconds from the app setting: 5 images at 2.0 s give 8.
        int musicLength = (int) ((BirthdayVideoApplication.getInstance().getSelectedImages().size() - 1) * BirthdayVideoApplication.getInstance().getSecondsPerImage());
        encoder.start(this.musicPath, musicLength);
        invalidate();
    }

    public void setPaused(boolean isPaused) {
        // invalidate still draws and advances one more frame when pausing, because onDraw only
        // skips the rescheduling.
        this.paused = isPaused;
        invalidate();
    }

    public interface FrameListener {

    }
}
