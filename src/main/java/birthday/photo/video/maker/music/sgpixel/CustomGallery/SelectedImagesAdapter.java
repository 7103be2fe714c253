/*
 * Shows the chosen images in a RecyclerView, each with a delete button. Each row loads the file at
 * the item's path with Glide. A tap on delete goes to the OnImageRemoveListener with the row's
 * position and item. The adapter never changes its own list, so whoever owns the list must remove
 * the entry and notify the adapter.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.List;

public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.SelectedImageViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the owner makes show up after a notify call.
     */
    List<SelectedImage> selectedImages;

    private OnImageRemoveListener removeListener = null;


    public SelectedImagesAdapter(Context context, List<SelectedImage> selectedImages) {

        this.selectedImages = selectedImages;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void onBindViewHolder(SelectedImageViewHolder holder, final int position) {

        final SelectedImage selectedImage = selectedImages.get(position);

        RequestBuilder<Drawable> itemProvider = Glide.with(context)
                .load(new File(selectedImage.getPath())).centerCrop();
        itemProvider.into(holder.imageView);

        // Rows are recycled, so the selected state is cleared on every bind to keep it from
        // carrying over from another item.
        holder.deleteButton.setSelected(false);
        holder.imageView.setSelected(false);
        holder.container.setSelected(false);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (removeListener != null) {
                    // Removal is left to the listener, and the position it gets is the one
                    // captured at this bind.
                    removeListener.onSelectedImageRemoved(position, selectedImage);
                }
            }
        });
    }

    @Override
    public SelectedImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.selected_storage_image_layout, parent, false);
        return new SelectedImageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return selectedImages.size();
    }

    public void setRemoveListener(OnImageRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
    }

    /**
     * Static, so it holds no reference to the adapter; it caches the row's image, delete button
     * and container.
     */
    public static class SelectedImageViewHolder extends RecyclerView.ViewHolder {

        private View deleteButton;
        private ImageView imageView;
        private RelativeLayout container;

        public SelectedImageViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.selected_image_imageView);
            deleteButton = view.findViewById(R.id.selected_image_delete_imageView);
            container = view.findViewById(R.id.selected_image_lyt);
        }
    }
}
