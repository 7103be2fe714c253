/*
 * Holds the folder list, the index of the folder on show and the running list of selected images
 * for gallery adapters, and turns on stable ids for them.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectionAdapterBase<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements GalleryMarker {
    public List<SelectedImage> selectedImages = new ArrayList<>();
    protected List<ImageFolder> folders = new ArrayList<>();
    public int selectedFolderIndex = 0;

    public SelectionAdapterBase() {
        setHasStableIds(true);
    }
    /**
     * Raises the image's own count and appends a new entry, so an image picked twice appears twice
     * in the list. The selected-images strip, a static field of
     * BirthdayStorageImagesSelectionScreen, must exist before this runs; after a third pick it
     * scrolls to index 2.
     */
    public void selectImage(GalleryImage image) {
        image.increaseSelectedCount();

        selectedImages.add(new SelectedImage(image.getPath(),image));

        notifyItemChanged(getSelectedCount() - 1);

        BirthdayStorageImagesSelectionScreen.selectedImagesRecycler.scrollToPosition(getSelectedCount() - 1);
    }


    public void setSelectedFolderIndex(int selectedFolderIndex) {
        this.selectedFolderIndex = selectedFolderIndex;
    }

    /**
     * @return list of images contained by the current active folder
     */
    public List<GalleryImage> getCurrentImages() {
        // folders must be non-empty and selectedFolderIndex must be in range, or get throws
        // IndexOutOfBoundsException.
        return folders.get(selectedFolderIndex).getImages();
    }

    /**
     * @return list of selected images
     */
    public List<SelectedImage> getSelectedItems() {
        return selectedImages;
    }

    /**
     * @return number of selected images
     */
    public int getSelectedCount() {
        return selectedImages.size();
    }
}
