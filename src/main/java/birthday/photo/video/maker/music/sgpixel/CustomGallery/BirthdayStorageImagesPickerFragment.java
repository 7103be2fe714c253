/*
 * A fragment that shows device image folders in a three-column grid. onCreate resets the static
 * folders list and starts an ImageLoadTask, passing a GIF flag when the host is
 * BirthdayStorageImagesSelectionScreen. onCreateView builds both adapters over that same list,
 * using a selection type read from ObjectFileStore. When loading finishes, the callback refills
 * the list and notifies both adapters. The callback depends on the adapters that onCreateView
 * creates.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayLaunchingScreen;
import birthday.photo.video.maker.music.sgpixel.R;

import java.util.ArrayList;
import java.util.List;

public class BirthdayStorageImagesPickerFragment extends Fragment {

    private Context context;
    private FolderListAdapter folderAdapter;
    private  GalleryImageAdapter imagesAdapter;
    /**
     * This list is static, so one list is shared across instances and reachable from outside the
     * fragment. Each onCreate replaces it with a new empty list.
     */
    public static List<ImageFolder> folders;
    BirthdayLaunchingScreen.SelectionType sourceType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folders = new ArrayList<ImageFolder>();
        context = getActivity();
        // A retained fragment survives configuration changes without running onCreate again, so
        // the folder load is not repeated on rotation.
        setRetainInstance(true);

        // Folders are loaded in the background, then both adapters are refreshed
        Bundle args = new Bundle();
        // For any other host the bundle stays empty, and the "GIF" key is absent.
        if(getActivity() instanceof BirthdayStorageImagesSelectionScreen)
            args.putBoolean("GIF", ((BirthdayStorageImagesSelectionScreen)getActivity()).getGifMode());
        new ImageLoadTask(getActivity(),
                args,
                new OnFoldersLoadedListener() {
                    @Override
                    public void onFoldersLoaded(List<ImageFolder> imageFolders) {
                        // The list is cleared and refilled in place, so the list object handed to
                        // both adapters keeps its identity.
                        folders.clear();
                        folders.addAll(imageFolders);

                        imagesAdapter.notifyDataSetChanged();
                        folderAdapter.notifyDataSetChanged();
                    }
                }).execute();
    }

    public FolderListAdapter getFolderAdapter() {
        return folderAdapter;
    }

    public GalleryImageAdapter getImagesAdapter() {
        return imagesAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.storage_images_layout, container, false);
        // The cast assumes the object stored under "enumValue" is a SelectionType.
        sourceType = (BirthdayLaunchingScreen.SelectionType) ObjectFileStore.loadObject(context,"enumValue");
        imagesAdapter = new GalleryImageAdapter(getActivity(), folders,sourceType);
        folderAdapter = new FolderListAdapter(getActivity(), folders);

        RecyclerView galleryView = v.findViewById(R.id.storage_images_recyclerView);
        galleryView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        galleryView.setAdapter(imagesAdapter);

        // Change animations are turned off, so rebinding an item updates it without a cross-fade.
        galleryView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator)galleryView.getItemAnimator())
                .setSupportsChangeAnimations(false);

        imagesAdapter.setGalleryListener(new GalleryListener() {
        });

        return v;
    }
}
