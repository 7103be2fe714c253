/*
 * The host's part for runs under Robolectric: it starts the feeds' stand-in, registers the media
 * provider's stand-in and the feed's tracks with the media player, has the native runtime look up
 * its buffer classes on the main thread, grants storage access as a user would at the prompt, and
 * lets the main thread run while waiting for the app.
 */
package birthday.photo.video.maker.music.sgpixel.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.function.BooleanSupplier;

public final class Host {
    private Host() {
    }

    /** External storage, the same folder in every run so the app's storage paths stay valid. */
    public static final Path STORAGE = Paths.get("target", "external-storage").toAbsolutePath();

    /** Starts with empty external storage. */
    public static void start(boolean grantStorage) throws IOException {
        if (Files.exists(STORAGE)) {
            try (Stream<Path> paths = Files.walk(STORAGE)) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(STORAGE);
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        FeedServer.start();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (String track : new String[]{"happy_tune", "party_bells", "celebration"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FeedServer.url("music/" + track + ".mp3")),
                    new ShadowMediaPlayer.MediaInfo(4000, 0));
        }
        // A device's runtime looks up its native buffer classes once, at start, on the main
        // thread; Robolectric's does so at the first buffer copy, which can come on a loader's
        // thread, where the lookup fails and aborts the run. One copy here does it at start.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
        if (grantStorage) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** Runs the main thread, its clock going on, until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the app");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread for the given time, e.g. while images load. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            waitUntil(() -> true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
