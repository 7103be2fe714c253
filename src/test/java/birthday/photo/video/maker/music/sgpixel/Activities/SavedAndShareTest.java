/*
 * Drives the saved-videos list and the share screen under Robolectric, against real one-frame MP4
 * files that jcodec writes into BirthdayResources.videoDir. Most tests start from openSaved, which
 * writes two videos with fixed modification times plus one non-video file and then opens the list.
 * Each test then follows a user's path from there: the list, a row button, the dialog or chooser
 * it raises, or the share screen a thumbnail opens. The share-screen tests skip the list, write
 * their own clip and open the screen directly with the clip's path as the "path" extra.
 */
package birthday.photo.video.maker.music.sgpixel.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.AppTestBase;
import birthday.photo.video.maker.music.sgpixel.R;
import birthday.photo.video.maker.music.sgpixel.host.FeedServer;
import birthday.photo.video.maker.music.sgpixel.host.Host;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayResources;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;

public class SavedAndShareTest extends AppTestBase {
    /**
     * Set by openSaved, so only tests that call it may read these. older is modified earlier,
     * which puts it at list position 1 and newer at position 0 under newest-first order.
     */
    private File older;
    private File newer;

    /**
     * Writes the two videos and a text file, then opens the saved list and returns it once the
     * host has settled.
     */
    private BirthdaySavedVideosScreen openSaved() throws IOException {
        // The folder must exist before video() opens an encoder on a file inside it.
        BirthdayResources.videoDir.mkdirs();
        older = video("Birthday Video1.mp4", 1_000_000L);
        newer = video("Birthday Video2.mp4", 2_000_000L);
        // notes.txt gets the newest time of all, 3_000_000. If non-MP4 files were listed it would
        // sort first, and the item count of 2 checked later would fail.
        video("notes.txt", 3_000_000L);
        return open(BirthdaySavedVideosScreen.class, new Intent(app, BirthdaySavedVideosScreen.class));
    }

    /** A one-frame MP4, modified at the given time. */
    private static File video(String name, long modified) throws IOException {
        File file = new File(BirthdayResources.videoDir, name);
        // One frame at one frame per second, 16x16 RGB, is the smallest playable MP4 this helper
        // needs.
        SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 1);
        encoder.encodeNativeFrame(Picture.create(16, 16, ColorSpace.RGB));
        encoder.finish();
        // The time is set after finish, because the encoder's writes would otherwise replace it.
        // The values are milliseconds since the epoch, and only their relative order matters to
        // the tests.
        file.setLastModified(modified);
        return file;
    }

    private BirthdayShareVideoScreen openShare(String path) {
        // The screen reads the video to show from the "path" extra.
        return open(BirthdayShareVideoScreen.class, new Intent(app, BirthdayShareVideoScreen.class).putExtra("path", path));
    }

    @Test
    public void savedVideosAreTheMp4sNewestFirstOrTheEmptyView() throws IOException {
        BirthdaySavedVideosScreen screen = openSaved();
        // The count is 2, not 3, because notes.txt is left out of the list.
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.saved_images_recyclerView)).getAdapter().getItemCount());
        // savedPaths is read straight from the screen. newer, at 2_000_000, beating older, at
        // 1_000_000, for index 0 shows the sort is newest first.
        assertEquals(newer.getAbsolutePath(), screen.savedPaths.get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.saved_images_empty_layout).getVisibility());
        assertEquals("Saved Videos", screen.getSupportActionBar().getTitle());

        // With both videos gone only notes.txt remains, so a freshly opened list must treat a
        // folder holding no MP4s as empty.
        older.delete();
        newer.delete();
        BirthdaySavedVideosScreen empty = open(BirthdaySavedVideosScreen.class, new Intent(app, BirthdaySavedVideosScreen.class));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.saved_images_empty_layout).getVisibility());
    }

    @Test
    public void shareSendsTheVideoThroughTheFileProvider() throws IOException {
        BirthdaySavedVideosScreen screen = openSaved();
        // Row 0 is newer, so the shared stream should name Birthday Video2.mp4.
        row(screen.findViewById(R.id.saved_images_recyclerView), 0, R.id.share_saved_image_btn).performClick();
        // The send goes out wrapped in a chooser, so the real SEND intent is read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider, whose authority is the package
        // name plus ".fileprovider".
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        // Both the encoded and the plain form of the space in the file name are accepted.
        assertTrue(stream.getPath().endsWith("Birthday%20Video2.mp4") || stream.getPath().endsWith("Birthday Video2.mp4"));
        // The share text ends with a store link to this app's own package.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void deleteAsksThenRemovesTheRowTheFileAndTheEntry() throws IOException {
        BirthdaySavedVideosScreen screen = openSaved();
        RecyclerView list = screen.findViewById(R.id.saved_images_recyclerView);
        row(list, 0, R.id.delete_saved_image_btn).performClick();
        // Cancel must leave the file on disk and the row in the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.image_delete_cancel_btn).performClick();
        assertTrue(newer.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        // After the cancel, row 0 is still newer, and this time OK deletes it.
        row(list, 0, R.id.delete_saved_image_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_delete_ok_btn).performClick();
        assertFalse(newer.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        // older moves up to position 0, so savedPaths and the adapter must be updated together.
        assertEquals(older.getAbsolutePath(), screen.savedPaths.get(0));
        assertEquals(View.GONE, screen.findViewById(R.id.saved_images_empty_layout).getVisibility());

        // Deleting the last entry must switch to the empty layout without the screen being
        // reopened.
        row(list, 0, R.id.delete_saved_image_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image_delete_ok_btn).performClick();
        assertFalse(older.exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.saved_images_empty_layout).getVisibility());
    }

    @Test
    public void aThumbnailTapOpensTheShareScreenOnThatVideo() throws IOException {
        BirthdaySavedVideosScreen screen = openSaved();
        // Position 1, which is older, is tapped so the test shows the tapped row's path is passed
        // on and not just the first row's.
        row(screen.findViewById(R.id.saved_images_recyclerView), 1, R.id.saved_image_imageView).performClick();
        // next checks that the started intent targets BirthdayShareVideoScreen, then opens the
        // screen with that same intent.
        BirthdayShareVideoScreen share = next(screen, BirthdayShareVideoScreen.class);
        assertEquals(older.getAbsolutePath(), share.getIntent().getStringExtra("path"));
    }

    @Test
    public void theShareScreenPlaysTheVideoSquareAndPausesWithTheScreen() throws IOException {
        BirthdayResources.videoDir.mkdirs();
        File clip = video("Birthday Video3.mp4", 1L);
        // A controller is used instead of open so the test can drive pause and resume by hand.
        ActivityController<BirthdayShareVideoScreen> controller = Robolectric.buildActivity(BirthdayShareVideoScreen.class,
                new Intent(app, BirthdayShareVideoScreen.class).putExtra("path", clip.getAbsolutePath())).setup();
        VideoView video = controller.get().findViewById(R.id.my_video);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(clip.getAbsolutePath(), shadow.getVideoPath());
        // START means the shadow recorded a call to start playback.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // The video view is laid out as a square whose sides equal the display width in pixels.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, video.getLayoutParams().width);
        assertEquals(width, video.getLayoutParams().height);
        // Pausing the activity pauses the video, and resuming starts it again.
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void appsThatTakeVideosAreListedAndATapSendsStraightToOne() throws Exception {
        ComponentName messenger = new ComponentName("example.messenger", "example.messenger.SendActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(messenger);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("video/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messenger, filter);

        BirthdayResources.videoDir.mkdirs();
        BirthdayShareVideoScreen screen = openShare(video("Birthday Video4.mp4", 1L).getAbsolutePath());
        RecyclerView apps = screen.findViewById(R.id.image_sharing_apps_recyclerView);
        assertEquals(1, apps.getAdapter().getItemCount());
        // The row's label for this activity is its class name.
        assertEquals("example.messenger.SendActivity", ((TextView) row(apps, 0, R.id.app_name_TextView)).getText().toString());
        // Tapping the icon skips the chooser: the intent goes straight to that component and still
        // carries the FileProvider stream.
        row(apps, 0, R.id.app_icon_imageView).performClick();
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(messenger, sent.getComponent());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/mp4", sent.getType());
    }

    @Test
    public void theShareScreenPromotesTheFeedsShareApps() throws IOException {
        BirthdayResources.videoDir.mkdirs();
        BirthdayShareVideoScreen screen = openShare(video("Birthday Video5.mp4", 1L).getAbsolutePath());
        // Promotions load from the feed after the screen opens, so the test waits until the third
        // slot shows its name before checking the others.
        Host.waitUntil(() -> "Background Eraser".contentEquals(((TextView) screen.findViewById(R.id.ad3_name)).getText()));
        assertEquals("Collage Studio", ((TextView) screen.findViewById(R.id.ad1_name)).getText().toString());
        click(screen, R.id.promotion2);
        // The second promotion opens the feed's link for that app.
        assertEquals(FeedServer.url("apps/app5.html"), shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
