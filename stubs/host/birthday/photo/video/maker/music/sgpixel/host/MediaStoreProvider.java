/*
 * Stand-in for the device's media provider (authority "media"), which Robolectric lacks. It
 * answers image queries from the image files that really lie under external storage, and deletes
 * a row by its _data path together with its file, as a device does.
 */
package birthday.photo.video.maker.music.sgpixel.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".gif")) return "image/gif";
        return null;
    }

    private static void collect(File dir, List<File> images) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) collect(child, images);
            else if (mimeType(child.getName()) != null) images.add(child);
        }
    }

    /**
     * Rows for the images whose mime type is among selectionArgs, newest first.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Ignores the uri, the selection text and sortOrder, matching selectionArgs against mime
        // types only; the device's provider applies all of them.
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), images);
        images.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<String> mimeTypes = Arrays.asList(selectionArgs);
        MatrixCursor cursor = new MatrixCursor(projection);
        int id = 0;
        for (File image : images) {
            // Ids here are positions in the sorted list, counting skipped files too, not a
            // device's stable row ids.
            id++;
            if (!mimeTypes.contains(mimeType(image.getName()))) continue;
            MatrixCursor.RowBuilder row = cursor.newRow();
            File folder = image.getParentFile();
            for (String column : projection) {
                switch (column) {
                    case "_id": row.add(id); break;
                    case "_data": row.add(image.getAbsolutePath()); break;
                    case "bucket_id": row.add(String.valueOf(folder.getAbsolutePath().hashCode())); break;
                    case "bucket_display_name": row.add(folder.getName()); break;
                    case "date_added": row.add(image.lastModified() / 1000); break;
                    default: row.add(null);
                }
            }
        }
        return cursor;
    }

    /**
     * Deletes the file named by "_data=?", as the row's owner would.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        File file = new File(selectionArgs[0]);
        return file.isFile() && file.delete() ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds nothing and returns null, while the device's provider adds a row and returns its
        // uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
