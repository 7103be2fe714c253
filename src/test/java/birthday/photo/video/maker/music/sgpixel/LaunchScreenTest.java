/*
 * Drives the launch screen opened through the package's launcher intent. The tests cover the
 * folders and video size set up at start, the promoted apps filled from the feed or from fixed
 * links, the share, rate and more-apps actions, and what the two main buttons do with and without
 * storage permission. launch answers the permission request that every start makes, so later
 * started intents can be read in order. opened clicks a view and turns the next started intent
 * into "action data" text, or null when nothing was started.
 */
package birthday.photo.video.maker.music.sgpixel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayLaunchingScreen;
import birthday.photo.video.maker.music.sgpixel.Activities.BirthdaySavedVideosScreen;
import birthday.photo.video.maker.music.sgpixel.CustomGallery.BirthdayStorageImagesSelectionScreen;
import birthday.photo.video.maker.music.sgpixel.host.FeedServer;
import birthday.photo.video.maker.music.sgpixel.host.Host;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayResources;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchScreenTest extends AppTestBase {
    /**
     * The action of the intent recorded when an activity requests runtime permissions.
     */
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    private BirthdayLaunchingScreen launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must resolve to BirthdayLaunchingScreen.
        assertEquals(BirthdayLaunchingScreen.class.getName(), intent.getComponent().getClassName());
        BirthdayLaunchingScreen screen = Robolectric.buildActivity(BirthdayLaunchingScreen.class, intent).setup().get();
        // the storage permission request that every start makes, answered at the prompt
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(PERMISSION_REQUEST, request.getAction());
        // Reading the request off the queue and answering it clears the prompt, so the next
        // started intent a test reads comes from its own clicks.
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        return screen;
    }

    private String name(BirthdayLaunchingScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String opened(BirthdayLaunchingScreen screen, int id) {
        click(screen, id);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void startMakesTheFoldersAndASquareEvenVideoSize() {
        // Zeroing videoWidth makes the test see the value set at start instead of the 320 from
        // startHost.
        BirthdayVideoApplication.videoWidth = 0;
        launch();
        assertTrue(BirthdayResources.videoDir.isDirectory());
        assertTrue(BirthdayResources.soundsDir.isDirectory());
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // The size is the screen width rounded down to an even number: 1081 gives 1080, and 1080
        // stays 1080.
        assertEquals(width - width % 2, BirthdayVideoApplication.videoWidth);
        assertEquals(BirthdayVideoApplication.videoWidth, BirthdayVideoApplication.videoHeight);
    }

    @Test
    public void withoutTheFeedPromotionsOpenTheirFixedStoreLinks() {
        // An empty promotions.json leaves no feed data, so the slots keep their fixed store links.
        FeedServer.replacements.put("promotions.json", "");
        BirthdayLaunchingScreen screen = launch();
        // A fixed wait is used because, with no feed, there is no name change to wait for.
        Host.settle(500);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=photoframe.photo.frame.editor.family.love.birthday.flower.examplestudio",
                opened(screen, R.id.promotion3));
    }

    @Test
    public void promotionsComeFromTheFeedAndOpenTheirLinks() {
        BirthdayLaunchingScreen screen = launch();
        // Waits for the feed to fill the third slot, then checks the first slot's name and the
        // second slot's link.
        Host.waitUntil(() -> name(screen, R.id.ad3_name).equals("Photo Frames"));
        assertEquals("Party Planner", name(screen, R.id.ad1_name));
        assertEquals(Intent.ACTION_VIEW + " " + FeedServer.url("apps/app2.html"), opened(screen, R.id.promotion2));
    }

    @Test
    public void aBrokenFeedKeepsWhatParsedAndTheRestFallsBack() {
        // A feed whose first entry is complete and whose second has only an AppLink.
        FeedServer.replacements.put("promotions.json", "{\"Main\":[{\"AppLink\":\"" + FeedServer.url("apps/app1.html")
                + "\",\"Icon\":\"x\",\"Title\":\"Only One\"},{\"AppLink\":\"y\"}]}");
        BirthdayLaunchingScreen screen = launch();
        Host.settle(1500);
        // The first slot takes its link from the feed, and its shown name is expected to be "App
        // 1", not the Title "Only One". The slots the feed does not fill keep their fixed links.
        assertEquals("App 1", name(screen, R.id.ad1_name));
        assertEquals(Intent.ACTION_VIEW + " " + FeedServer.url("apps/app1.html"), opened(screen, R.id.promotion1));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=photoframe.photo.frame.editor.family.love.birthday.flower.examplestudio",
                opened(screen, R.id.promotion3));
    }

    @Test
    public void shareRateAndMoreApps() {
        BirthdayLaunchingScreen screen = launch();
        click(screen, R.id.birthday_share_app_lyt);
        // Sharing the app opens a chooser wrapping a SEND whose text ends with the app's store
        // link.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        // Rate opens the app's own market page, and more-apps opens a market search.
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName(), opened(screen, R.id.birthday_rate_us_lyt));
        assertEquals(Intent.ACTION_VIEW + " market://search?q=pub:examplestudio", opened(screen, R.id.birthday_more_lyt));
    }

    @Test
    public void withStorageAccessTheButtonsOpenTheirScreens() {
        BirthdayLaunchingScreen screen = launch();
        click(screen, R.id.birthday_video_btn_lyt);
        Intent selection = started(screen, BirthdayStorageImagesSelectionScreen.class);
        // The PHOTOSELECTIONACT extra tells the selection screen to pick images.
        assertEquals(BirthdayLaunchingScreen.SelectionType.SELECT_IMAGE, selection.getSerializableExtra("PHOTOSELECTIONACT"));
        // started() already took the selection intent, so the intent read here belongs to this
        // click.
        click(screen, R.id.birthday_saved_images_btn_lyt);
        started(screen, BirthdaySavedVideosScreen.class);
    }

    @Test
    public void withoutStorageAccessTheButtonsAskAgainOrOpenSettings() {
        // Both storage permissions are denied before launch.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BirthdayLaunchingScreen screen = launch();
        // With no rationale to show, the button sends the user to the app's details page in
        // settings.
        click(screen, R.id.birthday_video_btn_lyt);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Once a rationale is due, the other button asks for permission again. Only the request is
        // started, with nothing after it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE, true);
        click(screen, R.id.birthday_saved_images_btn_lyt);
        assertEquals(PERMISSION_REQUEST, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // READ_EXTERNAL_STORAGE is the first permission asked for.
        assertEquals(android.Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }
}
