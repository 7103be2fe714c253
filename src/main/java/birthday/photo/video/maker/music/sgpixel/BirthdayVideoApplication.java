/*
 * Keeps the state the screens share during one editing session. The instance, set when the process
 * starts and reached through getInstance, holds the picked images, the seconds per image and the
 * music. Static fields carry the video size, effect group, transition settings and frame layer.
 * Everything here lives as long as the process, so each screen that reads it sees what the last
 * writer left.
 */
package birthday.photo.video.maker.music.sgpixel;

import android.app.Application;
import android.graphics.Bitmap;

import birthday.photo.video.maker.music.sgpixel.media.BirthdayImageData;
import birthday.photo.video.maker.music.sgpixel.media.EffectGroup;
import birthday.photo.video.maker.music.sgpixel.media.TransitionLibrary;

import java.util.ArrayList;

/**
 * Holds what the screens hand on to the editor: the picked images, the seconds each image shows,
 * the chosen music, and the video's size, effect group and frame layer.
 */
public class BirthdayVideoApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before the application has been created.
     */
    private static BirthdayVideoApplication instance;

    /** The square preview size, set by the launch screen from the screen width. */
    public static int videoWidth;
    public static int videoHeight;
    /** The encoder's size; the editor keeps it equal to the video size, which the frames have. */
    public static int outputWidth;
    public static int outputHeight;
    public static EffectGroup effectGroup = EffectGroup.Effects;
    public static TransitionLibrary.Settings transitionSettings = new TransitionLibrary.Settings();
    /** Drawn over every frame: the chosen frame and stickers, or null for none. */
    public static Bitmap frameBitmap;

    private final ArrayList<BirthdayImageData> selectedImages = new ArrayList<>();
    /**
     * Two seconds per image until the editor's speed choice changes it.
     */
    private float secondsPerImage = 2.0f;
    private LocalAudio musicData;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BirthdayVideoApplication getInstance() {
        return instance;
    }

    public ArrayList<BirthdayImageData> getSelectedImages() {
        // Returns the live list, so callers that add to it or clear it change the application's
        // selection.
        return selectedImages;
    }

    public void addImageData(BirthdayImageData imageData) {
        selectedImages.add(imageData);
    }

    public void clearPickedImages() {
        selectedImages.clear();
    }

    public float getSecondsPerImage() {
        return secondsPerImage;
    }

    public void setSecondsPerImage(float secondsPerImage) {
        this.secondsPerImage = secondsPerImage;
    }

    public LocalAudio getMusicData() {
        return musicData;
    }

    public void setMusicData(LocalAudio musicData) {
        this.musicData = musicData;
    }
}
