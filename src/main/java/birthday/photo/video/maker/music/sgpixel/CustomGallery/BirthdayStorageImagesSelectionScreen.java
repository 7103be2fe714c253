/*
 * Lets the user pick images from device storage, collects them in a horizontal strip, and prepares
 * them for the video creation screen. onCreate wires the picker fragment's gallery adapter and
 * folder adapter to the folder list, the strip and the buttons. Picks and removals keep the
 * selectedCount field, the count label and the next button in step. The next button snapshots the
 * selected paths and starts ImageProcessingTask. That task copies each image through one shared
 * temp file and compressImage into a private folder, registers the results with the application,
 * and opens the next screen, after an interstitial if one has loaded.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayLaunchingScreen;
import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayVideoCreation;
import birthday.photo.video.maker.music.sgpixel.BirthdayVideoApplication;
import birthday.photo.video.maker.music.sgpixel.ProgressDailog.ProgressDialogHelper;
import birthday.photo.video.maker.music.sgpixel.R;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayImageData;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayResources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class BirthdayStorageImagesSelectionScreen extends AppCompatActivity
{
    /**
     * Panel holding the folder list. The header tap toggles its visibility, and back hides it when
     * it is VISIBLE.
     */
    private RelativeLayout folderListLayout;

    private GalleryFragment contentFragment;

    /**
     * Loaded in onCreate and played by the header tap when the folder panel opens (slide down) or
     * closes (slide up).
     */
    private Animation slideDownAnimation;
    private Animation slideUpAnimation;

    /**
     * Set from the "GIF" extra, defaulting to false, and read only through getGifMode.
     */
    private boolean gifMode = false;

    /**
     * Output folder for compressImage. onCreate empties and recreates it, so files from earlier
     * runs do not remain.
     */
    private File pickedImagesDir;

    /**
     * Snapshot of the gallery adapter's selected paths, taken on the next click and read by the
     * background task.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Appended to by the background task, with one entry per successfully compressed image, and
     * read in onPostExecute.
     */
    private ArrayList<String> processedPaths = new ArrayList<>();
    /**
     * Writes into and reads back from the instance state bundle, before the superclass does in
     * both cases.
     */
    private CapturedPathHolder stateSaver;

    private BirthdayStorageImagesPickerFragment pickerFragment;

    /**
     * Static, so it outlives this activity instance; it is cleared and refilled from the adapter's
     * selected images on each next click.
     */
    public static ArrayList<SelectedImage> pickedImages = new ArrayList<>();

    public GalleryImageAdapter galleryAdapter;
    public static SelectedImagesAdapter selectedImagesAdapter;

    private TextView selectedCountText;
    /**
     * Running selection count. A pick sets it to the listener's count plus one and a removal
     * decrements it; it drives the label and whether the next button shows.
     */
    public int selectedCount;
    /**
     * One scratch file in the app's files folder. Every image is copied into it in turn before
     * compression, so the processing loop must stay sequential.
     */
    private File tempFile;
    private BirthdayVideoApplication application;
    private InterstitialAd interstitialAd;
    public static int defaultLimit;
    public static RecyclerView selectedImagesRecycler;
    private RelativeLayout folderInnerLayout;

    /**
     * Read from the "PHOTOSELECTIONACT" extra and null when that extra is absent. Only
     * SELECT_IMAGE enables picking, processing and the strip.
     */
    BirthdayLaunchingScreen.SelectionType selectionMode;
    DisplayMetrics displayMetrics;

    ListView foldersListView;

    public BirthdayStorageImagesSelectionScreen()
    {
        new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Toast.makeText(BirthdayStorageImagesSelectionScreen.this, " selected item position " + position, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        };
    }

    @Override
    public void onBackPressed()
    {
        // Back is handled in three steps. A visible content fragment gets a deferred back-stack
        // pop. Otherwise an open folder panel is hidden. Only when neither applies does the
        // activity close.
        if (contentFragment != null && contentFragment.isVisible())
        {
            contentFragment.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Pops only when an entry exists, so the deferred run does nothing on an empty
                    // stack.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    {
                        getSupportFragmentManager().popBackStack();
                    }
                }

            });
        }
        else if (folderListLayout.getVisibility() == View.VISIBLE)
        {
            folderListLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getIntent().getBooleanExtra("CAM", true);
        setGifMode(getIntent().getBooleanExtra("GIF", false));


        // SELECT_IMAGE is always stored under "enumValue", whatever mode the intent carried. It is
        // saved before setContentView, whose fragment reads it while it is inflated.
        ObjectFileStore.saveObject(getSelf(), BirthdayLaunchingScreen.SelectionType.SELECT_IMAGE, "enumValue");

        // Inflates the layout that holds the picker fragment, so the findFragmentById call further
        // down must come after this.
        setContentView(R.layout.images_section_activity);

        // Loading starts here. onPostExecute shows the ad only if isLoaded is true by then;
        // otherwise it goes straight to the next screen.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        tempFile = new File(getFilesDir(), ".temp.jpg");

        application = BirthdayVideoApplication.getInstance();

        displayMetrics = getResources().getDisplayMetrics();

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try
        {
            pickedImagesDir = new File(getFilesDir().getAbsolutePath(), "PickedImages");
            // Either way the folder ends up existing and empty. Any failure is only logged, and
            // compressImage's writes into it would then fail.
            if (!pickedImagesDir.exists())
            {
                pickedImagesDir.mkdirs();
            }
            else
            {
                BirthdayResources.deleteRecursively(pickedImagesDir);
                pickedImagesDir.mkdirs();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        folderInnerLayout = findViewById(R.id.storage_images_folder_inner_layout);
        final ImageButton hiddenButton = findViewById(R.id.storage_images_hidden_btn);
        final LinearLayout nextButton = findViewById(R.id.goto_next_activity_btn);
        final ImageButton backButton = findViewById(R.id.goto_back_activity_btn);
        final RelativeLayout selectedImagesLayout = findViewById(R.id.selected_images_inner_layout);
        final TextView titleText = findViewById(R.id.storage_images_textView);
        nextButton.setClickable(true);

        foldersListView = findViewById(R.id.storage_images_folders_ListView);

        folderListLayout = findViewById(R.id.storage_images_folders_ListView_layout);

        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_slide_down_animation);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_slide_up_animation);

        // Left null when the extra is missing. Every comparison with SELECT_IMAGE is then false,
        // so picks are ignored and the strip is hidden.
        selectionMode = (BirthdayLaunchingScreen.SelectionType) getIntent().getSerializableExtra("PHOTOSELECTIONACT");

        // The up arrow and the "All Images" title match the first folder row, which is checked
        // further down as the starting state.
        hiddenButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp);

        titleText.setText("All Images");

        folderInnerLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Toggles the panel. If it is visible, the up arrow is shown, the slide-up
                // animation plays and the panel is hidden. Otherwise the down arrow is shown and
                // the panel slides into view.
                if (folderListLayout.getVisibility() == View.VISIBLE)
                {
                    hiddenButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                    folderListLayout.startAnimation(slideUpAnimation);

                    folderListLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    hiddenButton.setBackgroundResource(R.drawable.down_arrow_icon);
                    folderListLayout.startAnimation(slideDownAnimation);
                    folderListLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                BirthdayStorageImagesSelectionScreen.this.finish();
            }
        });

        stateSaver = new CapturedPathHolder(getSelf());

        pickerFragment = (BirthdayStorageImagesPickerFragment) getSupportFragmentManager().findFragmentById(R.id.storage_images_fragment);

        selectedCountText = findViewById(R.id.selected_images_textView);

        // Requires the layout to contain the picker fragment under this id; otherwise
        // pickerFragment is null and this call throws.
        galleryAdapter = pickerFragment.getImagesAdapter();

        galleryAdapter.setSelectListener(new OnImageSelectListener()
        {
            @Override
            public void onImageSelected(int position, GalleryImage image, int selectedCount, int selectedCountInFolder)
            {

                try
                {
                    if (selectionMode == BirthdayLaunchingScreen.SelectionType.SELECT_IMAGE)
                    {
                        // The selectedCount parameter is the count before this pick. Counts 0 to
                        // 19 are accepted, so the 20th image (19 to 20) goes in and the 21st is
                        // refused with a toast.
                        if (selectedCount < 20)
                        {
                            // Stores the count after the pick, so the label shows the new total,
                            // for example " (5)" after the fifth image.
                            BirthdayStorageImagesSelectionScreen.this.selectedCount = selectedCount + 1;
                            galleryAdapter.selectImage(image);
                            nextButton.setVisibility(View.VISIBLE);
                            selectedCountText.setText(" (" + BirthdayStorageImagesSelectionScreen.this.selectedCount + ")");
                            galleryAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            Toast.makeText(getApplicationContext(), "You Can Select Maximum 20 Images", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Runs whatever the mode or limit outcome was.
                    nextButton.setClickable(true);

                    refreshSelection();
                }
                catch (OutOfMemoryError error)
                {
                    error.printStackTrace();
                }
            }
        });

        // The strip's adapter is built from the gallery adapter's selected items. The remove
        // listener below indexes that same list with the strip's position.
        selectedImagesAdapter = new SelectedImagesAdapter(getSelf(), galleryAdapter.getSelectedItems());
        selectedImagesRecycler = findViewById(R.id.selected_images_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        selectedImagesRecycler.setLayoutManager(linearLayoutManager);
        selectedImagesRecycler.setAdapter(selectedImagesAdapter);
        selectedImagesAdapter.setSelectionCallback(new SelectionCallback()
        {
        });
        selectedImagesAdapter.setRemoveListener(new OnImageRemoveListener()
        {
            @Override
            public void onSelectedImageRemoved(int position, SelectedImage image)
            {
                try
                {
                    // The order matters: the image's selection count is decreased through the item
                    // at this position before that item is removed. Reversing the two would
                    // decrement the next item instead.
                    galleryAdapter.getSelectedItems().get(position).getImage().decreaseSelectedCount();
                    galleryAdapter.getSelectedItems().remove(position);
                    galleryAdapter.notifyDataSetChanged();
                    selectedImagesAdapter.notifyDataSetChanged();
                    refreshSelection();
                    // If the index lookup above throws, the catch skips this decrement and the
                    // label update, so the count stays unchanged.
                    selectedCount--;
                    selectedCountText.setText(" (" + selectedCount + ")");
                    // With nothing selected the next button is hidden again. A later pick shows it
                    // again.
                    if (selectedCount == 0)
                    {
                        nextButton.setVisibility(View.INVISIBLE);
                    }

                }

                catch (IndexOutOfBoundsException e)
                {
                    e.printStackTrace();
                }

            }
        });

        foldersListView.setAdapter(pickerFragment.getFolderAdapter());

        // Checks the first row at start, which pairs with the "All Images" title set above.
        foldersListView.setItemChecked(0, true);
        foldersListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // The folder index is set before the notify, so the grid redraws with the chosen
                // folder's images.
                pickerFragment.getImagesAdapter().setSelectedFolderIndex(position);
                // The same position indexes the folder adapter and the static folders list,
                // so both must share one order.
                titleText.setText("" + BirthdayStorageImagesPickerFragment.folders.get(position).getDisplayName());
                pickerFragment.getImagesAdapter().notifyDataSetChanged();
                // GONE differs from the INVISIBLE used elsewhere, but both are "not VISIBLE", so
                // the header toggle and back treat the panel as closed.
                folderListLayout.setVisibility(View.GONE);
                hiddenButton.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A first minimum check on the selection. onPostExecute checks again after
                // processing, because images that fail to copy or decode are dropped.
                if (galleryAdapter.getSelectedPaths().size() < 3)
                {
                    Toast.makeText(BirthdayStorageImagesSelectionScreen.this, "Select atleast 3 images", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try
                    {
                        if (selectionMode == BirthdayLaunchingScreen.SelectionType.SELECT_IMAGE)
                        {
                            // Snapshot read by the background loop, taken before the task starts.
                            selectedPaths = galleryAdapter.getSelectedPaths();

                            // Cleared first, so it holds only this click's selection.
                            pickedImages.clear();
                            pickedImages.addAll(galleryAdapter.getSelectedImages());

                            // Runs on AsyncTask's default executor. onPreExecute shows the dialog
                            // before the background loop starts.
                            new ImageProcessingTask().execute();

                        }

                    }
                    catch (OutOfMemoryError error)
                    {
                        error.printStackTrace();
                        Toast.makeText(BirthdayStorageImagesSelectionScreen.this, "Something went wrong, Try again later", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The selected-images strip is shown only in SELECT_IMAGE mode.
        if (selectionMode == BirthdayLaunchingScreen.SelectionType.SELECT_IMAGE)
        {
            selectedImagesLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            selectedImagesLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Runs in three steps. onPreExecute shows a non-cancellable spinner. doInBackground copies
     * each selected image into the temp file and compresses it into the output folder.
     * onPostExecute dismisses the spinner and either moves on or warns that too few images
     * survived.
     */
    public class ImageProcessingTask extends AsyncTask<Object, Void, Object>
    {

        /**
         * Created in onPreExecute and dismissed in onPostExecute before any branching.
         */
        ProgressDialogHelper progressDialog;

        @Override
        protected Object doInBackground(Object[] params)
        {
            // Processes images one at a time in selection order. They must not run in parallel,
            // because each one reuses tempFile.
            for (int i = 0; i < selectedPaths.size(); i++)
            {
                try
                {
                    Uri imageUri;
                    // Above API 22 a FileProvider content URI is built with authority package name
                    // plus ".fileprovider". If the path lies outside the provider's configured
                    // paths, FileProvider throws and the catch below skips the image. On API 22
                    // and below a plain file URI is used.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                    {
                        imageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", new File(selectedPaths.get(i)));
                    }
                    else
                    {
                        imageUri = Uri.fromFile(new File(selectedPaths.get(i)));
                    }

                    InputStream is = getContentResolver().openInputStream(imageUri);
                    // Opening the stream truncates the temp file. If openInputStream returns null,
                    // the file stays empty, compressImage cannot decode it and returns the temp
                    // path, and the image is dropped.
                    OutputStream os = new FileOutputStream(tempFile);
                    if (is != null)
                    {

                        copyStream(is, os);
                    }
                    os.close();
                    if (is != null)
                    {
                        is.close();
                    }
                }
                catch (Exception e)
                {
                    // The temp file still holds an earlier image or part of this one, so this
                    // image is left out.
                    e.printStackTrace();
                    continue;
                }

                // Reads the freshly copied temp file and returns either a new file in
                // pickedImagesDir or the path it was given.
                String processedPath = compressImage(tempFile.getAbsolutePath());
                // An image that can't be decoded comes back as the temp path, which the next image
                // overwrites, so it is left out.
                if (!processedPath.equals(tempFile.getAbsolutePath()))
                {
                    processedPaths.add(processedPath);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            progressDialog.dismiss();
            // Clears the application's image list before adding, so only this run's results are
            // registered.
            application.clearPickedImages();
            if (processedPaths.size() >= 3)
            {
                // Adds the paths in processing order, which is selection order minus any dropped
                // images.
                for (int i = 0; i < processedPaths.size(); i++)
                {
                    BirthdayImageData imageData = new BirthdayImageData();
                    imageData.setImagePath(processedPaths.get(i));
                    application.addImageData(imageData);
                }

                // When the ad is loaded, navigation is deferred to onAdClosed, so the video
                // creation screen opens only after the ad closes. Otherwise it opens at once.
                // Either way this activity finishes.
                if (interstitialAd.isLoaded())
                {

                    interstitialAd.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdClosed()
                        {
                            super.onAdClosed();

                            Intent intent = new Intent(getApplicationContext(), BirthdayVideoCreation.class);

                            startActivity(intent);

                            finish();
                        }
                    });
                    interstitialAd.show();
                }
                else
                {

                    Intent intent = new Intent(getApplicationContext(), BirthdayVideoCreation.class);

                    startActivity(intent);

                    finish();
                }

            }
            else
            {
                // Reached when fewer than 3 images survived. For example, 3 selected with one
                // undecodable gives 2, so the user stays here.
                Toast.makeText(BirthdayStorageImagesSelectionScreen.this, "Select atleast 3 images", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = ProgressDialogHelper.create(BirthdayStorageImagesSelectionScreen.this);
            progressDialog.setStyle(ProgressDialogHelper.ProgressStyle.SPIN_DETERMINATE);

            progressDialog.setLabel("Please hold on..");
            progressDialog.setCancellable(false);
            // Fixed at half, since the loop never updates progress.
            progressDialog.setProgress(0.5f);
            progressDialog.show();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
     * Neither stream is closed here; the caller closes both.
     */
    public void copyStream(InputStream in, OutputStream out) throws IOException
    {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        while (true)
        {
            int count = in.read(buffer);
            if (count == -1)
                break;
            out.write(buffer, 0, count);
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        stateSaver.restoreState(savedInstanceState);

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        stateSaver.saveState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    public boolean getGifMode()
    {
        return gifMode;
    }

    public void setGifMode(boolean flag)
    {
        gifMode = flag;
    }


    @SuppressLint("StringFormatMatches")
    private void refreshSelection()
    {
    }

    public BirthdayStorageImagesSelectionScreen getSelf()
    {
        return this;
    }

    // Downsamples the image to at most about 1000 px, applies the EXIF rotation and stores it as a JPEG in the picked images folder
    private String compressImage(String imagePath)
    {
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the dimensions without allocating pixels. For an
            // undecodable file they come back as -1, so the branch below picks a sample size of 1,
            // the full decode returns null, and imagePath is returned.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;


            options.inJustDecodeBounds = false;
            int maxWidth = 1000;
            if (Math.max(actualWidth, actualHeight) > maxWidth)
            {
                // The sample size is the longest side divided by 1000, bumped by one if the result
                // still exceeds 1000. For example, 3000 px gives 3 (1000, kept) and 2500 px gives
                // 2 (1250), then 3. The decoder may round this down to a power of two, so the
                // decoded side can still exceed 1000.
                options.inSampleSize = (Math.max(actualWidth, actualHeight) / maxWidth);
                if ((Math.max(actualWidth, actualHeight) / options.inSampleSize) > maxWidth)
                {
                    options.inSampleSize = options.inSampleSize + 1;
                }
            }
            else
            {
                // Images whose longest side is at most 1000 px are decoded at full size.
                options.inSampleSize = 1;
            }
            Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);
            Bitmap rotatedBitmap = bmp;
            if (bmp != null)
            {
                try
                {
                    // The EXIF tags are read from the temp copy. It was copied byte for byte, so
                    // it keeps the source's tags.
                    ExifInterface exif = new ExifInterface(imagePath);
                    // A missing tag defaults to the normal orientation, which leaves rotate at
                    // 0. Mirrored and transposed orientations also fall through with no rotation.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    int rotate = 0;
                    switch (orientation)
                    {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    try
                    {
                        // With a rotation of 0 the matrix is identity and the size is unchanged.
                        // The filter flag smooths pixels when rotating.
                        rotatedBitmap = Bitmap.createBitmap(
                                bmp,
                                0,
                                0,
                                bmp.getWidth(),
                                bmp.getHeight(),
                                matrix,
                                true);
                    }
                    catch (OutOfMemoryError error)
                    {
                        error.printStackTrace();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // If the EXIF read fails, no bitmap is written. The file below is still
                    // created empty and its path returned, so the caller keeps it.
                    rotatedBitmap = null;
                }
            }
            else
            {
                return imagePath;
            }
            // The name comes from the current time in milliseconds, so it never equals the temp
            // path.
            String filename = System.currentTimeMillis() + ".jpg";
            File file = new File(pickedImagesDir, filename);

            FileOutputStream out = null;

            try
            {
                out = new FileOutputStream(file);
                // With no bitmap the stream is still opened, which leaves a zero-length file.
                if (rotatedBitmap != null)
                {
                    try
                    {
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    catch (OutOfMemoryError error)
                    {
                        error.printStackTrace();
                    }
                }
                out.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closes the stream on every path, whether or not writing succeeded, and only logs
                // a close failure.
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // Returns the new file's path, which differs from the input, so the caller adds it to
            // processedPaths.
            return file.getAbsolutePath();
        }
        catch (OutOfMemoryError | NullPointerException e)
        {
            e.printStackTrace();
            return imagePath;
        }
    }

}
