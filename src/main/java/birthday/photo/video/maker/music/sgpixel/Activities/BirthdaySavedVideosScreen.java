/*
 * Lists the saved .mp4 videos from BirthdayResources.videoDir as a two-column grid of square
 * thumbnails, newest first, under an adaptive banner ad. loadSavedVideos fills the shared
 * savedPaths list once in onCreate. The nested adapter reads that same list by position to show
 * thumbnails, share a video, open it in BirthdayShareVideoScreen, or delete it. Deleting removes
 * the file's MediaStore row, drops its path from savedPaths, refreshes the grid and toggles the
 * empty-state view. onCreate must call loadSavedVideos before it checks the list size or attaches
 * the adapter, because savedPaths is null until then.
 */
package birthday.photo.video.maker.music.sgpixel.Activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.R;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayResources;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class BirthdaySavedVideosScreen extends AppCompatActivity {
    /**
     * Screen metrics captured in onCreate; VideoViewHolder reads widthPixels from here to size
     * every thumbnail, so it must be set before the adapter creates holders.
     */
    DisplayMetrics   metrics;
    RecyclerView     recyclerView;
    /**
     * Absolute paths of the listed videos, newest first. The adapter indexes into this list on
     * bind and on every click, and delete removes entries from it.
     */
    ArrayList<String> savedPaths;
    /**
     * Placeholder for an empty list; onCreate hides it when videos exist, and each confirmed
     * delete shows or hides it again.
     */
    private LinearLayout emptyLayout;

    /**
     * Converts the screen width from pixels to dp by dividing by density, because the adaptive
     * banner API takes dp: 1080 px at density 3.0 gives 360.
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

    private void loadBannerAd() {
        RelativeLayout adContainer = findViewById(R.id.ad_view_container);
        final TextView loadingAd = findViewById(R.id.loading_ad);
        // Without a network the whole container is hidden and no ad view is created; otherwise the
        // loading label stays up until onAdLoaded hides it.
        if (!BirthdayLaunchingScreen.isNetworkAvailable(this)) {
            adContainer.setVisibility(View.GONE);
        } else {
            // Create a new ad view.
            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
            adContainer.addView(adView);
            // The unit id and size are both set before loadAd is called below.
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.saved_videos_activity);
        loadBannerAd();
        emptyLayout = findViewById(R.id.saved_images_empty_layout);
        Toolbar savedImagesActivityToolbar = findViewById(R.id.saved_images_activity_toolbar);
        setSupportActionBar(savedImagesActivityToolbar);
        getSupportActionBar().setTitle("Saved Videos");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black_24dp);
        savedImagesActivityToolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        metrics = getResources().getDisplayMetrics();
        recyclerView = findViewById(R.id.saved_images_recyclerView);
        // Two columns, which matches the half-screen-width thumbnails set in VideoViewHolder.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // savedPaths is null before this call, so it has to run before the size check and before
        // the adapter is attached.
        loadSavedVideos();
        // This only hides the placeholder; with no videos it keeps whatever visibility the layout
        // gives it.
        if (savedPaths.size()>0)
        {
            emptyLayout.setVisibility(View.GONE);
        }
        SavedVideosAdapter savedVideosAdapter = new SavedVideosAdapter();
        recyclerView.setAdapter(savedVideosAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow is handled like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds savedPaths from scratch; if videoDir is not a directory the list stays empty rather
     * than null, so getItemCount returns 0.
     */
    public void loadSavedVideos() {
        savedPaths = new ArrayList<>();
        if (BirthdayResources.videoDir.isDirectory()) {
            File[] files = BirthdayResources.videoDir.listFiles();  // you can use filter as a argument
            String ext = ".mp4";              // the extension of required files
            // newest first
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {

                    if (o1.lastModified() > o2.lastModified()) {
                        return -1;
                    } else if (o1.lastModified() < o2.lastModified()) {
                        return +1;
                    } else {
                        return 0;
                    }
                }

            });
            // Filtering runs after sorting, so the kept paths are still newest first.
            for (File file : files) {
                // The test looks for ".mp4" anywhere in the absolute path, not only at its end.
                if (file.getAbsolutePath().contains(ext)) {
                    savedPaths.add(file.getAbsolutePath());
                }
            }
        }


    }

    /**
     * Shows one grid cell per entry in savedPaths and wires each cell's thumbnail, share and
     * delete controls to that entry's index.
     */
    public class SavedVideosAdapter extends RecyclerView.Adapter<SavedVideosAdapter.VideoViewHolder> {
        private LayoutInflater inflater;

        SavedVideosAdapter() {
            inflater = LayoutInflater.from(BirthdaySavedVideosScreen.this.getApplicationContext());

        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.savedimage_item, null);
            return new VideoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position) {
            // The accessibility labels count from 1, so position 0 is read as "My Art 1".
            holder.thumbnail.setContentDescription("My Art " + (position + 1));
            holder.shareButton.setContentDescription("Share My Art " + (position + 1));
            holder.deleteButton.setContentDescription("Delete My Art " + (position + 1));

            // Glide is given the local video path and draws a still from it into the thumbnail.
            Glide.with(BirthdaySavedVideosScreen.this.getApplicationContext()).load(savedPaths.get(position)).into(holder.thumbnail);
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The path is looked up in savedPaths when the button is tapped, not when
                        // the cell is bound.
                        File videoFileToShare = new File(savedPaths.get(position));

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("video/mp4");
                        intent.putExtra(Intent.EXTRA_TEXT, "Birthday Video Maker: https://play.google.com/store/apps/details?id=" + BirthdaySavedVideosScreen.this.getPackageName());
                        Uri videoUri;
                        // Above API 22 the file is shared as a content URI from a FileProvider
                        // registered under the package name plus ".fileprovider". Older versions
                        // use a plain file URI.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                            videoUri = FileProvider.getUriForFile(BirthdaySavedVideosScreen.this, BirthdaySavedVideosScreen.this.
                                    getPackageName() + ".fileprovider", videoFileToShare);
                        } else {
                            videoUri = Uri.fromFile(videoFileToShare);
                        }


                        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
                        // The chooser lets the user pick the receiving app. Any exception, such as
                        // getUriForFile rejecting the file, is printed and nothing else happens.
                        BirthdaySavedVideosScreen.this.startActivity(Intent.createChooser(intent, "Share via"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletion always goes through a confirmation dialog first.
                    showDeleteDialog(position);


                }
            });
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BirthdayShareVideoScreen reads this path from the "path" extra in its
                    // onCreate.
                    Intent shareVideoScreen = new Intent(BirthdaySavedVideosScreen.this, BirthdayShareVideoScreen.class);
                    shareVideoScreen.putExtra("path", savedPaths.get(position));
                    BirthdaySavedVideosScreen.this.startActivity(shareVideoScreen);

                }
            });
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }

        /**
         * Builds a title-less dialog on a transparent background, centered and dimmed by half,
         * that can be dismissed by touching outside. Its OK button deletes the entry at position
         * and its cancel button only closes the dialog.
         */
        public void showDeleteDialog(final int position) {
            final Dialog dialog = new Dialog(BirthdaySavedVideosScreen.this);

            // A window feature has to be requested before setContentView, which the platform
            // enforces.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            dialog.getWindow().getAttributes().dimAmount = 0.5f;
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);

            dialog.setContentView(R.layout.image_delete_conformation_dialog_layout);


            dialog.findViewById(R.id.image_delete_ok_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the delete work, so it also goes away if that
                    // work throws.
                    dialog.dismiss();

                    try {
                        // The MediaStore row is removed before the list entry, because its path is
                        // read from savedPaths by this index. If the index is no longer in the
                        // list, the catch skips both steps and the empty view is still recomputed
                        // below.
                        deleteFromMediaStore(getContentResolver(), new File(savedPaths.get(position)));
                        savedPaths.remove(position);
                        // A full refresh rebinds every cell, so each click handler is attached
                        // again with its new position.
                        notifyDataSetChanged();
                    } catch (IndexOutOfBoundsException e) {

                        e.printStackTrace();
                    }
                    if (savedPaths.size()>0)
                    {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            dialog.findViewById(R.id.image_delete_cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

        /**
         * Deletes rows in the external Files table whose data column equals the file's canonical
         * path. If getCanonicalPath throws, the absolute path is used instead. If nothing matched
         * and the absolute path differs from the canonical one, it tries once more with the
         * absolute path. The return counts are otherwise ignored.
         */
        void deleteFromMediaStore(ContentResolver resolver, File file) {
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                canonicalPath = file.getAbsolutePath();
            }
            // The generic Files URI covers every media type; the video DATA column name refers to
            // the data column shared by all of them.
            Uri uri = MediaStore.Files.getContentUri("external");
            if (resolver.delete(uri, MediaStore.Video.Media.DATA + "=?", new String[]{canonicalPath}) == 0) {
                String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    resolver.delete(uri, MediaStore.Video.Media.DATA + "=?", new String[]{absolutePath});
                }
            }
        }


        @Override
        public int getItemCount() {
            // The count follows savedPaths directly, so a removal shows up at the next
            // notifyDataSetChanged.
            return savedPaths.size();
        }

        class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            RelativeLayout shareLayout;
            ImageButton shareButton, deleteButton;

            VideoViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.saved_image_imageView);
                shareLayout = itemView.findViewById(R.id.share_saved_image_btn_lyt);
                shareButton = itemView.findViewById(R.id.share_saved_image_btn);
                deleteButton = itemView.findViewById(R.id.delete_saved_image_btn);


                // Each thumbnail is a square half the screen wide, so a 1080 px screen gives 540
                // by 540, matching the two-column grid.
                thumbnail.getLayoutParams().width = metrics.widthPixels / 2;
                thumbnail.getLayoutParams().height = metrics.widthPixels / 2;


            }
        }

    }


}
