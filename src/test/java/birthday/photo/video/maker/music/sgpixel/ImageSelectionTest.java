/*
 * Drives the custom gallery screen over images written into Host.STORAGE. The tests cover grouping
 * by folder, tap selection with a limit of 20 and a removable strip, and the hand-off of processed
 * copies to the video editor. openSelection writes five images with rising modification times so
 * the newest-first order is known, opens the screen in SELECT_IMAGE mode, and waits until the grid
 * holds the expected count. The party and camera fields it sets are used later to build expected
 * paths.
 */
package birthday.photo.video.maker.music.sgpixel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayLaunchingScreen;
import birthday.photo.video.maker.music.sgpixel.Activities.BirthdayVideoCreation;
import birthday.photo.video.maker.music.sgpixel.CustomGallery.BirthdayStorageImagesSelectionScreen;
import birthday.photo.video.maker.music.sgpixel.CustomGallery.FolderListAdapter;
import birthday.photo.video.maker.music.sgpixel.CustomGallery.GalleryImageAdapter;
import birthday.photo.video.maker.music.sgpixel.host.Host;
import birthday.photo.video.maker.music.sgpixel.media.BirthdayImageData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

public class ImageSelectionTest extends AppTestBase {
    private File party;
    private File camera;

    /** Three party photos and two camera photos; the newest is camera/c2.png. */
    private BirthdayStorageImagesSelectionScreen openSelection(int expected) throws IOException {
        File storage = Host.STORAGE.toFile();
        party = new File(storage, "Pictures/Party");
        camera = new File(storage, "DCIM/Camera");
        // Times rise from 1_000_000 to 5_000_000, so newest first is c2, c1, p3, p2, p1.
        image(new File(party, "p1.jpg"), 64, 48, Color.RED, 1_000_000L);
        image(new File(party, "p2.jpg"), 64, 48, Color.GREEN, 2_000_000L);
        image(new File(party, "p3.jpg"), 64, 48, Color.BLUE, 3_000_000L);
        image(new File(camera, "c1.jpg"), 64, 48, Color.YELLOW, 4_000_000L);
        // c2 is the only PNG, which lets the editor test show that every copy comes out as a JPEG.
        image(new File(camera, "c2.png"), 64, 48, Color.CYAN, 5_000_000L);
        Intent intent = new Intent(app, BirthdayStorageImagesSelectionScreen.class);
        intent.putExtra("PHOTOSELECTIONACT", BirthdayLaunchingScreen.SelectionType.SELECT_IMAGE);
        BirthdayStorageImagesSelectionScreen screen = open(BirthdayStorageImagesSelectionScreen.class, intent);
        // The count is a parameter because one test adds a sixth image before opening the screen.
        Host.waitUntil(() -> screen.galleryAdapter.getItemCount() == expected);
        return screen;
    }

    private void pick(BirthdayStorageImagesSelectionScreen screen, int position) {
        row(grid(screen), position, R.id.storage_images_imageView).performClick();
        // A short settle lets the tap's effects land before the next read.
        Host.settle(50);
    }

    private RecyclerView grid(BirthdayStorageImagesSelectionScreen screen) {
        // the fragment's view, the grid, takes the id of its <fragment> tag
        return screen.findViewById(R.id.storage_images_fragment);
    }

    private String text(BirthdayStorageImagesSelectionScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void imagesAreGroupedByFolderWithAllImagesFirst() throws IOException {
        BirthdayStorageImagesSelectionScreen screen = openSelection(5);
        GalleryImageAdapter grid = screen.galleryAdapter;
        // All Images lists every folder's images newest first, so c2.png leads.
        assertEquals(new File(camera, "c2.png").getAbsolutePath(), grid.getCurrentImages().get(0).getPath());
        ListView folders = screen.findViewById(R.id.storage_images_folders_ListView);
        FolderListAdapter folderAdapter = (FolderListAdapter) folders.getAdapter();
        // Three folder entries: All Images at index 0, plus the two folders, with Party at index 2
        // as checked below.
        assertEquals(3, folderAdapter.getCount());
        assertEquals("All Images", folderAdapter.getItem(0).getDisplayName());
        View partyRow = folderAdapter.getView(2, null, folders);
        assertEquals("Party", ((TextView) partyRow.findViewById(R.id.storage_images_floder_name)).getText().toString());
        // The row shows how many images Party holds.
        assertEquals("3", ((TextView) partyRow.findViewById(R.id.no_of_images_in_folder_textView)).getText().toString());

        // Tapping the folder header shows the folder list. Choosing a folder then filters the
        // grid, renames the header and hides the list again.
        click(screen, R.id.storage_images_folder_inner_layout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.storage_images_folders_ListView_layout).getVisibility());
        // performItemClick calls the list's item listener directly with the row view built above.
        folders.performItemClick(partyRow, 2, folderAdapter.getItemId(2));
        Host.settle(50);
        assertEquals("Party", text(screen, R.id.storage_images_textView));
        assertEquals(3, grid.getItemCount());
        // Inside a folder the order is still newest first, so p3, at 3_000_000, leads.
        assertEquals(new File(party, "p3.jpg").getAbsolutePath(), grid.getCurrentImages().get(0).getPath());
        assertEquals(View.GONE, screen.findViewById(R.id.storage_images_folders_ListView_layout).getVisibility());
    }

    @Test
    public void tapsSelectUpToTwentyAndTheStripRemoves() throws IOException {
        BirthdayStorageImagesSelectionScreen screen = openSelection(5);
        View next = screen.findViewById(R.id.goto_next_activity_btn);
        // The next button stays hidden until something is selected.
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Position 1 is c1.jpg.
        pick(screen, 1);
        ImageView tick = (ImageView) row(grid(screen), 1, R.id.selected_storage_image_imageView);
        // getCreatedFromResId reports which drawable resource the tick background was loaded from.
        assertEquals(R.drawable.ic_square_tick, shadowOf(tick.getBackground()).getCreatedFromResId());
        assertEquals(" (1)", text(screen, R.id.selected_images_textView));
        assertEquals(View.VISIBLE, next.getVisibility());
        RecyclerView strip = screen.findViewById(R.id.selected_images_recyclerView);
        assertEquals(1, strip.getAdapter().getItemCount());

        // The same image can be picked again. Nineteen more taps make 20 selections of c1, so the
        // limit counts selections, not distinct images.
        for (int i = 0; i < 19; i++) {
            pick(screen, 1);
        }
        assertEquals(" (20)", text(screen, R.id.selected_images_textView));
        // The 21st tap, on a different image, is refused with a toast, and both counts stay at 20.
        pick(screen, 0);
        assertEquals("You Can Select Maximum 20 Images", ShadowToast.getTextOfLatestToast());
        assertEquals(20, screen.galleryAdapter.getSelectedCount());
        // The per-image count records how many times c1 is in the selection.
        assertEquals(20, screen.galleryAdapter.getCurrentImages().get(1).getSelectedCount());

        // Removing from the strip lowers the total, the strip's size and c1's own count together.
        row(strip, 0, R.id.selected_image_delete_imageView).performClick();
        Host.settle(50);
        assertEquals(" (19)", text(screen, R.id.selected_images_textView));
        assertEquals(19, strip.getAdapter().getItemCount());
        assertEquals(19, screen.galleryAdapter.getCurrentImages().get(1).getSelectedCount());
        // Always removing strip position 0 empties the strip one entry at a time. With nothing
        // left, the next button hides again.
        for (int i = 0; i < 19; i++) {
            row(strip, 0, R.id.selected_image_delete_imageView).performClick();
            Host.settle(20);
        }
        assertEquals(" (0)", text(screen, R.id.selected_images_textView));
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void nextNeedsThreeThenHandsTheProcessedImagesToTheEditor() throws IOException {
        BirthdayStorageImagesSelectionScreen screen = openSelection(5);
        // Two picks, c2 then c1, fall one short of the three needed.
        pick(screen, 0);
        pick(screen, 1);
        click(screen, R.id.goto_next_activity_btn);
        assertEquals("Select atleast 3 images", ShadowToast.getTextOfLatestToast());
        // No activity is started when the toast is shown.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // A second pick of c2 makes three selections.
        pick(screen, 0);
        click(screen, R.id.goto_next_activity_btn);
        // The copies are made after the click returns, so the test waits for the app's selected
        // list to reach 3.
        Host.waitUntil(() -> app.getSelectedImages().size() == 3);
        File picked = new File(app.getFilesDir(), "PickedImages");
        for (BirthdayImageData data : app.getSelectedImages()) {
            // Every entry points at a copy under the app's PickedImages folder, and every copy is
            // a JPEG, even the one made from c2.png.
            assertTrue(data.getImagePath().startsWith(picked.getAbsolutePath()));
            assertEquals("image/jpeg", decodeBounds(data.getImagePath()).outMimeType);
        }
        // The first copy comes from cyan c2. Its centre pixel, (32, 24) of 64x48, must be within
        // 24 per channel of cyan to allow for JPEG loss.
        assertTrue(near(BitmapFactory.decodeFile(app.getSelectedImages().get(0).getImagePath()).getPixel(32, 24), Color.CYAN, 24));
        // After the copies are ready, the editor is started and the selection screen finishes.
        started(screen, BirthdayVideoCreation.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void largeImagesAreDownsampledAndTurnedByTheirExif() throws Exception {
        // A 4000x3000 image with the newest time of all, 9_000_000, so it takes position 0 and
        // pushes c2 to position 1.
        File photo = image(new File(Host.STORAGE.toFile(), "DCIM/Big/photo.jpg"), 4000, 3000, Color.MAGENTA, 9_000_000L);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // ROTATE_90 marks the stored pixels as needing a quarter turn for display.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Six images are now on storage.
        BirthdayStorageImagesSelectionScreen screen = openSelection(6);
        // The picks are the big photo, then c2, then the big photo again, so the first copy is the
        // big one.
        pick(screen, 0);
        pick(screen, 1);
        pick(screen, 0);
        click(screen, R.id.goto_next_activity_btn);
        Host.waitUntil(() -> app.getSelectedImages().size() == 3);
        BitmapFactory.Options big = decodeBounds(app.getSelectedImages().get(0).getImagePath());
        // 750x1000 is the 4000x3000 photo turned to portrait by its EXIF, giving 3000x4000, then
        // cut to a quarter on each side.
        assertEquals(750, big.outWidth);
        assertEquals(1000, big.outHeight);
        BitmapFactory.Options small = decodeBounds(app.getSelectedImages().get(1).getImagePath());
        // The 64x48 c2 keeps its size, so small images are not scaled.
        assertEquals(64, small.outWidth);
        assertEquals(48, small.outHeight);
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so the size and MIME type are filled in without decoding any
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
