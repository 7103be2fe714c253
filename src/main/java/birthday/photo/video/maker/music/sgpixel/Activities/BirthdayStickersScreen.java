/*
 * A sticker picker screen that shows built-in drawable stickers in a three-column grid. When
 * BirthdayLaunchingScreen.isNetworkAvailable reports true, it also fetches a JSON list of sticker
 * URLs with Volley and adds those stickers after the built-in ones. setStickers rebuilds the
 * shared stickers list and installs a fresh StickerAdapter, and the adapter reads that list and
 * screenMetrics from the activity. Tapping a sticker returns its drawable id or URL to the caller
 * through setResult and closes the screen. An anchored adaptive banner ad fills a container when
 * online; otherwise the container is hidden.
 */
package birthday.photo.video.maker.music.sgpixel.Activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.FrameItem;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BirthdayStickersScreen  extends AppCompatActivity {
    private int[] stickerIds;
    private ArrayList<FrameItem> stickers;
    private RecyclerView recyclerView;
    private DisplayMetrics screenMetrics;
    private String stickersJson;
    private RequestQueue requestQueue;

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. For example, 1080 px at
     * density 3.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The cast truncates, so 1080 px at density 2.75 gives 392, not 392.7.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Online, this creates the AdView in code, adds it to the container, and sets its unit id and
     * size before calling loadAd, as the ads library requires. Offline, the whole container is
     * hidden instead.
     */
    private void loadBannerAd() {
        RelativeLayout adContainerView = findViewById(R.id.ad_view_container);
        final TextView loadingAd = findViewById(R.id.loading_ad);
        if (BirthdayLaunchingScreen.isNetworkAvailable(this)) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
            adContainerView.addView(adView);

            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The loading label is hidden only once an ad actually loads; if loading fails
                    // it stays visible.
                    loadingAd.setVisibility(View.GONE);
                }
            });


            AdRequest adRequest =
                    new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adContainerView.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_activity);

        // This must be set before any adapter exists, because each view holder sizes its card from
        // screenMetrics.widthPixels.
        screenMetrics = getResources().getDisplayMetrics();

        loadBannerAd();

        recyclerView = findViewById(R.id.recyclerview_stickers);
        // Three columns match the one-third-width square cells built in StickerViewHolder.
        recyclerView.setLayoutManager(new GridLayoutManager(BirthdayStickersScreen.this, 3));
        if ( BirthdayLaunchingScreen.isNetworkAvailable(BirthdayStickersScreen.this)){
            fetchStickersFromServer();
        }
       else {
            setStickers(BirthdayResources.stickerDrawables);
        }
        // The built-in stickers are shown right away. If the fetch succeeds later, onResponse
        // calls setStickers again, and the new adapter also holds the downloaded entries.
        setStickers(BirthdayResources.stickerDrawables);
        findViewById(R.id.goto_back_activity_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    protected void onDestroy() {
        // requestQueue stays null when the screen opened offline, because fetchStickersFromServer
        // never ran.
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers, so a response still pending does not touch
            // a destroyed activity.
            requestQueue.stop();
        }
    }

    /**
     * Sends a GET to the URL held in the datalink string resource and stores the raw body in
     * stickersJson. Volley calls the listener on the main thread, so setStickers can replace the
     * adapter there. Errors are ignored, so the built-in list stays on screen.
     */
    public void fetchStickersFromServer() {
        StringRequest stickersRequest = new StringRequest(Request.Method.GET, getString(R.string.datalink), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        stickersJson = response;
                        setStickers(BirthdayResources.stickerDrawables);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){

        };

        // A new queue is made on each call and kept in the field so onDestroy can stop it.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stickersRequest);

    }
    /**
     * Rebuilds the stickers list from scratch: one resource item for each id, in array order, then
     * one URL item for each element of the "Stickers" array in stickersJson. For example, 10 ids
     * and 3 array entries give 13 items, with the URL stickers at positions 10 to 12. stickerIds
     * must not be null.
     */
    public void setStickers(int[] stickerIds)
    {
        this.stickerIds = stickerIds;

        stickers = new ArrayList<>();
        for(int i = 0; i < this.stickerIds.length; i++)
        {
            FrameItem item = new FrameItem();
            item.setResource(true);
            item.setResourceId(stickerIds[i]);
            stickers.add(item);
        }

        // Downloaded stickers are appended after the built-in ones
        if(stickersJson!=null){
            System.out.println("KKKKKKddddd11 "+stickers.size());
            try {
                // optJSONArray returns null when the key is missing or is not an array, and then
                // only the built-in stickers appear.
                JSONArray stickerArray =new JSONObject(stickersJson).optJSONArray("Stickers");
                if(stickerArray!=null){
                    if(stickerArray.length()>0){


                        for(int i = 0; i < stickerArray.length(); i++)
                        {
                            // getString throws if an element has no stickerUrl. The catch below
                            // keeps the items added so far, so a failure at the second entry
                            // leaves only the first URL sticker.
                            String stickerUrl = stickerArray.getJSONObject(i).getString("stickerUrl");
                            FrameItem item = new FrameItem();
                            item.setUrl(stickerUrl);
                            item.setResource(false);
                            stickers.add(item);
                        }
                    }}
            }
            catch (Exception e)
            {

                System.out.println("KKKKKKddddd22 "+stickers.size());
                e.printStackTrace();

            }

        }
        System.out.println("KKKKKKddddd "+stickers.size());
        // A new adapter replaces the old one instead of a notify call, so the grid always matches
        // the freshly built list.
        recyclerView.setAdapter(new StickerAdapter());

    }

    /**
     * Binds each grid cell to the activity's stickers list. Glide loads either the drawable id or
     * the URL, showing sticker_loading until the image arrives.
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder>
    {
        private LayoutInflater inflater;

        StickerAdapter()
        {
            inflater = LayoutInflater.from(getApplicationContext());
        }
        @Override
        public void onBindViewHolder(StickerViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            FrameItem item = stickers.get(position);
            if(item.isResource())
            {
                Glide.with(BirthdayStickersScreen.this).load(item.getResourceId()).placeholder(R.drawable.sticker_loading).into(holder.imageView);

            }

             else {


                Glide.with(BirthdayStickersScreen.this).load(item.getUrl()).placeholder(R.drawable.sticker_loading).into(holder.imageView);

            }
            // The click handler captures the bound position and returns either "type"="static"
            // with an int "rid", or "type"="url" with a "url" string.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FrameItem item = stickers.get(position);
                    Intent intent = new Intent();
                    if(item.isResource())
                    {
                        intent.putExtra("type", "static");
                        intent.putExtra("rid", item.getResourceId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else {
                        // URL stickers are returned only if the network check passes at tap time;
                        // otherwise a toast is shown and the screen stays open.
                        if(BirthdayLaunchingScreen.isNetworkAvailable(BirthdayStickersScreen.this)) {
                            System.out.println("KKKKKK " + item.getUrl());
                            intent.putExtra("type", "url");
                            intent.putExtra("url", item.getUrl());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        else {
                            Toast.makeText(BirthdayStickersScreen.this, "Need internet to use this sticker!", Toast.LENGTH_SHORT).show();
                        }
                        }
                }
            });


        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // With a null parent, the layout params of the item's XML root are not applied, so the
            // holder sets the card size directly.
            View itemView = inflater.inflate(R.layout.stickers_recycler_view, null);
            return new StickerViewHolder(itemView);
        }

        @Override
        public int getItemCount()
        {
            return stickers.size();
        }

        class StickerViewHolder extends RecyclerView.ViewHolder {
            private final ImageView imageView;
            private final CardView cardView;

            StickerViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageview);
                cardView = itemView.findViewById(R.id.imageview_card);

                // Each card is a square one third of the screen width; for example, 1080 px gives
                // 360 × 360.
                cardView.getLayoutParams().width = screenMetrics.widthPixels / 3;
                cardView.getLayoutParams().height = screenMetrics.widthPixels / 3;
            }
        }
    }
}
