/*
 * The start: under Robolectric, the app's host here, it launches the app through the manifest's
 * launcher intent once the host's part is done (see Host), lets the feed arrive, and writes the
 * launch screen as a PNG whose path it prints.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package birthday.photo.video.maker.music.sgpixel.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import birthday.photo.video.maker.music.sgpixel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.start(true);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        Host.waitUntil(() -> !"App 3".contentEquals(((TextView) screen.findViewById(R.id.ad3_name)).getText()));
        Host.settle(1000);
        System.out.println("Launch screen: " + Host.screenshot(screen, "launch-screen"));
    }
}
