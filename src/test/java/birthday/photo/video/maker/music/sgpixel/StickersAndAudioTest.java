/*
 * Drives the sticker picker and the audio picker, whose online items come from FeedServer.
 * Stickers list the built-in drawables first and then three from the feed, and a tap returns
 * either a drawable id or a URL to the caller. The audio picker previews feed tracks through a
 * MediaPlayer, read by reflection from its mediaPlayer field. It returns a copy saved as
 * AudioFile.mp3 under soundsDir, whether the track came from the feed or from a storage pick.
 * goOffline clears the active network so the no-internet branches can be reached.
 */
package birthday.photo.video.maker.music.sgpixel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayAudioPicker;
import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayStickersScreen;
import birthday.photo.video.maker.music.sgpixel.host.FeedServer;
import birthday.photo.video.maker.music.sgpixel.host.Host;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayResources;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class StickersAndAudioTest extends AppTestBase {

    private void goOffline() {
        // A null active network info is how the offline state is set up for the code under test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Shared check for both audio sources. It expects RESULT_OK, the copy's path in "path",
     * content identical byte for byte to the source under the feed root, and a "musicuri" extra.
     */
    private static void assertReturnsTheSoundsCopy(Activity picker, String sourceOnServer) throws IOException {
        // The picker may finish after the click returns, so the test waits for finishing before
        // reading the result.
        Host.waitUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        File copy = new File(BirthdayResources.soundsDir, "AudioFile.mp3");
        assertEquals(copy.getAbsolutePath(), result.getStringExtra("path"));
        assertArrayEquals(Files.readAllBytes(FeedServer.ROOT.resolve(sourceOnServer)), Files.readAllBytes(copy.toPath()));
        assertTrue(result.getParcelableExtra("musicuri") != null);
    }

    /** The stickers screen once the feed's three stickers follow the built-in ones. */
    private BirthdayStickersScreen openStickers() {
        BirthdayStickersScreen screen = open(BirthdayStickersScreen.class, new Intent(app, BirthdayStickersScreen.class));
        RecyclerView grid = screen.findViewById(R.id.recyclerview_stickers);
        // The count is the built-in drawables plus the feed's three.
        Host.waitUntil(() -> grid.getAdapter().getItemCount() == BirthdayResources.stickerDrawables.length + 3);
        return screen;
    }

    @Test
    public void stickersAreTheBuiltInOnesThenTheFeedsAndATapReturnsOne() {
        BirthdayStickersScreen screen = openStickers();
        RecyclerView grid = screen.findViewById(R.id.recyclerview_stickers);
        int builtIn = BirthdayResources.stickerDrawables.length;

        goOffline();
        // Position builtIn is the first feed sticker. Offline, tapping it only toasts, and the
        // screen stays open.
        row(grid, builtIn, R.id.imageview).performClick();
        assertEquals("Need internet to use this sticker!", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // A built-in sticker needs no network. It returns type "static" with its drawable id as
        // "rid", then finishes.
        row(grid, 1, R.id.imageview).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("static", shadowOf(screen).getResultIntent().getStringExtra("type"));
        assertEquals(BirthdayResources.stickerDrawables[1], shadowOf(screen).getResultIntent().getIntExtra("rid", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFeedStickerTapReturnsItsUrl() {
        BirthdayStickersScreen screen = openStickers();
        RecyclerView grid = screen.findViewById(R.id.recyclerview_stickers);
        int builtIn = BirthdayResources.stickerDrawables.length;
        // builtIn + 2 is the third feed sticker.
        row(grid, builtIn + 2, R.id.imageview).performClick();
        assertEquals("url", shadowOf(screen).getResultIntent().getStringExtra("type"));
        assertEquals(FeedServer.url("stickers/cake.png"), shadowOf(screen).getResultIntent().getStringExtra("url"));
    }

    private static MediaPlayer player(BirthdayAudioPicker picker) throws ReflectiveOperationException {
        // The field is read fresh on each call because the picker swaps players as previews
        // change, so a held reference would go stale.
        Field field = BirthdayAudioPicker.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(picker);
    }

    @Test
    public void feedTracksPreviewOnTapAndUseDownloadsTheTrack() throws Exception {
        ActivityController<BirthdayAudioPicker> controller = Robolectric.buildActivity(BirthdayAudioPicker.class,
                new Intent(app, BirthdayAudioPicker.class)).setup();
        BirthdayAudioPicker picker = controller.get();
        RecyclerView list = picker.findViewById(R.id.audio_recyclerview);
        // Waits for the adapter to be set and to hold the feed's three tracks. The loading dialog
        // must be closed by then.
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The player that exists before any tap. Starting a preview must end it.
        MediaPlayer unused = player(picker);
        row(list, 0, R.id.use_audio).performClick();
        Host.settle(50);
        MediaPlayer first = player(picker);
        assertTrue(first.isPlaying());
        // Tapping a second track ends both earlier players and plays a new one.
        row(list, 1, R.id.use_audio).performClick();
        Host.settle(50);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(unused).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player(picker).isPlaying());
        // Only the playing row shows the pause icon and its use button. The other row goes back to
        // the play icon with use hidden.
        ImageView playing = (ImageView) row(list, 1, R.id.play_pause);
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, shadowOf(playing.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row(list, 1, R.id.use_music).getVisibility());
        ImageView other = (ImageView) row(list, 0, R.id.play_pause);
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, shadowOf(other.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row(list, 0, R.id.use_music).getVisibility());

        // Row 1's track is music/party_bells.mp3 on the feed, as the copy check expects.
        row(list, 1, R.id.use_music).performClick();
        assertReturnsTheSoundsCopy(picker, "music/party_bells.mp3");
        assertEquals(app.getPackageName() + ".fileprovider", ((Uri) shadowOf(picker).getResultIntent().getParcelableExtra("musicuri")).getAuthority());
        MediaPlayer last = player(picker);
        // Tearing down the activity also ends the last player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(last).getState());
    }

    @Test
    public void aFailedDownloadOrOfflineUseOnlyToasts() {
        // A blank music/happy_tune.mp3 on the feed makes the download of row 0's track fail.
        FeedServer.replacements.put("music/happy_tune.mp3", "");
        BirthdayAudioPicker picker = open(BirthdayAudioPicker.class, new Intent(app, BirthdayAudioPicker.class));
        RecyclerView list = picker.findViewById(R.id.audio_recyclerview);
        Host.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        row(list, 0, R.id.use_audio).performClick();
        row(list, 0, R.id.use_music).performClick();
        Host.waitUntil(() -> "Something went wrong, Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(picker.isFinishing());
        // No result was set, so the default CANCELED remains.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        goOffline();
        // Offline, use only toasts and the picker stays open.
        row(list, 0, R.id.use_music).performClick();
        assertEquals("Need internet to use this song...", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void audioPickedFromStorageIsCopiedAndReturned() throws IOException {
        BirthdayAudioPicker picker = open(BirthdayAudioPicker.class, new Intent(app, BirthdayAudioPicker.class));
        click(picker, R.id.pick_from_storage);
        Intent request = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("audio/*", request.getType());
        File song = new File(Host.STORAGE.toFile(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        Files.copy(FeedServer.ROOT.resolve("music/happy_tune.mp3"), song.toPath());
        // soundsDir must exist because the copy is written into it.
        BirthdayResources.soundsDir.mkdirs();
        shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        assertReturnsTheSoundsCopy(picker, "music/happy_tune.mp3");
    }
}
