/*
 * Plays one saved video, passed in through the "path" extra, in a square VideoView with media
 * controls. Below it, a horizontal strip lists the apps that accept a video/mp4 ACTION_SEND, and
 * three promotion slots are filled from a JSON feed fetched with Volley, with an adaptive banner
 * ad on top. A single shareIntent is built in onCreate, used to ask PackageManager for targets,
 * and then passed to AppsAdapter, which adds the stream URI and an explicit component when a
 * target is tapped. promotions stays null until the feed answers, and the slot click handlers read
 * it only at click time. onResume restarts the video, onPause pauses it, and onDestroy stops the
 * request queue.
 */
package birthday.photo.video.maker.music.sgpixel.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.PromotionApp;
import birthday.photo.video.maker.music.sgpixel.R;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayShareVideoScreen extends AppCompatActivity {
    /**
     * The three clickable promotion slots, which map to entries 0, 1 and 2 of promotions.
     */
    LinearLayout promotion1Layout;
    LinearLayout promotion2Layout;
    LinearLayout promotion3Layout;
    /**
     * Null until the feed response arrives; after that it holds the parsed entries in feed order.
     */
    ArrayList<PromotionApp> promotions;
    /**
     * Created in loadPromotions and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    RelativeLayout videoLayout;
    DisplayMetrics metrics;
    VideoView videoView;
    private ImageView ad1Icon, ad2Icon, ad3Icon;
    private TextView ad1Name, ad2Name, ad3Name;
    /**
     * One instance is shared by the app query in onCreate and by every tap in AppsAdapter, and
     * each tap changes it further.
     */
    Intent shareIntent = new Intent(Intent.ACTION_SEND);

    /**
     * Set from the "path" extra in onCreate; while it is null, the playback calls in onCreate,
     * onPause and onResume are skipped.
     */
    private String videoPath;

    RecyclerView appsRecyclerView;


    /**
     * Same pixel-to-dp conversion as on the saved-videos screen: 1080 px at density 3.0 gives an
     * ad width of 360.
     */
    private AdSize getAdSize() {
        Display        display    = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density     = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Builds the URI from videoPath: a FileProvider content URI under the package name plus
     * ".fileprovider" above API 22, and a file URI on older versions.
     */
    private Uri getVideoUri() {
        Uri videoUri;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            videoUri = FileProvider.getUriForFile(this, this.
                    getPackageName() + ".fileprovider", new File(videoPath));
        } else {
            videoUri = Uri.fromFile(new File(videoPath));
        }
        return videoUri;
    }

    private void loadBannerAd() {
        RelativeLayout adContainer = findViewById(R.id.ad_view_container);
        final TextView loadingAd = findViewById(R.id.loading_ad);
        // Offline, the ad container is hidden and no ad is requested; online, the loading label is
        // hidden only once onAdLoaded fires.
        if (!BirthdayLaunchingScreen.isNetworkAvailable(this)) {
            adContainer.setVisibility(View.GONE);
        } else {
            // Create a new ad view.
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
            adContainer.addView(adView);
            adView.setAdSize(getAdSize());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loadingAd.setVisibility(View.GONE);
                }
            });
            // Start loading the ad.
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_video_screen);
        loadBannerAd();
        Toolbar shareToolbar = findViewById(R.id.share_toolbar);
        setSupportActionBar(shareToolbar);
        getSupportActionBar().setTitle("Share Video");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        shareToolbar.setTitleTextColor(Color.parseColor("#ffffff"));

        // The icon and name views are looked up before loadPromotions, so they are already
        // assigned when its response callback writes into them.
        ad1Icon = findViewById(R.id.ad1_icon);
        ad2Icon = findViewById(R.id.ad2_icon);
        ad3Icon = findViewById(R.id.ad3_icon);

        ad1Name = findViewById(R.id.ad1_name);
        ad2Name = findViewById(R.id.ad2_name);
        ad3Name = findViewById(R.id.ad3_name);

        // The request runs asynchronously and Volley delivers its response on the main thread,
        // after onCreate has returned.
        loadPromotions();

        promotion1Layout = findViewById(R.id.promotion1);
        promotion2Layout = findViewById(R.id.promotion2);
        promotion3Layout = findViewById(R.id.promotion3);

        // Opens entry 0's link if the feed supplied one, or the fixed store link otherwise; any
        // failure, such as no app handling the URI, is only printed.
        promotion1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // A list too short for this slot falls back to the fixed store link.
                    if (promotions != null && promotions.size() > 0) {
                        if (promotions.get(0).getAppLink() != null) {
                            intent.setData(Uri.parse(promotions.get(0).getAppLink()));

                        } else {
                            intent.setData(Uri.parse("market://details?id=com.storymaker.photoframes.editor.maker"));

                        }
                    } else {
                        intent.setData(Uri.parse("market://details?id=com.storymaker.photoframes.editor.maker"));

                    }

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same as the first slot, but for entry 1 with its own fallback link.
        promotion2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (promotions != null && promotions.size() > 1) {
                        if (promotions.get(1).getAppLink() != null) {
                            intent.setData(Uri.parse(promotions.get(1).getAppLink()));

                        } else {
                            intent.setData(Uri.parse("market://details?id=textonphoto.addtext.namert.photomaker"));

                        }
                    } else {
                        intent.setData(Uri.parse("market://details?id=textonphoto.addtext.namert.photomaker"));

                    }

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same as the first slot, but for entry 2 with its own fallback link.
        promotion3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    if (promotions != null && promotions.size() > 2) {
                        if (promotions.get(2).getAppLink() != null) {
                            intent.setData(Uri.parse(promotions.get(2).getAppLink()));

                        } else {
                            intent.setData(Uri.parse("market://details?id=background.eraser.editor.remover.bg.changer.auto.eraser.photo.cut.photo.backgrounds.sgpixel"));

                        }
                    } else {
                        intent.setData(Uri.parse("market://details?id=background.eraser.editor.remover.bg.changer.auto.eraser.photo.cut.photo.backgrounds.sgpixel"));

                    }

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        videoView = findViewById(R.id.my_video);
        videoLayout = findViewById(R.id.video_layout);
        metrics = getResources().getDisplayMetrics();
        videoPath = getIntent().getStringExtra("path");
        // Playback starts only when a path was passed in.
        if (videoPath != null) {
            videoView.setVideoPath(videoPath);
            videoView.start();
        }
        // The video and its container are both made square at full screen width, so 1080 px gives
        // 1080 by 1080.
        videoView.getLayoutParams().width = metrics.widthPixels;
        videoView.getLayoutParams().height = metrics.widthPixels;
        videoLayout.getLayoutParams().width = metrics.widthPixels;
        videoLayout.getLayoutParams().height = metrics.widthPixels;
        MediaController mediaController = new MediaController(this);
        // The controls are anchored to the video view, so they appear over the video.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        appsRecyclerView = findViewById(R.id.image_sharing_apps_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        appsRecyclerView.setLayoutManager(linearLayoutManager);
        final PackageManager packageManager = getApplicationContext().getPackageManager();

        // The URI is computed once here and shared with every app cell.
        final Uri videoUri = getVideoUri();
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Birthday Video Maker: https://play.google.com/store/apps/details?id=" + BirthdayShareVideoScreen.this.getPackageName());
        // The query runs before any stream or component is added, so it lists every activity that
        // accepts a plain video/mp4 send; flags of 0 mean MATCH_DEFAULT_ONLY is not applied.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(shareIntent, 0);
        AppsAdapter appsAdapter = new AppsAdapter(packageManager, resolveInfoList, this, shareIntent, videoUri);
        appsRecyclerView.setAdapter(appsAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing only happens when a video was set.
        if (videoView != null && videoPath != null) {
            videoView.pause();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // setVideoPath resets the player, so coming back to this screen plays the video from the
        // beginning.
        if (videoView != null && videoPath != null) {
            videoView.setVideoPath(videoPath);
            videoView.start();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so a pending promotion request is no longer
        // processed after this activity is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Sends a GET to the URL in the promotional_ads_link resource. It expects a JSON object whose
     * "Share" array holds entries with "AppLink", "Icon" and "Title". Each entry becomes a
     * PromotionApp in order, and the first three fill the slot icons and names. Any parse or index
     * failure is printed, and the slots keep whatever was already set.
     */
    public void loadPromotions() {
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(new StringRequest(Request.Method.GET, getString(R.string.promotional_ads_link), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        PromotionApp promotionApp;
                        // promotions becomes non-null here, before any entry is parsed, so the
                        // click listeners use their fallbacks only for slots it does not reach.
                        promotions = new ArrayList<>();
                        JSONObject object = new JSONObject(response);
                        // optJSONArray returns null when "Share" is missing; the loop then fails
                        // on length() and the generic catch is reached with promotions empty.
                        JSONArray array = object.optJSONArray("Share");
                        for (int i = 0; i < array.length(); i++) {
                            promotionApp = new PromotionApp();
                            JSONObject obj = array.getJSONObject(i);
                            // getString throws when a field is missing, which stops parsing;
                            // entries added before that one stay in promotions.
                            String link = obj.getString("AppLink");
                            String icon = obj.getString("Icon");
                            String title = obj.getString("Title");
                            promotionApp.setTitle(title);
                            promotionApp.setIcon(icon);
                            promotionApp.setAppLink(link);
                            promotions.add(promotionApp);
                        }
                        // All three icons are loaded before any name is set. A feed with two
                        // entries loads icons 0 and 1, then throws at get(2), so no names are
                        // written.
                        Glide.with(BirthdayShareVideoScreen.this).load(promotions.get(0).getIcon()).placeholder(R.drawable.loading_white).into(ad1Icon);
                        Glide.with(BirthdayShareVideoScreen.this).load(promotions.get(1).getIcon()).placeholder(R.drawable.loading_white).into(ad2Icon);
                        Glide.with(BirthdayShareVideoScreen.this).load(promotions.get(2).getIcon()).placeholder(R.drawable.loading_white).into(ad3Icon);
                        ad1Name.setText(promotions.get(0).getTitle());
                        ad2Name.setText(promotions.get(1).getTitle());
                        ad3Name.setText(promotions.get(2).getTitle());


                    } catch (JSONException je) {
                        je.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so promotions stays null and all three slots open their fallback
            // links.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {


        }
        );
    }

    /**
     * Shows one cell per activity found for the share intent; tapping a cell sends the video
     * straight to that activity.
     */
    class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder> {
        List<ResolveInfo> resolveInfos;
        private PackageManager packageManager;
        private LayoutInflater inflater;
        Activity activity;
        Intent shareIntent;
        Uri videoUri;

        public AppsAdapter(PackageManager packageManager, List<ResolveInfo> resolveInfos, Activity activity, Intent shareIntent, Uri videoUri) {
            inflater = LayoutInflater.from(activity);
            this.packageManager = packageManager;
            this.resolveInfos = resolveInfos;
            this.activity = activity;
            this.shareIntent = shareIntent;
            this.videoUri = videoUri;
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.sharing_image_with_sharing_apps_item, null);
            return new AppViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AppViewHolder holder, final int position) {

            // The label and icon are loaded through PackageManager each time a cell is bound.
            holder.appName.setText(resolveInfos.get(position).loadLabel(packageManager));
            holder.appIcon.setImageDrawable(resolveInfos.get(position).loadIcon(packageManager));

            holder.appIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResolveInfo launchable = resolveInfos.get(position);
                    ActivityInfo activityInfo = launchable.activityInfo;
                    ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName,
                            activityInfo.name);
                    // The target package gets read and write access to the content URI, because
                    // the explicit intent sent below goes straight to it.
                    activity.grantUriPermission(activityInfo.applicationInfo.packageName, videoUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // These calls change the shared shareIntent. The stream and category are the
                    // same on every tap, and addCategory keeps a set, so repeated taps add nothing
                    // new; only the component changes.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    shareIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // setFlags replaces any earlier flags instead of adding to them; NEW_TASK
                    // starts the target in its own task.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    shareIntent.setComponent(name);
                    activity.startActivity(shareIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is fixed by the list passed in from onCreate.
            return resolveInfos.size();
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            TextView appName;
            ImageView appIcon;

            /**
             * Both views are looked up once per holder and reused when it is bound again.
             */
            public AppViewHolder(View itemView) {
                super(itemView);
                this.appName = itemView.findViewById(R.id.app_name_TextView);
                this.appIcon = itemView.findViewById(R.id.app_icon_imageView);
            }
        }
    }
}
