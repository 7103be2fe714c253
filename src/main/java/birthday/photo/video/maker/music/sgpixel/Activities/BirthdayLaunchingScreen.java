/*
 * Runs the app's start screen. It sets a square video size from the screen width, asks for storage
 * permission and creates the app's folders, and routes its buttons to image selection, saved
 * videos, sharing, rating and store pages. A banner ad is added only when a network is up, sized
 * to the screen width in density-independent pixels. Three promotion slots are filled from a JSON
 * list fetched with Volley; before it arrives, clicks on those slots still open store pages. The
 * request queue that loadPromotions creates is kept in a field so onDestroy can stop it.
 */
package birthday.photo.video.maker.music.sgpixel.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import birthday.photo.video.maker.music.sgpixel.BirthdayVideoApplication;
import birthday.photo.video.maker.music.sgpixel.CustomGallery.BirthdayStorageImagesSelectionScreen;
import birthday.photo.video.maker.music.sgpixel.PromotionApp;
import birthday.photo.video.maker.music.sgpixel.R;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayResources;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayLaunchingScreen extends AppCompatActivity {

   /**
    * Set from displayMetrics in onCreate; stays 0 if reading the display metrics failed there.
    */
   public int screenHeight;
   public int screenWidth;
   LinearLayout rateUsLayout;
    RelativeLayout savedImagesButtonLayout;
    LinearLayout shareAppLayout;
    RelativeLayout videoButtonLayout;
    LinearLayout moreAppsLayout;
    LinearLayout promotionLayout1;
    LinearLayout promotionLayout2;
    LinearLayout promotionLayout3;
   private ImageView adIcon1;
   private TextView adName1;
   private ImageView adIcon2;
   private TextView adName2;
   private ImageView adIcon3;
   private TextView adName3;
   /**
    * Null until the promotions response has been parsed, so every reader checks for null and for
    * size before indexing.
    */
   ArrayList<PromotionApp> promotionApps;
   /**
    * Holds the queue from the latest loadPromotions call so onDestroy can stop it.
    */
   private RequestQueue requestQueue;
   /**
    * Filled once in onCreate; its pixel sizes feed screenWidth, screenHeight and the video size.
    */
   DisplayMetrics displayMetrics;

    /**
     * Adds an adaptive banner to ad_view_container, or hides the container when isNetworkAvailable
     * reports no connection, in which case no AdView is created at all. The loading label is
     * hidden only from onAdLoaded, so it stays visible if the ad fails to load.
     */
    private void loadBannerAd() {

        final RelativeLayout adContainer = findViewById(R.id.ad_view_container);
        final TextView loadingAd = findViewById(R.id.loading_ad);
        if (!isNetworkAvailable(this)) {
            adContainer.setVisibility(View.GONE);
            return;
        }

        final AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
        adContainer.addView(adView);
        // The size is built after the view is attached but before loadAd, because an AdView needs
        // its size set before it loads.
        AdSize adSize = buildAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loadingAd.setVisibility(View.GONE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }

    /**
     * Opens the gallery picker, tagging the launch with "from" set to "launch" and the
     * SELECT_IMAGE enum value, which travels as a Serializable extra.
     */
    private void openImageSelection() {
        Intent intent = new Intent(BirthdayLaunchingScreen.this, BirthdayStorageImagesSelectionScreen.class);
        intent.putExtra("from", "launch");
        intent.putExtra("PHOTOSELECTIONACT", SelectionType.SELECT_IMAGE);
        startActivity(intent);
    }

    private void openSavedVideos() {
        Intent intent = new Intent(BirthdayLaunchingScreen.this, BirthdaySavedVideosScreen.class);
        startActivity(intent);
    }
    
    /**
     * Creates the four app folders whenever a permission dialog closes, whatever the request code
     * or grant results, since neither is read. Folders that already exist are left as they are,
     * because mkdir simply returns false for them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BirthdayResources.appDir.mkdir();
        BirthdayResources.birthdayDir.mkdir();
        BirthdayResources.soundsDir.mkdir();
        BirthdayResources.videoDir.mkdir();
    }
   
   /**
    * Chooses between asking again and sending the user to settings.
    * shouldShowRequestPermissionRationale is true only after an earlier denial without "don't ask
    * again", so the system dialog can still appear in that case. Otherwise the app's details page
    * in system settings is opened, with a toast asking the user to grant the permissions there.
    */
   private void requestStoragePermissions() {
       if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
           ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
       } else {
           try {
               Intent intent = new Intent();
               intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
               intent.addCategory(Intent.CATEGORY_DEFAULT);
               intent.setData(Uri.parse("package:" + getPackageName()));
               // NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings page out of the
               // back stack and the recents list, so pressing back returns to this screen.
               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
               intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
               startActivity(intent);
               Toast.makeText(this, "Allow Permissions", Toast.LENGTH_LONG).show();
           } catch (ActivityNotFoundException e) {
               e.printStackTrace();
           }
       }
   }
   
    /**
     * Converts the screen width from pixels to density-independent pixels, the unit the adaptive
     * banner API expects. For example, 1080 pixels at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize buildAdSize() {

    // Determine the screen width (less decorations) to use for the ad width.
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    int adWidth = (int) (widthPixels / density);

    // Get adaptive ad size and return for setting on the ad view.
   return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
       
   @Override
   protected void onCreate(Bundle bundle) {
       // The fullscreen flag is set before super.onCreate and setContentView so the first layout
       // already runs without the status bar.
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
       super.onCreate(bundle);
       displayMetrics = new DisplayMetrics();
       // If reading the metrics throws, displayMetrics keeps its zero sizes, so screenWidth is 0
       // and the even branch below sets the video size to 0 by 0.
       try {
           BirthdayLaunchingScreen.this.getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
       } catch (IllegalStateException e) {
           e.printStackTrace();
       }
       setContentView(R.layout.starting_activity);
       adIcon1 = findViewById(R.id.ad1_icon);
       adIcon2 = findViewById(R.id.ad2_icon);
       adIcon3 = findViewById(R.id.ad3_icon);
       adName1 = findViewById(R.id.ad1_name);
       adName2= findViewById(R.id.ad2_name);
       adName3 = findViewById(R.id.ad3_name);
       // Starts the promotions download early; its callback later fills the icon and name views
       // found just above, so those lookups must come first.
       loadPromotions();
       // Initialization runs asynchronously with an empty callback, and the banner below is
       // requested without waiting for it to finish.
       MobileAds.initialize(BirthdayLaunchingScreen.this, new OnInitializationCompleteListener() {
           @Override
           public void onInitializationComplete(InitializationStatus initializationStatus) {

           }
       });
       List<String> testDeviceIds = new ArrayList<>();
       testDeviceIds.add(getString(R.string.adTestDevice));
       RequestConfiguration.Builder configBuilder =
               new RequestConfiguration.Builder();
       configBuilder.setTestDeviceIds(testDeviceIds);
       // The test-device configuration is applied before loadBannerAd so that the banner request
       // already uses it.
       MobileAds.setRequestConfiguration(configBuilder.build());
               
       loadBannerAd();
       this.screenHeight = this.displayMetrics.heightPixels;
       this.screenWidth = this.displayMetrics.widthPixels;
       // The video is square, both sides taken from the screen width. For example, a width of 1081
       // gives 1080 by 1080, and 1080 stays as it is.
       // Round the width down to an even number.
       if (screenWidth % 2 == 0) {
           BirthdayVideoApplication.videoWidth = screenWidth;
           BirthdayVideoApplication.videoHeight = screenWidth;
       } else {
           BirthdayVideoApplication.videoWidth = screenWidth - 1;
           BirthdayVideoApplication.videoHeight = screenWidth - 1;
       }
       this.videoButtonLayout = findViewById(R.id.birthday_video_btn_lyt);
       this.rateUsLayout = findViewById(R.id.birthday_rate_us_lyt);
       this.moreAppsLayout = findViewById(R.id.birthday_more_lyt);
       this.shareAppLayout = findViewById(R.id.birthday_share_app_lyt);
       this.savedImagesButtonLayout = findViewById(R.id.birthday_saved_images_btn_lyt);
       // Asks for both storage permissions on every launch with request code 0, the same code
       // requestStoragePermissions uses, so both end in onRequestPermissionsResult.
       ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
       // The folders are also created here and in each button handler, so they exist even when the
       // permission dialog is dismissed without an answer.
       BirthdayResources.appDir.mkdir();
       BirthdayResources.birthdayDir.mkdir();
       BirthdayResources.soundsDir.mkdir();
       BirthdayResources.videoDir.mkdir();
       this.videoButtonLayout.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               BirthdayResources.appDir.mkdir();
               BirthdayResources.birthdayDir.mkdir();
               BirthdayResources.soundsDir.mkdir();
               BirthdayResources.videoDir.mkdir();
               // Below API 23 the check is skipped, and the image selection screen opens directly.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(BirthdayLaunchingScreen.this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(BirthdayLaunchingScreen.this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                   BirthdayLaunchingScreen.this.requestStoragePermissions();
               } else {
                   openImageSelection();
               }
           }
       });
       // Works like the video button, but once both permissions are held it opens the saved videos
       // list instead of the image picker.
       this.savedImagesButtonLayout.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               BirthdayResources.appDir.mkdir();
               BirthdayResources.birthdayDir.mkdir();
               BirthdayResources.soundsDir.mkdir();
               BirthdayResources.videoDir.mkdir();
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(BirthdayLaunchingScreen.this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(BirthdayLaunchingScreen.this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                   BirthdayLaunchingScreen.this.requestStoragePermissions();
               } else {
                   openSavedVideos();
               }
           }
       });
       // Sends a plain-text store link for this package through the system chooser; any failure is
       // only printed.
       this.shareAppLayout.setOnClickListener(new View.OnClickListener() {
           
           @Override
           public void onClick(View view) {
               try {
                   Intent intent = new Intent(Intent.ACTION_SEND);
                   intent.setType("text/plain");
                   String shareBody = "Try this App: https://play.google.com/store/apps/details?id=" + BirthdayLaunchingScreen.this.getPackageName();
                   intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                   startActivity(Intent.createChooser(intent, "Share via"));
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });
       // Opens this app's store page through a market URI; on a device without a store app,
       // startActivity throws and the error is only printed.
       this.rateUsLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               try {
                   Intent intent = new Intent(Intent.ACTION_VIEW);
                   intent.setData(Uri.parse("market://details?id=" + BirthdayLaunchingScreen.this.getPackageName()));
                   startActivity(intent);
               } catch (Exception e) {
                   e.printStackTrace();
               }

           }
       });
       this.moreAppsLayout.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               try {
                   Intent intent = new Intent(Intent.ACTION_VIEW);
                   intent.setData(Uri.parse("market://search?q=pub:examplestudio"));
                   startActivity(intent);
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });
       promotionLayout1 = findViewById(R.id.promotion1);
       promotionLayout2 = findViewById(R.id.promotion2);
       promotionLayout3 = findViewById(R.id.promotion3);
       // Each slot reads a fixed index into promotionApps: slot 1 uses index 0, slot 2 uses index
       // 1 and slot 3 uses index 2.
       promotionLayout1.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               try {
                   Intent intent = new Intent(Intent.ACTION_VIEW);
                   // The fixed store link is used while the list is still null, when it is too
                   // short for this slot, or when the entry has no link.
                   if(promotionApps != null && promotionApps.size() > 0) {
                       if(promotionApps.get(0).getAppLink() != null)
                           intent.setData(Uri.parse(promotionApps.get(0).getAppLink()));
                       else
                           intent.setData(Uri.parse("market://details?id=photo.video.music.maker.slide.show.examplestudio"));
                   }
                   else
                   {
                       intent.setData(Uri.parse("market://details?id=photo.video.music.maker.slide.show.examplestudio"));
                   }
                   startActivity(intent);
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });
       promotionLayout2.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               try {
                   Intent intent = new Intent(Intent.ACTION_VIEW);
                   if(promotionApps != null && promotionApps.size() > 1) {
                       if(promotionApps.get(1).getAppLink() != null)
                           intent.setData(Uri.parse(promotionApps.get(1).getAppLink()));
                       else
                           intent.setData(Uri.parse("market://details?id=com.name3dartmaker.name.art.photo.maker.editor"));
                   }
                   else
                   {
                       intent.setData(Uri.parse("market://details?id=com.name3dartmaker.name.art.photo.maker.editor"));
                   }
                   startActivity(intent);
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });
       promotionLayout3.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               try {
                   Intent intent = new Intent(Intent.ACTION_VIEW);
                   if(promotionApps != null && promotionApps.size() > 2) {
                       if(promotionApps.get(2).getAppLink() != null)
                           intent.setData(Uri.parse(promotionApps.get(2).getAppLink()));
                       else
                           intent.setData(Uri.parse("market://details?id=photoframe.photo.frame.editor.family.love.birthday.flower.examplestudio"));
                   }
                   else
                   {
                       intent.setData(Uri.parse("market://details?id=photoframe.photo.frame.editor.family.love.birthday.flower.examplestudio"));
                   }
                   startActivity(intent);
               } catch (Exception e) {
                   e.printStackTrace();
               }
           }
       });
   }
   
   
   /**
    * Fetches the promotions JSON with a GET and, on success, builds promotionApps from the "Main"
    * array, whose objects each need "AppLink", "Icon" and "Title". Errors from the request are
    * ignored, so the slots keep their layout content and the click fallbacks.
    */
   public void loadPromotions() {
       StringRequest promotionsRequest = new StringRequest(Request.Method.GET, getString(R.string.promotional_ads_link),
               new Response.Listener<String>() {
                   @Override
                   public void onResponse(String response) {
                       if (response != null) {
                           try {
                               // The list is replaced before parsing, so a parse failure part way
                               // through leaves only the entries read so far. The click handlers
                               // then use those, and their fixed links for the missing slots.
                               promotionApps = new ArrayList<>();
                               JSONObject jsonObject = new JSONObject(response);
                               // optJSONArray returns null when "Main" is missing, so
                               // mainArray.length() then throws a NullPointerException, which the
                               // generic catch below handles.
                               JSONArray mainArray = jsonObject.optJSONArray("Main");
                               for (int i = 0; i < mainArray.length(); i++) {
                                   PromotionApp promotionApp = new PromotionApp();
                                   JSONObject jObject = mainArray.getJSONObject(i);
                                   // getString throws JSONException when a key is missing, which
                                   // ends the loop at that entry.
                                   String appLink = jObject.getString("AppLink");
                                   String appIcon = jObject.getString("Icon");
                                   String appTitle = jObject.getString("Title");
                                   promotionApp.setTitle(appTitle);
                                   promotionApp.setIcon(appIcon);
                                   promotionApp.setAppLink(appLink);
                                   promotionApps.add(promotionApp);
                               }
                               // The three slots are read by index, so a list shorter than three
                               // throws IndexOutOfBoundsException partway through. With two
                               // entries, for example, two icons load, the third call throws, and
                               // none of the names are set.
                               Glide.with(BirthdayLaunchingScreen.this).load(promotionApps.get(0).getIcon()).placeholder(R.drawable.loading).into(adIcon1);
                               Glide.with(BirthdayLaunchingScreen.this).load(promotionApps.get(1).getIcon()).placeholder(R.drawable.loading).into(adIcon2);
                               Glide.with(BirthdayLaunchingScreen.this).load(promotionApps.get(2).getIcon()).placeholder(R.drawable.loading).into(adIcon3);
                               adName1.setText(promotionApps.get(0).getTitle());
                               adName2.setText(promotionApps.get(1).getTitle());
                               adName3.setText(promotionApps.get(2).getTitle());
                           } catch (JSONException e) {
                               e.printStackTrace();
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                   }
               }, new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError error) {
           }
       }) {

       };
       // Every call builds a new request queue, which onDestroy stops.
       requestQueue = Volley.newRequestQueue(this);
       requestQueue.add(promotionsRequest);
   }

   @Override
   protected void onDestroy() {
       // Stopping the queue halts its dispatcher threads, so a promotions response that has not
       // yet been delivered never reaches views that are being torn down.
       super.onDestroy();
       if (requestQueue != null) {
           requestQueue.stop();
       }
   }
   
   
   /**
    * Has one constant, passed to the image selection screen to tell it which kind of selection to
    * make.
    */
   public enum SelectionType {
       SELECT_IMAGE}
   
   /**
    * Reports true only when an active network exists and is connected; a missing connectivity
    * service or any thrown exception yields false.
    */
   public static boolean isNetworkAvailable(Context context) {
       try {
           NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
           if (networkInfo != null && networkInfo.isConnected()) {
               return true;
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return false;
   }
}
