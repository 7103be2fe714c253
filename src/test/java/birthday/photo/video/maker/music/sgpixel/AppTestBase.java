/*
 * Shared JUnit base that runs every subclass under Robolectric and resets shared static state
 * before each test. startHost runs before every test: it starts Host, clears FeedServer response
 * overrides left by a previous test, and resets the effect group and the square 320-pixel video
 * size on BirthdayVideoApplication. The helpers open activities through their full lifecycle and
 * let the host settle, check and follow started intents, click views, reach views inside
 * RecyclerView rows, write solid-colour images and compare colours within a tolerance.
 */
package birthday.photo.video.maker.music.sgpixel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.host.FeedServer;
import birthday.photo.video.maker.music.sgpixel.host.Host;
import birthday.photo.video.maker.music.sgpixel.media.EffectGroup;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Starts each test as the host does, and drives the screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The Robolectric application, cast to the app class so tests can read its selected images and
     * its files dir.
     */
    protected BirthdayVideoApplication app;

    @Before
    public void startHost() throws IOException {
        Host.start(true);
        // replacements is static, so a test that blanks a feed file would break the next test if
        // it were not cleared here.
        FeedServer.replacements.clear();
        app = (BirthdayVideoApplication) RuntimeEnvironment.getApplication();
        BirthdayVideoApplication.effectGroup = EffectGroup.Effects;
        // The chained assignment sets both sides to 320, which undoes any test that changed them,
        // such as one that zeroes videoWidth.
        BirthdayVideoApplication.videoWidth = BirthdayVideoApplication.videoHeight = 320;
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Host.settle(200) then
     * runs before the test sees the activity.
     */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.settle(200);
        return activity;
    }

    /** The intent of the screen that the given one started, checking which it is. */
    protected static Intent started(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so the next call yields the
        // following intent, or null when none is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that the given one started, checking which it is. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        return open(screen, started(from, screen));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling after the click lets work the click posted run before the caller asserts.
        Host.settle(100);
    }

    /** The view with that id in the row at that position, the list laid out first. */
    protected static View row(RecyclerView list, int position, int id) {
        // An exact 320 by 4000 pixel measure and layout makes the RecyclerView create view holders
        // even though no window lays it out.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        // After scrolling, a second measure and layout pass is needed. Without it,
        // findViewHolderForAdapterPosition can return null for a row that was not yet laid out.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** A solid-colour image file, modified at the given time. */
    protected static File image(File file, int width, int height, int color, long modified) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The format follows the extension: a ".png" name gives PNG, and any other name gives
            // JPEG at quality 95.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /** True when the two colours differ by no more than the tolerance in each channel. */
    protected static boolean near(int actual, int expected, int tolerance) {
        // Alpha is not compared. For example, 0xFF00FFFE against cyan, 0xFF00FFFF, with a
        // tolerance of 24 differs by 1 in blue and passes.
        return Math.abs(Color.red(actual) - Color.red(expected)) <= tolerance
                && Math.abs(Color.green(actual) - Color.green(expected)) <= tolerance
                && Math.abs(Color.blue(actual) - Color.blue(expected)) <= tolerance;
    }
}
