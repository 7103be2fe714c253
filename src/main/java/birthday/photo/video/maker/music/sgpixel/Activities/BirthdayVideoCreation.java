/*
 * Runs the editing screen. A background thread decodes each picked image into a letterboxed bitmap
 * at the video size and hands it to the UI thread, which starts the preview view once two exist
 * and enables saving once all do. The choice buttons write their picks either into the
 * application's shared state (effect group, seconds per image, music) or into the frame layer
 * built here from the chosen frame and stickers. Sticker and music picks return through
 * onActivityResult. Saving shows a progress dialog and starts recording in the view; progress and
 * the finished file come back through the ExportListener callbacks, which open the share screen.
 */
package birthday.photo.video.maker.music.sgpixel.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import birthday.photo.video.maker.music.sgpixel.BirthdayVideoApplication;
import birthday.photo.video.maker.music.sgpixel.LocalAudio;
import birthday.photo.video.maker.music.sgpixel.ProgressDailog.ProgressDialogHelper;
import birthday.photo.video.maker.music.sgpixel.R;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayImageData;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayResources;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayVideoView;
import birthday.photo.video.maker.music.sgpixel.media.EffectGroup;
import birthday.photo.video.maker.music.sgpixel.media.ExportListener;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * The video editor: previews the picked images as a slideshow, lets the user choose the effect
 * group, a frame, the seconds per image, stickers and music, and saves the video.
 */
public class BirthdayVideoCreation extends AppCompatActivity implements ExportListener {
    private static final int REQUEST_STICKER = 1;
    private static final int REQUEST_MUSIC = 2;
    /**
     * The choices offered by the speed button, in seconds each image stays on screen; the clicked
     * dialog index picks from this array.
     */
    private static final float[] SECONDS_PER_IMAGE = {1.0f, 1.5f, 2.0f, 2.5f, 3.0f};

    /** Filled on a background thread as the images decode; the view plays from it. */
    private final ArrayList<Bitmap> images = new ArrayList<>();
    /**
     * Stickers in the order they were added; each one's index decides its grid cell in
     * composeFrameLayer.
     */
    private final ArrayList<Bitmap> stickers = new ArrayList<>();
    /**
     * The chosen frame bitmap, or null when the first entry is picked; it is combined with the
     * stickers into the shared frame layer.
     */
    private Bitmap frame;
    private BirthdayVideoApplication application;
    private BirthdayVideoView videoView;
    private FrameLayout videoContainer;
    private TextView loadingText;
    private SeekBar seekBar;
    private Button playPauseButton;
    private Button saveButton;
    /**
     * Mirrors the state shown on the play/pause button; the button toggles it and stopPlayback
     * forces it to true.
     */
    private boolean paused;
    /**
     * Created on each save press, then updated by onProgress and dismissed by onVideoSaved.
     */
    private ProgressDialogHelper saveDialog;
    /**
     * The video size copied from the application at creation; every decoded image, the frame layer
     * and the preview view use it.
     */
    private int width;
    private int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_creation_activity);
        application = BirthdayVideoApplication.getInstance();
        width = BirthdayVideoApplication.videoWidth;
        height = BirthdayVideoApplication.videoHeight;
        // The output size is set equal to the preview size, so frames go to the encoder at the
        // size they are drawn.
        BirthdayVideoApplication.outputWidth = width;
        BirthdayVideoApplication.outputHeight = height;
        // Cleared so that a frame layer left in the static field by an earlier editing session is
        // not drawn over this one.
        BirthdayVideoApplication.frameBitmap = null;

        videoContainer = findViewById(R.id.video_container);
        loadingText = findViewById(R.id.loading_text);
        seekBar = findViewById(R.id.video_seek_bar);
        playPauseButton = findViewById(R.id.play_pause_btn);
        saveButton = findViewById(R.id.save_btn);
        // Stays disabled until every picked image has been decoded; see loadImages.
        saveButton.setEnabled(false);

        // The bar spans 30 units for each gap between consecutive images, so 5 images give a
        // maximum of 120.
        seekBar.setMax((application.getSelectedImages().size() - 1) * 30);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user move the view. Changes made by seekToFrame arrive with
                // fromUser false and are ignored here, which keeps the view and the bar from
                // feeding each other.
                if (fromUser && videoView != null) {
                    videoView.setCount(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paused = !paused;
                playPauseButton.setText(paused ? "Play" : "Pause");
                videoView.setPaused(paused);
            }
        });
        findViewById(R.id.effect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists the enum constants by name in declaration order, so the clicked
                // index maps straight back into the same array.
                final EffectGroup[] groups = EffectGroup.values();
                String[] names = new String[groups.length];
                for (int i = 0; i < groups.length; i++) {
                    names[i] = groups[i].name();
                }
                choose("Effect", names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored in the shared static field rather than handed to the view.
                        BirthdayVideoApplication.effectGroup = groups[which];
                    }
                });
            }
        });
        findViewById(R.id.frame_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] names = new String[BirthdayResources.frameDrawables.length];
                for (int i = 0; i < names.length; i++) {
                    // Each entry is labelled with its drawable's resource name, and its position
                    // in the list equals its index into frameDrawables.
                    names[i] = getResources().getResourceEntryName(BirthdayResources.frameDrawables[i]);
                }
                choose("Frame", names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first entry is "no frame".
                        frame = which == 0 ? null : BitmapFactory.decodeResource(getResources(), BirthdayResources.frameDrawables[which]);
                        // Rebuilds the shared layer so the new frame, or its removal, appears
                        // together with any stickers already placed.
                        composeFrameLayer();
                    }
                });
            }
        });
        findViewById(R.id.speed_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] names = new String[SECONDS_PER_IMAGE.length];
                for (int i = 0; i < names.length; i++) {
                    // Labels such as "1.5 s" come from the float's string form.
                    names[i] = SECONDS_PER_IMAGE[i] + " s";
                }
                choose("Seconds per image", names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the application and the running view are updated, so the preview
                        // and later readers see the same value.
                        application.setSecondsPerImage(SECONDS_PER_IMAGE[which]);
                        videoView.setSecondsPerImage(SECONDS_PER_IMAGE[which]);
                    }
                });
            }
        });
        findViewById(R.id.sticker_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult under REQUEST_STICKER.
                startActivityForResult(new Intent(BirthdayVideoCreation.this, BirthdayStickersScreen.class), REQUEST_STICKER);
            }
        });
        findViewById(R.id.music_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen file's path comes back in onActivityResult under REQUEST_MUSIC.
                startActivityForResult(new Intent(BirthdayVideoCreation.this, BirthdayAudioPicker.class), REQUEST_MUSIC);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancellable, so the dialog stays up until onVideoSaved dismisses it.
                saveDialog = ProgressDialogHelper.create(BirthdayVideoCreation.this)
                        .setStyle(ProgressDialogHelper.ProgressStyle.SPIN_DETERMINATE)
                        .setLabel("Saving video..")
                        .setCancellable(false)
                        .show();
                videoView.startRecording();
            }
        });
        loadImages();
    }

    /**
     * Shows a plain list dialog; the listener receives the clicked index.
     */
    private void choose(String title, String[] names, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setItems(names, listener).show();
    }

    /**
     * Decodes the picked images in the background. The view starts once two are ready, since it
     * needs a pair to draw; the rest follow while it plays, and saving waits for all of them.
     */
    private void loadImages() {
        // A copy, so the background loop iterates a fixed list even if the application's list
        // changes while it runs.
        final ArrayList<BirthdayImageData> selected = new ArrayList<>(application.getSelectedImages());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (BirthdayImageData imageData : selected) {
                    // Decoding runs off the UI thread; only the list update and the view work are
                    // posted back.
                    final Bitmap image = decodeLetterboxed(imageData.getImagePath());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The images list is changed only on the UI thread, one bitmap per
                            // post, in the order of the picked list.
                            images.add(image);
                            // The view is created only when the second image lands, so it starts
                            // with a pair. It is given the same list object, to which later images
                            // are added.
                            if (images.size() == 2) {
                                videoView = new BirthdayVideoView(BirthdayVideoCreation.this, images, null, width, height);
                                videoContainer.addView(videoView, 0, new FrameLayout.LayoutParams(width, height));
                            }
                            // With 3 picked images the button turns on at the third post; the
                            // equality check keeps it off before that.
                            saveButton.setEnabled(images.size() == selected.size());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The image scaled to fit the video size, centred on black.
     */
    private Bitmap decodeLetterboxed(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options, without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Takes the integer ratio of source to target in the tighter dimension, and at least 1. A
        // 4000 x 3000 photo for a 720 x 720 video gives min(5, 4) = 4, so about 1000 x 750 is
        // decoded, which is never smaller than the target in either dimension.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        Bitmap source = BitmapFactory.decodeFile(path, options);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.BLACK);
        // Fits the whole image inside the frame. Continuing the example, min(0.72, 0.96) = 0.72
        // gives 720 x 540, placed 90 pixels from the top with black bands above and below.
        float scale = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
        float w = source.getWidth() * scale;
        float h = source.getHeight() * scale;
        canvas.drawBitmap(source, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        return image;
    }

    /**
     * The chosen frame, with the stickers over it, becomes the layer drawn on top of every frame.
     */
    private void composeFrameLayer() {
        // With nothing to draw, the shared layer is cleared rather than left as an empty bitmap.
        if (frame == null && stickers.isEmpty()) {
            BirthdayVideoApplication.frameBitmap = null;
            return;
        }
        Bitmap layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (frame != null) {
            // The frame is stretched over the whole video area, whatever its own aspect ratio.
            canvas.drawBitmap(frame, null, new RectF(0, 0, width, height), paint);
        }
        // Each sticker is a square a quarter of the video width; at 720 wide that is 180.
        int size = width / 4;
        for (int i = 0; i < stickers.size(); i++) {
            // Stickers take the cells of a 3 x 3 grid in turn.
            float left = (i % 3) * (width - size) / 2f;
            float top = (i / 3 % 3) * (height - size) / 2f;
            canvas.drawBitmap(stickers.get(i), null, new RectF(left, top, left + size, top + size), paint);
        }
        // Published to the static field, so every frame drawn afterwards gets the new layer.
        BirthdayVideoApplication.frameBitmap = layer;
    }

    /**
     * Each addition rebuilds the whole layer from the frame and all stickers.
     */
    private void addSticker(Bitmap sticker) {
        stickers.add(sticker);
        composeFrameLayer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_STICKER) {
            // "static" means a built-in drawable, passed as a resource id in "rid"; any other type
            // is loaded from the "url" extra.
            if ("static".equals(data.getStringExtra("type"))) {
                addSticker(BitmapFactory.decodeResource(getResources(), data.getIntExtra("rid", 0)));
            } else {
                final String url = data.getStringExtra("url");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Glide's get() blocks until the download finishes, which is why this
                            // runs on its own thread. The sticker is then added on the UI thread,
                            // where the list and composeFrameLayer are used.
                            final Bitmap sticker = Glide.with(getApplicationContext()).asBitmap().load(url).submit().get();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addSticker(sticker);
                                }
                            });
                        } catch (Exception e) {
                            // A failed download is only logged, and no sticker is added.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else if (requestCode == REQUEST_MUSIC) {
            String path = data.getStringExtra("path");
            LocalAudio music = new LocalAudio();
            // The display name is the last segment of the chosen file's path.
            music.setName(new File(path).getName());
            music.setPath(path);
            application.setMusicData(music);
        }
    }

    public void setLoading(boolean loading) {
        loadingText.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public void seekToFrame(int frameIndex) {
        // Setting progress here reports fromUser false, so the listener above does not send it
        // back to the view.
        seekBar.setProgress(frameIndex);
    }

    /** The preview reached its end. */
    public void stopPlayback() {
        // Resets the toggle so the next press of the button sets paused to false and shows
        // "Pause".
        paused = true;
        playPauseButton.setText("Play");
    }

    @Override
    public void onProgress(int progress) {
        // Progress arrives on a 0 to 100 scale and the dialog takes a fraction, so 50 becomes 0.5.
        saveDialog.setProgress(progress / 100f);
    }

    @Override
    public void onVideoSaved(File videoFile) {
        // Registers the file with the media store so that gallery apps can list it.
        MediaScannerConnection.scanFile(this, new String[]{videoFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);
        saveDialog.dismiss();
        Intent intent = new Intent(this, BirthdayShareVideoScreen.class);
        intent.putExtra("path", videoFile.getAbsolutePath());
        // The share screen receives the saved file's absolute path under "path".
        startActivity(intent);
    }

    public void closeScreen() {
        finish();
    }
}
