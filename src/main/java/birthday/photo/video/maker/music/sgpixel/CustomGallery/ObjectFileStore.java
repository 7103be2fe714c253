/*
 * Writes one serialized object to a private app file and reads it back with standard Java
 * serialization; errors are logged, not thrown.
 */
package birthday.photo.video.maker.music.sgpixel.CustomGallery;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectFileStore {

    public static void saveObject(Context context, Object object, String filename) {

        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name; a non-Serializable object
            // makes writeObject throw an IOException, which is caught below.
            FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fos);
            objectOutputStream.writeObject(object);
            // Forces the written bytes to storage before the stream is closed.
            fos.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream under it.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns null when the file is missing or unreadable, or holds an unknown class; callers cast
     * the result.
     */
    public static Object loadObject(Context context, String filename) {
        Object loadedObject = null;
        ObjectInputStream objectInputStream = null;
        FileInputStream fis = null;

        try {
            fis = context.getApplicationContext().openFileInput(filename);
            objectInputStream = new ObjectInputStream(fis);
            loadedObject = objectInputStream.readObject();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                }
            } else if (fis != null) {
                // The stream header could not be read, so only the file stream is open.
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
        return loadedObject;

    }
}
