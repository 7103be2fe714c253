/*
 * Feeds a RecyclerView grid with the images of the folder on show, using the folder list and
 * selection state from SelectionAdapterBase. Each cell loads its thumbnail with Glide and hides a
 * loading indicator once the load ends. In SELECT_IMAGE mode it also shows a tick when the image's
 * selectedCount is above zero. A tap does not change selection here: it reports the position, the
 * image and the counts to the OnImageSelectListener and records the click locally. Cells are
 * square, one third of the screen width.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayLaunchingScreen;
import birthday.photo.video.maker.music.sgpixel.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class GalleryImageAdapter extends SelectionAdapterBase<GalleryImageAdapter.ImageViewHolder> {

    /**
     * Static, so one list is shared by every instance and outlives any single adapter; each
     * handled tap appends its position.
     */
    private static ArrayList<Integer> selectedPositions = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private OnImageSelectListener selectListener = null;

    private BirthdayLaunchingScreen.SelectionType mode = null;

    /**
     * Screen width in pixels, read once at construction and used to size each square cell.
     */
    private final int screenWidth;

    /**
     * Grows by one SelectedImage per handled tap, separate from the inherited selectedImages list.
     */
    ArrayList<SelectedImage> clickedImages=new ArrayList<>();

    public GalleryImageAdapter(Context context, List<ImageFolder> folders, BirthdayLaunchingScreen.SelectionType mode) {
        super();
        this.folders = folders;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mode=mode;

        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public ArrayList<SelectedImage> getSelectedImages() {
        // Returns a new list holding the same SelectedImage objects, so adding to or removing from
        // it does not touch the adapter's selection.
        ArrayList<SelectedImage> images = new ArrayList<>(getSelectedCount());
        for (SelectedImage image : selectedImages) {
            images.add(image);
        }
        return images;
    }

    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> images = new ArrayList<>(getSelectedCount());
        for (SelectedImage image : selectedImages) {
            images.add(image.getPath());
        }

        return images;
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {

        final GalleryImage image = getCurrentImages().get(position);
        RequestBuilder<Drawable> itemProvider = Glide.with(context)
                .load(image.getPath()).centerCrop();
        // Both callbacks hide the loading indicator, whether the image arrives or fails; returning
        // false lets Glide carry on with its usual handling of the target.
        itemProvider.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.loadingView.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.loadingView.setVisibility(View.GONE);
                return false;
            }
        });
        itemProvider.into(holder.thumbnail);

        // Read at bind time, so the click handler below reports this count as it was when the cell
        // was last bound.
        int selectedCount = image.getSelectedCount();
        // In other modes the overlay is left as the layout sets it.
        if (mode== BirthdayLaunchingScreen.SelectionType.SELECT_IMAGE)
        {
            if (selectedCount > 0) {
                holder.selectedOverlay.setBackgroundResource(R.drawable.ic_square_tick);
            } else {
                holder.selectedOverlay.setBackgroundResource(R.drawable.transparent_bg);
            }
        }

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    // The arguments are the adapter position, the image, the total number of
                    // selected images at the moment of the tap, and this image's count captured at
                    // bind.
                    selectListener.onImageSelected(position, image, getSelectedCount(), selectedCount);

                    selectedPositions.add(position);
                    clickedImages.add(new SelectedImage(image.getPath(),image));
                }
            }
        });

    }


    @Override
    public GalleryImageAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        try {
            View view = inflater.inflate(R.layout.storage_individual_image_layout, parent, false);
            return new GalleryImageAdapter.ImageViewHolder(view);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }

    }

    @Override
    public int getItemCount() {
        // Checking for an empty folder list first keeps getCurrentImages from indexing into an
        // empty list.
        return folders.size() == 0 ? 0 : getCurrentImages().size();
    }

    public void setGalleryListener(GalleryListener galleryListener) {

    }

    public void setSelectListener(OnImageSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The base class turns on stable ids, so RecyclerView treats each position as its own item
        // id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means a holder is only reused for the same
        // position.
        return position;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private ImageView selectedOverlay;
        ImageView loadingView;
        CardView cardView;

        public ImageViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.storage_images_imageView);
            selectedOverlay = view.findViewById(R.id.selected_storage_image_imageView);
            TextView selectedCountView = view.findViewById(R.id.selected_storage_images_count_textView);

            loadingView = view.findViewById(R.id.loading_image_imageView);

            cardView = view.findViewById(R.id.storage_images_cardView);
            // square cell, a third of the screen width
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Example: on a 1080-pixel-wide screen each card is 360 by 360 pixels, with a 10-pixel
            // margin on every side.
            layoutParams.setMargins(10, 10, 10, 10);
            cardView.setLayoutParams(layoutParams);

        }
    }
}
