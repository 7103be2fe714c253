/*
 * Tests the video editor screen under Robolectric. openEditor seeds the shared app state with
 * three solid-colored pictures, opens the editor and waits until saving is enabled. It stores the
 * editor and its video view in fields that every test but the last needs first. Each draw renders
 * one preview frame into a 320 by 320 bitmap and moves the seek bar one step, so tests walk
 * through playback frame by frame and read pixel colors. Options are picked through the editor's
 * list dialogs or faked activity results, and save exports an MP4 whose tracks are read back with
 * jcodec's demuxer.
 */
package birthday.photo.video.maker.music.sgpixel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayAudioPicker;
import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayShareVideoScreen;
import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayStickersScreen;
import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayVideoCreation;
import birthday.photo.video.maker.music.sgpixel.host.FeedServer;
import birthday.photo.video.maker.music.sgpixel.host.Host;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayImageData;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayResources;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayVideoView;
import birthday.photo.video.maker.music.sgpixel.media.EffectGroup;
import birthday.photo.video.maker.music.sgpixel.media.TransitionLibrary;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class VideoEditorTest extends AppTestBase {
    /**
     * One solid color per picked image, in picking order, so a pixel's color tells which image is
     * on screen: green, then blue, then yellow.
     */
    private static final int[] COLORS = {Color.GREEN, Color.BLUE, Color.YELLOW};

    private BirthdayVideoCreation editor;
    /**
     * The editor's preview view, taken as the first child of its video container; set by
     * openEditor.
     */
    private BirthdayVideoView view;

    /** The editor as the selection screen leaves it: three processed images handed on. */
    private void openEditor() throws IOException {
        // Cleared first so choices made by an earlier test do not carry over; with no music, the
        // export has no audio track, as the save test expects.
        app.clearPickedImages();
        app.setMusicData(null);
        app.setSecondsPerImage(2.0f);
        for (int i = 0; i < COLORS.length; i++) {
            BirthdayImageData data = new BirthdayImageData();
            // Each picture is 400 by 300, a different shape from the 320 by 320 frames the view
            // draws and exports.
            data.setImagePath(image(new File(app.getFilesDir(), "PickedImages/" + i + ".jpg"), 400, 300, COLORS[i], 0).getAbsolutePath());
            app.addImageData(data);
        }
        editor = open(BirthdayVideoCreation.class, new Intent(app, BirthdayVideoCreation.class));
        // The editor counts as ready once its save button is enabled; waitUntil runs the main
        // thread meanwhile and fails after ten seconds.
        Host.waitUntil(() -> editor.findViewById(R.id.save_btn).isEnabled());
        view = (BirthdayVideoView) ((FrameLayout) editor.findViewById(R.id.video_container)).getChildAt(0);
    }

    /** One frame, drawn as the window would draw the view. */
    private Bitmap draw() {
        // 320 by 320 matches the exported video size asserted in the save test, so a pixel
        // position such as the centre (160, 160) means the same in both.
        Bitmap frame = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /**
     * Draws count frames and returns only the last; a count of 0 returns null.
     */
    private Bitmap drawFrames(int count) {
        Bitmap frame = null;
        for (int i = 0; i < count; i++) {
            frame = draw();
        }
        return frame;
    }

    /**
     * Expects the button to open an AlertDialog with a list; item is passed as both the position
     * and the id of the click.
     */
    private void choose(int button, int item) {
        click(editor, button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    private File save() {
        click(editor, R.id.save_btn);
        // Keeps drawing frames while waiting for the editor to start another activity, giving up
        // after 200 draws.
        for (int i = 0; i < 200 && shadowOf(editor).peekNextStartedActivity() == null; i++) {
            draw();
        }
        // The exported file's path comes back as the "path" extra of the intent that opens the
        // share screen.
        return new File(started(editor, BirthdayShareVideoScreen.class).getStringExtra("path"));
    }

    private static DemuxerTrack track(File video, boolean audio) throws IOException {
        SeekableByteChannel channel = NIOUtils.readableChannel(video);
        MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(channel);
        // Returns the first audio track, or null when the file has none; for video it always takes
        // the first track and throws if there is none.
        return audio ? (demuxer.getAudioTracks().isEmpty() ? null : demuxer.getAudioTracks().get(0)) : demuxer.getVideoTracks().get(0);
    }

    @Test
    public void previewPlaysTheTransitionsFollowedByTheSeekBarAndStopsAtTheEnd() throws IOException {
        openEditor();
        SeekBar seekBar = editor.findViewById(R.id.video_seek_bar);
        assertEquals(60, seekBar.getMax());
        // One draw shows the first image and moves the seek bar to 1; each further draw adds one,
        // so after 1 + 8 + 8 draws it reads 17.
        assertTrue(near(draw().getPixel(160, 160), Color.GREEN, 8));
        assertEquals(1, seekBar.getProgress());
        // Nine draws in, a transition is under way: blue fills the lower rows while green still
        // shows above them.
        Bitmap middle = drawFrames(8);
        assertTrue(near(middle.getPixel(160, 270), Color.BLUE, 8));
        assertTrue(near(middle.getPixel(160, 250), Color.GREEN, 8));
        assertTrue(near(drawFrames(8).getPixel(160, 160), Color.BLUE, 8));
        assertEquals(17, seekBar.getProgress());

        seekBar.setProgress(40);
        // setProgress reports fromUser false to the listener, so the test calls it again with
        // true, as a drag would; the next draw then goes on from 40 to 41.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40, true);
        draw();
        assertEquals(41, seekBar.getProgress());

        Button playPause = editor.findViewById(R.id.play_pause_btn);
        // The label names the next action: pausing shows Play, and resuming shows Pause.
        playPause.performClick();
        assertEquals("Play", playPause.getText().toString());
        playPause.performClick();
        assertEquals("Pause", playPause.getText().toString());

        // 41 plus 19 draws reaches the maximum 60 on the last, yellow image; one more draw stops
        // playback, and the one after that starts again at 1.
        assertTrue(near(drawFrames(19).getPixel(160, 160), Color.YELLOW, 8));
        assertEquals(60, seekBar.getProgress());
        draw();
        assertEquals("Play", playPause.getText().toString());
        draw();
        assertEquals(1, seekBar.getProgress());
    }

    @Test
    public void theChosenEffectGroupDrawsTheNextFrames() throws IOException {
        openEditor();
        choose(R.id.effect_btn, EffectGroup.M5.ordinal());
        assertEquals(EffectGroup.M5, BirthdayVideoApplication.effectGroup);
        // Frame 9 lies inside the first transition, where this effect group is expected to mix the
        // green and blue images.
        int mixed = drawFrames(9).getPixel(160, 160);
        assertTrue(Color.green(mixed) > 80 && Color.blue(mixed) > 80);
    }

    @Test
    public void theChosenFrameIsDrawnOverTheImages() throws IOException {
        openEditor();
        choose(R.id.frame_btn, 1);
        Bitmap frame = draw();
        // Frame 1 has a pink border at the left edge while the centre still shows the first image;
        // item 0 then removes the frame.
        assertTrue(near(frame.getPixel(4, 160), Color.parseColor("#E91E63"), 8));
        assertTrue(near(frame.getPixel(160, 160), Color.GREEN, 8));
        choose(R.id.frame_btn, 0);
        assertEquals(null, BirthdayVideoApplication.frameBitmap);
        assertTrue(near(draw().getPixel(4, 160), Color.GREEN, 8));
    }

    @Test
    public void theChosenSecondsPerImageSetTheVideosPace() throws Exception {
        openEditor();
        // Five frames in, changing the pace restarts the preview, so the next draw reads 1.
        drawFrames(5);
        choose(R.id.speed_btn, 0);
        assertEquals(1.0f, app.getSecondsPerImage(), 0);
        draw();
        assertEquals(1, ((SeekBar) editor.findViewById(R.id.video_seek_bar)).getProgress());
        DemuxerTrack video = track(save(), false);
        // The frame count stays at 60 while the length halves: 60 frames over 4.0 seconds at 2.0
        // seconds per image is 15 a second, and over 2.0 seconds at 1.0 is 30.
        assertEquals(60, video.getMeta().getTotalFrames());
        assertEquals(2.0, video.getMeta().getTotalDuration(), 0.05);
    }

    @Test
    public void stickersFromTheStickersScreenAreDrawnOnTheVideo() throws IOException {
        openEditor();
        click(editor, R.id.sticker_btn);
        Intent request = started(editor, BirthdayStickersScreen.class);
        // The sticker screen's answer is faked here: a static sticker given by drawable id, drawn
        // near the top-left corner.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("type", "static").putExtra("rid", R.drawable.birthday_sticker1));
        assertTrue(near(draw().getPixel(40, 40), Color.parseColor("#F44336"), 8));

        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("type", "url").putExtra("url", FeedServer.url("stickers/gift.png")));
        // A url sticker is fetched from the local feed server in the background, so the test keeps
        // drawing until it shows near the top centre.
        Host.waitUntil(() -> near(draw().getPixel(160, 40), Color.parseColor("#8E24AA"), 8));
    }

    @Test
    public void theChosenMusicIsTheExportsSoundCroppedToTheVideo() throws Exception {
        openEditor();
        click(editor, R.id.music_btn);
        Intent request = started(editor, BirthdayAudioPicker.class);
        File music = new File(BirthdayResources.soundsDir, "AudioFile.mp3");
        music.getParentFile().mkdirs();
        // The tune is copied into the app's sounds folder before the faked picker result names it;
        // REPLACE_EXISTING lets a rerun overwrite it.
        Files.copy(FeedServer.ROOT.resolve("music/celebration.mp3"), music.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("path", music.getAbsolutePath()));
        assertEquals(music.getAbsolutePath(), app.getMusicData().path);

        DemuxerTrack audio = track(save(), true);
        assertNotNull(audio);
        double seconds = 0;
        while (audio.nextFrame() != null) {
            // Every MPEG-1 Layer III frame holds 1152 samples, about 26.1 ms at the 44.1 kHz
            // assumed here, so 4.0 seconds is about 153 frames and shows the sound was cut to the
            // video's length.
            seconds += 1152 / 44100.0;
        }
        assertEquals(4.0, seconds, 0.1);
    }

    @Test
    public void saveWritesTheMp4WithProgressAndOpensTheShareScreen() throws Exception {
        openEditor();
        File video = save();
        assertEquals(BirthdayResources.videoDir, video.getParentFile());
        // The name is "Birthday Video" followed by digits, e.g. "Birthday Video12.mp4".
        assertTrue(video.getName().matches("Birthday Video\\d+\\.mp4"));
        DemuxerTrack track = track(video, false);
        assertEquals(60, track.getMeta().getTotalFrames());
        assertEquals(4.0, track.getMeta().getTotalDuration(), 0.05);
        Size size = track.getMeta().getVideoCodecMeta().getSize();
        assertEquals(320, size.getWidth());
        assertEquals(320, size.getHeight());
        // openEditor chose no music, so the file has no audio track.
        assertEquals(null, track(video, true));

        // The latest dialog is the export's progress dialog, expected to be dismissed with its bar
        // full at 100.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertEquals(100, find(progress.getWindow().getDecorView(), ProgressBar.class).getProgress());

        // back on the editor, the preview plays again rather than exporting once more
        draw();
        assertEquals(1, ((SeekBar) editor.findViewById(R.id.video_seek_bar)).getProgress());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void everyTransitionStartsAtImageAAndEndsAtImageBClampingOtherSteps() {
        Bitmap a = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        a.eraseColor(Color.RED);
        Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        TransitionLibrary.Settings settings = new TransitionLibrary.Settings();
        for (TransitionLibrary.TransitionType type : TransitionLibrary.TransitionType.values()) {
            type.setImages(a, b);
            // Steps -4 and 0 must show all of A, and 16 and 40 all of B, so steps outside the
            // transition's range are clamped to its ends.
            for (int step : new int[]{-4, 0, 16, 40}) {
                Bitmap frame = type.getFrame(a, b, step, settings);
                assertEquals(320, frame.getWidth());
                int expected = step <= 0 ? Color.RED : Color.BLUE;
                // Samples seven points, p = 0, 53, ..., 318, each at row (p * 7) % 320; for
                // example, p = 53 gives row 51, which spreads the checks over the image.
                for (int p = 0; p < 320; p += 53) {
                    assertEquals(type + " step " + step, expected, frame.getPixel(p, (p * 7) % 320));
                }
            }
            // Step 8 must differ from step 0; the copy keeps step 8's pixels even if getFrame
            // hands back the same bitmap on each call.
            Bitmap middle = type.getFrame(a, b, 8, settings).copy(Bitmap.Config.ARGB_8888, false);
            assertTrue(type.name(), !middle.sameAs(type.getFrame(a, b, 0, settings)));
        }
    }

    /**
     * Depth-first search of the view tree that returns the first view of the given type in
     * pre-order, starting with the root itself, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
