/*
 * Queries the device's image store off the main thread, then groups the rows into folders on the
 * main thread and hands them to an OnFoldersLoadedListener. doInBackground only runs the query and
 * returns the open cursor. onPostExecute walks that cursor, builds one ImageFolder per distinct
 * bucket id and name plus an all-images folder at index 0, and then closes it. Rows come newest
 * first, so the first image and the cover of each folder are its most recent ones.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;

import birthday.photo.video.maker.music.sgpixel.R;

import java.util.ArrayList;
import java.util.List;

public class ImageLoadTask extends AsyncTask<String, Integer, Cursor> {
    Context context;
    private OnFoldersLoadedListener listener;

    final String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};

    boolean includeGifs;

    public ImageLoadTask(Context context, Bundle bundle, OnFoldersLoadedListener listener) {

        // The Bundle must be non-null; a missing "GIF" key means GIFs are left out.
        this.includeGifs = bundle.getBoolean("GIF", false);

        this.context = context;
        this.listener = listener;
    }


    @Override
    protected Cursor doInBackground(String... params) {

        String[] mimeTypes;

        if (includeGifs) {
            mimeTypes = new String[]{"image/jpeg", "image/png", "image/gif"};
        } else {
            mimeTypes = new String[]{"image/jpeg", "image/png"};
        }
        // The number of placeholders matches mimeTypes: two without GIFs and three with them, so
        // with GIFs the trailing "or mime_type=?" binds image/gif.
        String selection = "mime_type=? or mime_type=? " + (includeGifs ? "or mime_type=?" : "");
        String sortOrder = "date_added DESC";

        Cursor imageCursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, mimeTypes, sortOrder);

        int numberOfMedia = 0;
        if (imageCursor != null) {
            numberOfMedia = imageCursor.getCount();
        }

        return imageCursor;
    }


    @Override
    protected void onPostExecute(Cursor cursor) {
        super.onPostExecute(cursor);
        // A failed query returns here and leaves the listener uncalled.
        if (cursor == null) {
            // Error
            return;
        }

        List<ImageFolder> folders = new ArrayList<>();
        ImageFolder allImagesFolder = new ImageFolder();

        allImagesFolder.setDisplayName(context.getString(R.string.all_image));
        allImagesFolder.setBucketId("ALL");

        while (cursor.moveToNext()) {

            int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
            String folderName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

            try {
                // A fresh folder serves as a lookup key: equals compares only bucketId and
                // displayName, so contains and indexOf find the folder made for an earlier row of
                // the same bucket.
                ImageFolder folder = new ImageFolder();

                folder.setBucketId(bucketId);
                folder.setDisplayName(folderName);

                GalleryImage image = new GalleryImage(imageId, path);

                if (!folders.contains(folder)) {
                    // Only a bucket's first row sets its cover, and with the newest-first order
                    // that row is its newest image.
                    folder.setCoverPath(path);
                    folder.addImage(image);
                    folder.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                    folders.add(folder);
                } else {
                    // Update folder
                    folders.get(folders.indexOf(folder)).addImage(image);
                }

                // The same GalleryImage object goes into both folders, so a change to its
                // selectedCount shows in either view.
                allImagesFolder.addImage(image);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        cursor.close();
        if (allImagesFolder.getImagePaths().size() > 0) {
            allImagesFolder.setCoverPath(allImagesFolder.getImagePaths().get(0));
        }
        // Index 0 is also the default selectedFolderIndex in SelectionAdapterBase, so the grid
        // opens on all images.
        folders.add(0, allImagesFolder);
        if (listener != null) listener.onFoldersLoaded(folders);

    }

}
