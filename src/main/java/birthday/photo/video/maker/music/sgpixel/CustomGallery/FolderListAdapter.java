/*
 * Backs a list view of image folders, where each row shows a folder's cover thumbnail, name and
 * image count. getView inflates a row once, caches its child views in a FolderViewHolder stored as
 * the view's tag, and rebinds that holder for each position. The folder list is kept by reference,
 * so the owner must call notifyDataSetChanged after changing it.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import birthday.photo.video.maker.music.sgpixel.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;
    private List<ImageFolder> folders = new ArrayList<>();

    public FolderListAdapter(Context context, List<ImageFolder> folders) {

        this.context = context;
        this.folders = folders;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return folders.size();
    }


    @Override
    public long getItemId(int position) {
        // The id comes from ImageFolder.hashCode, which mixes bucketId and displayName, so two
        // folders equal by those fields get the same id.
        return folders.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder folderViewHolder;
        // A null convertView means there is no row to recycle; otherwise the tag set at creation
        // already holds the cached views.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.storage_images_individual_folder_layout, parent, false);

            folderViewHolder = new FolderViewHolder(convertView);
            convertView.setTag(folderViewHolder);
        } else {
            folderViewHolder = (FolderViewHolder) convertView.getTag();
        }
        folderViewHolder.bind(folders.get(position));

        return convertView;
    }

    @Override
    public ImageFolder getItem(int position) {

        return folders.get(position);
    }

    private class FolderViewHolder {

        public ImageView preview;
        public TextView nameView;
        public TextView countView;

        public FolderViewHolder(View view) {
            preview = view.findViewById(R.id.storage_images_floder_preview);
            nameView = view.findViewById(R.id.storage_images_floder_name);
            countView = view.findViewById(R.id.no_of_images_in_folder_textView);
        }

        public void bind(ImageFolder folder) {
            // No Glide load starts for an Activity that is finishing; the row then keeps whatever
            // image and text it showed before.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            RequestBuilder<Drawable> itemProvider = Glide.with(context)
                    .load(folder.getCoverPath());

            // Asks Glide to show a copy at one tenth of full size while the full cover loads.
            itemProvider.thumbnail(0.1f);

            itemProvider.centerCrop().into(preview);

            nameView.setText(folder.getDisplayName());
            // Joining with an empty string makes a String, so setText shows the number as text
            // instead of reading the int as a resource id.
            countView.setText("" + folder.getImageCount());
        }
    }
}
