/*
 * Lets the user choose a soundtrack and hands it back to the calling screen as a result holding a
 * URI under "musicuri" and a local file path under "path". The choice comes either from a system
 * content picker, whose item is copied into the app's sounds folder, or from a remote JSON list.
 * That list is fetched with Volley, each track can be previewed by streaming, and a chosen track
 * is downloaded by a background task. Both routes write a file named AudioFile.mp3 in the same
 * folder, so each choice replaces the previous one. The activity's single MediaPlayer field is
 * shared by the list adapter, which swaps it on every preview tap, and by onPause and onDestroy,
 * which stop and release it.
 */
package birthday.photo.video.maker.music.sgpixel.Activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.LocalAudio;
import birthday.photo.video.maker.music.sgpixel.MusicTrack;
import birthday.photo.video.maker.music.sgpixel.ProgressDailog.ProgressDialogHelper;
import birthday.photo.video.maker.music.sgpixel.R;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayResources;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BirthdayAudioPicker extends AppCompatActivity {

    /**
     * Destination for a picked item, set in onCreate to AudioFile.mp3 inside the sounds folder;
     * onActivityResult overwrites it, and the download task writes a file of the same name in the
     * same folder.
     */
    public File audioFile;
    FloatingActionButton pickFromStorageButton;
    ArrayList<LocalAudio> localAudios = new ArrayList<>();
    ArrayList<String> fileNames = new ArrayList<>();
    ArrayList<MusicTrack> musicTracks = new ArrayList<>();
    /**
     * Shared preview player; it stays null until the adapter is built, which happens only after
     * the remote list loads.
     */
    MediaPlayer mediaPlayer;
    private RequestQueue requestQueue;
    RecyclerView audioRecyclerView;
    private File[] files;
    /**
     * Absolute path of the sounds folder, read by loadLocalAudio and by the download task.
     */
    private String audioDirectory;
    /**
     * Tag for the content picker request; onActivityResult acts only on results carrying this
     * value.
     */
    private int requestCode = 100;
    private ImageButton backButton;

    /**
     * Converts the screen width from pixels to density-independent pixels, the unit the adaptive
     * banner expects; for example 1080 px at density 2.75 gives 392 once the cast drops the
     * fraction.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Without a connection the whole ad container is hidden; otherwise an AdView is added and the
     * loading label stays until onAdLoaded hides it, so a failed load leaves the label showing.
     */
    private void loadBannerAd() {
        RelativeLayout bannerAdContainer = findViewById(R.id.ad_view_container);
        final TextView loadingAd = findViewById(R.id.loading_ad);

        boolean connected = BirthdayLaunchingScreen.isNetworkAvailable(this);

        if (!connected) {
            bannerAdContainer.setVisibility(View.GONE);
        } else {

            AdView adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
            bannerAdContainer.addView(adView);
            // The size is set before loadAd, since a banner needs its size before it can load.
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loadingAd.setVisibility(View.GONE);
                }
            });

            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The storage button handler passes this requestCode field to startActivityForResult.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // A null intent means nothing came back, so the screen stays open with no result set.
            if (null != data) {
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // The chosen item is copied rather than kept only as a URI, so a local path
                    // can be returned with it; the copy overwrites AudioFile.mp3. If the resolver
                    // gives no stream, the copy is skipped, leaving an empty file whose path is
                    // still returned.
                    inputStream = getContentResolver().openInputStream(data.getData());
                    fileOutputStream = new FileOutputStream(audioFile);
                    if (inputStream != null) {
                        copyStream(inputStream, fileOutputStream);
                    }
                    fileOutputStream.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    Intent returnIntent = new Intent();
                    // The caller gets the picker's original URI together with the path of the
                    // local copy.
                    returnIntent.putExtra("musicuri", data.getData());
                    returnIntent.putExtra("path", audioFile.getAbsolutePath());
                    setResult(RESULT_OK, returnIntent);
                    this.finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeQuietly(inputStream, fileOutputStream);
                    Toast.makeText(this, "Something went wrong, Try again later", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiopicker);

        // Set before any picker result can arrive, because onActivityResult writes to this file.
        audioFile = new File(BirthdayResources.soundsDir, "AudioFile.mp3");

        backButton = findViewById(R.id.goto_back_activity_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        loadBannerAd();
        audioRecyclerView = findViewById(R.id.audio_recyclerview);
        audioRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        // Must be set before loadLocalAudio, which builds its directory from this path.
        audioDirectory = BirthdayResources.soundsDir.getAbsolutePath();
        loadLocalAudio();

        // The remote list and its adapter load only with a connection, so offline the list gets no
        // adapter and shows nothing.
        if(BirthdayLaunchingScreen.isNetworkAvailable(this)){
            loadRemoteMusic();
        }

        pickFromStorageButton = findViewById(R.id.pick_from_storage);
        pickFromStorageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stops playback; the player object is kept until onDestroy releases it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // The queue exists only if loadRemoteMusic ran, so it is null when the screen opened
        // offline.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Rebuilds localAudios from the files in the sounds folder, cutting each name at its first
     * dot: "AudioFile.mp3" becomes "AudioFile" and "a.b.mp3" becomes "a". fileNames is not cleared
     * here, so each call appends to it.
     */
    public void loadLocalAudio() {
        localAudios = new ArrayList<>();
        File directory = new File(audioDirectory);
        if (directory.isDirectory()) {
            try {
                files = directory.listFiles();
                for (File f : files) {
                    LocalAudio localAudio = new LocalAudio();
                    String fileName = f.getName();
                    // A name with no dot makes indexOf return -1 and substring throw; the catch
                    // below then ends the loop, so files after it are left out of both lists.
                    String baseName = fileName.substring(0, fileName.indexOf("."));
                    localAudio.setName(baseName);
                    fileNames.add(baseName);
                    localAudio.setPath(f.getAbsolutePath());
                    localAudios.add(localAudio);
                }
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadRemoteMusic() {

        // The dialog is not cancellable, so it closes only when one of the listeners below
        // dismisses it.
        ProgressDialogHelper pDialog = ProgressDialogHelper.create(this);
        pDialog.setStyle(ProgressDialogHelper.ProgressStyle.SPIN_DETERMINATE);
        pDialog.setLabel("Please hold on..");
        pDialog.setCancellable(false);
        pDialog.setDimAmount(0.5f);
        pDialog.show();

        requestQueue = Volley.newRequestQueue(this);
        // Expects a JSON object whose "Music" array holds objects with "musicUrl" and "name"; the
        // address comes from the datalink string resource.
        requestQueue.add(new StringRequest(Request.Method.GET,
                getString(R.string.datalink), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response == null)
                    return;
                try {
                    pDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray gives null when "Music" is missing; the exception from calling
                    // length on it reaches the generic catch, which dismisses the dialog.
                    JSONArray jsonArray = jsonObject.optJSONArray("Music");
                    int i;
                    // Tracks are appended to musicTracks; an entry missing either key throws,
                    // stopping the loop before the adapter is set.
                    for (i = 0; i < jsonArray.length(); i++) {
                        MusicTrack musicTrack = new MusicTrack();
                        JSONObject childJSONObject = jsonArray.getJSONObject(i);
                        String url = childJSONObject.getString("musicUrl");
                        String name = childJSONObject.getString("name");
                        musicTrack.setName(name);
                        musicTrack.setUrl(url);
                        musicTracks.add(musicTrack);
                    }

                    // The adapter is attached only after parsing finishes, and its constructor
                    // creates the first MediaPlayer.
                    audioRecyclerView.setAdapter(new AudioAdapter());

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog cannot be cancelled, so close it when the request fails
                pDialog.dismiss();
            }


        }) {
        });

    }

    /**
     * Downloads one remote track into the sounds folder behind a non-cancellable dialog, then
     * returns it to the caller with the same extras a picked file gets.
     */
    class AudioDownloadTask extends AsyncTask<String, String, String> {

        String url;
        ProgressDialogHelper progressDialog;

        public AudioDownloadTask(String name, String url) {
            this.url = url;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialogHelper.create(BirthdayAudioPicker.this);
            progressDialog.setStyle(ProgressDialogHelper.ProgressStyle.SPIN_DETERMINATE);
            progressDialog.setLabel("Setting up audio..");
            progressDialog.setCancellable(false);
            progressDialog.setDimAmount(0.5f);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            // mkdirs creates the sounds folder if it is missing; the file name matches the one
            // used for picked audio, so a download replaces any earlier choice.
            File directory = new File(audioDirectory);
            directory.mkdirs();
            File audioFile = new File(directory, "AudioFile.mp3");
            // Output stream to write file
            OutputStream output = null;
            InputStream input = null;
            try {
                URL url = new URL(this.url);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The length comes from this connection, while url.openStream() opens a second one
                // to read the bytes.
                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(audioFile.getAbsolutePath());
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is the percent read so far: 512000 of 1024000 bytes gives (512000 *
                    // 100) / 1024000 = 50. Doing the product on the long total keeps large files
                    // from overflowing before the division.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Failures from any step, including building the URL and connecting, end here with
                // both streams closed.
                progressDialog.dismiss();
                closeQuietly(input, output);
                // No path tells onPostExecute that the track was not downloaded.
                return null;
            }
            return audioFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String audioPath) {
            progressDialog.dismiss();
            if (audioPath == null) {
                Toast.makeText(BirthdayAudioPicker.this, "Something went wrong, Try again later", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri uri;
            // From API 23 on, the file is shared through the app's FileProvider with the package
            // name plus ".fileprovider" as authority; older versions get a plain file URI.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                uri = FileProvider.getUriForFile(getApplicationContext(),
                        getPackageName() + ".fileprovider", new File(audioPath));
            } else {
                uri = Uri.fromFile(new File(audioPath));
            }
            // Rebuilds the local lists from the folder that now holds the downloaded file.
            loadLocalAudio();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("musicuri", uri);
            returnIntent.putExtra("path", audioPath);
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    }

    public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

        /**
         * Rows whose position equals this value show the pause icon and the use card; it starts at
         * 100 and takes a row's position when that row is tapped.
         */
        int selectedPosition = 100;
        /**
         * Starts a preview once it is prepared, unless the screen has been left meanwhile.
         */
        final MediaPlayer.OnPreparedListener startWhenPrepared = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    player.start();
                }
            }
        };

        /**
         * Creates the shared player, so the first preview tap has one to release.
         */
        AudioAdapter() {
            mediaPlayer = new MediaPlayer();
        }

        @Override
        public int getItemCount() {
            // Counts only the remote tracks; the local lists are not shown by this adapter.
            return musicTracks.size();
        }


        class AudioViewHolder extends RecyclerView.ViewHolder {
            ImageView playPauseButton;
            TextView fileNameView;
            RelativeLayout useAudioLayout;
            CardView useMusicCard;

            AudioViewHolder(View v) {
                super(v);
                playPauseButton = v.findViewById(R.id.play_pause);
                fileNameView = v.findViewById(R.id.file_name);
                useAudioLayout = v.findViewById(R.id.use_audio);
                useMusicCard = v.findViewById(R.id.use_music);
            }
        }

        @Override
        public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false);
            return new AudioAdapter.AudioViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final AudioViewHolder holder, final int position) {
            // The listeners below read musicTracks at the position captured during this bind.
            final MusicTrack musicTrack = musicTracks.get(position);
            holder.fileNameView.setText(musicTrack.getName());
            holder.useAudioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final MusicTrack mAudio = musicTracks.get(position);
                        selectedPosition = position;
                        // Both branches release the old player and build a fresh one for the
                        // tapped URL, since a MediaPlayer takes a new data source only from its
                        // idle state; a playing one is stopped first.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(mAudio.getUrl()));
                            // The streamed URL is prepared off the main thread; it plays once ready.
                            mediaPlayer.setOnPreparedListener(startWhenPrepared);
                            mediaPlayer.prepareAsync();
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.release();
                            }
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(mAudio.getUrl()));
                            mediaPlayer.setOnPreparedListener(startWhenPrepared);
                            mediaPlayer.prepareAsync();
                        }
                        // Rebinding every row moves the pause icon and use card to the tapped row.
                        notifyDataSetChanged();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.useMusicCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MusicTrack mAudio = musicTracks.get(position);
                    // Using a track needs a connection because it must be downloaded; offline,
                    // only a toast is shown.
                    boolean connected = BirthdayLaunchingScreen.isNetworkAvailable(BirthdayAudioPicker.this);
                    if (connected) {
                        new AudioDownloadTask(mAudio.getName(),
                                mAudio.url).execute();
                    } else {
                        Toast.makeText(BirthdayAudioPicker.this, "Need internet to use this song...",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Rows are recycled, so both branches set the icon and visibility explicitly, or a
            // reused row could keep the selected look.
            if (selectedPosition == position) {
                holder.playPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
                holder.useMusicCard.setVisibility(View.VISIBLE);
            } else {
                holder.playPauseButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                holder.useMusicCard.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Closes whichever of the two streams were opened, after a failed copy.
     */
    static void closeQuietly(Closeable... streams) {
        // Null entries are skipped and a failing close is only logged, so the remaining streams
        // still get closed.
        for (Closeable stream : streams) {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; it closes neither stream, so the caller
     * owns and closes both.
     */
    public void copyStream(InputStream inputStream, OutputStream fileOutputStream) throws IOException {
        // Read bytes and write to destination until eof
        byte[] buf = new byte[1024];
        int len;
        while ((len = inputStream.read(buf)) != -1) {
            fileOutputStream.write(buf, 0, len);
        }
    }
}
