/*
 * Shared static resources for the birthday video editor: colour palettes, frame, sticker and
 * effect resource IDs, font file names, and an external-storage folder tree for app output and
 * sounds. The delete helpers work on that tree. deleteTracked adds what it removes to the shared
 * deletedBytes tally, and deleteSoundFolder sends a sound name through getOrCreateSoundFile before
 * deleting it. dpToPx converts dp using the system display metrics.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import birthday.photo.video.maker.music.sgpixel.R;

import java.io.File;

public class BirthdayResources {
    /**
     * Six-digit hex colour strings read by position, so inserting or reordering entries shifts
     * which colour each index yields.
     */
    public static String[] colorPalette = new String[]{"#ffffff", "#000000", "#cccccc", "#999999", "#666666", "#333333", "#D81B60", "#ffee90", "#ffd700", "#daa520", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32", "#3cb371", "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666", "#ff3333", "#ff0033", "#cc0033"};
    public static String[] gradientPalette = new String[]{"#1D2B64", "#4CB8C4", "#FF512F", "#1A2980", "#AA076B", "#FF512F", "#F09819", "#403B4A", "#E55D87", "#003973", "#3CA55C", "#348F50", "#DA22FF", "#02AAB0", "#EDE574", "#16A085", "#603813", "#e52d27", "#314755", "#2b5876", "#e65c00", "#cc2b5e", "#ec008c", "#1488CC", "#00467F", "#1E9600", "#8A2387", "#0f0c29"};
    public static String[] pastelPalette = new String[]{"#F8CDDA", "#3CD3AD", "#F09819", "#26D0CE", "#61045F", "#DD2476", "#EDDE5D", "#E7E9BB", "#5FC3E4", "#E5E5BE", "#B5AC49", "#56B4D3", "#9733EE", "#00CDAC", "#E1F5C4", "#F4D03F", "#b29f94", "#b31217", "#26a0da", "#4e4376", "#F9D423", "#753a88", "#fc6767", "#2B32B2", "#A5CC82", "#FF0000", "#FF0000", "#302b63"};
    /**
     * Position 0 holds R.drawable.noframe, followed by frames and then tags.
     */
    public static int[] frameDrawables = new int[]{R.drawable.noframe, R.drawable.birthday_frame1, R.drawable.birthday_frame2, R.drawable.birthday_frame3, R.drawable.birthday_frame4, R.drawable.birthday_frame5, R.drawable.birthday_tag1, R.drawable.birthday_tag2, R.drawable.birthday_tag3, R.drawable.birthday_tag4, R.drawable.birthday_tag5};
    /**
     * Built once at class load from the external storage root. It is not final, but birthdayDir,
     * soundsDir and videoDir are built from it during static init, so reassigning appDir later
     * leaves those three at the old location.
     */
    public static File appDir = new File(Environment.getExternalStorageDirectory() + File.separator + "MakerStudio");
    public static final File birthdayDir = new File(appDir, "BirthdayVideoMaker");
    public static final File soundsDir = new File(birthdayDir, "Sounds");
    public static final File videoDir = new File(birthdayDir, "BirthdayVideoMakerVideo");
    public static boolean busy = false;
    /**
     * Running byte total fed by deleteTracked; nothing in this class resets it.
     */
    public static long deletedBytes = 0L;
    public static int[] stickerDrawables = {R.drawable.birthday_sticker1, R.drawable.birthday_sticker2, R.drawable.birthday_sticker3, R.drawable.birthday_sticker4, R.drawable.birthday_sticker5, R.drawable.birthday_sticker6, R.drawable.birthday_sticker7, R.drawable.birthday_sticker8, R.drawable.birthday_sticker9, R.drawable.birthday_sticker11, R.drawable.birthday_sticker12, R.drawable.birthday_sticker16, R.drawable.birthday_sticker10, R.drawable.birthday_sticker18, R.drawable.birthday_sticker19, R.drawable.birthday_tag_sticker1, R.drawable.birthday_tag_sticker2, R.drawable.birthday_tag_sticker3, R.drawable.birthday_tag_sticker4, R.drawable.birthday_tag_sticker5, R.drawable.birthday_tag_sticker6, R.drawable.birthday_tag_sticker7, R.drawable.birthday_tag_sticker8, R.drawable.birthday_tag_sticker9, R.drawable.birthday_tag_sticker10, R.drawable.birthday_tag_sticker11, R.drawable.birthday_tag_sticker12, R.drawable.birthday_tag_sticker13, R.drawable.birthday_tag_sticker14, R.drawable.birthday_tag_sticker15};
    public static String[] fontFiles = new String[]{"f4.ttf", "f33.ttf", "f3.ttf", "f8.ttf", "f9.ttf", "f10.ttf", "f11.ttf", "f12.ttf", "f13.ttf", "f14.ttf", "f15.ttf", "f16.ttf", "f17.ttf", "f18.ttf", "f19.ttf", "f20.ttf", "f1.ttf", "f2.ttf", "f6.ttf", "f7.ttf"};
    public static int[] effectRawIds = new int[]{R.raw.effect1, R.raw.effect2, R.raw.effect3, R.raw.effect4, R.raw.effect5, R.raw.effect6, R.raw.effect7, R.raw.effect8, R.raw.effect9, R.raw.effect10};

    /**
     * Depth-first delete. It stops at the first child that fails, so the children before it are
     * already gone. A null or missing path, or a folder that can't be listed, returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] list = file.list();
            // File.list returns null when the directory can't be read, which ends the delete
            // before anything at this level is removed.
            if (list == null) {
                return false;
            }
            int length = list.length;
            for (int i = 0; i < length; i++) {
                if (!deleteRecursively(new File(file, list[i]))) {
                    return false;
                }
            }
            // All children are gone by now, and File.delete only removes an empty directory.
            return file.delete();
        } else if (file != null && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Resolves a name under soundsDir and, if nothing exists there, calls mkdirs, which creates a
     * directory rather than a file, along with any missing parents. For example "a.mp3" yields
     * soundsDir/a.mp3 as an empty folder.
     */
    public static File getOrCreateSoundFile(String name) {
        File file = new File(soundsDir, name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    // Counts the sizes of the file and its direct children into deletedBytes, then deletes the file itself; a failed delete counts nothing.
    public static boolean deleteTracked(File file) {
        int i = 0;
        if (file == null) {
            return false;
        }
        boolean delete = false;
        if (file.exists()) {
            // Snapshot so that a failed delete can roll the tally back.
            long tallyBefore = deletedBytes;
            if (file.isDirectory()) {
                // Only direct children are counted; sizes nested deeper are not added.
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    int length = listFiles.length;
                    while (i < length) {
                        deletedBytes += listFiles[i].length();
                        i++;
                    }
                }
                // Java leaves File.length unspecified for a directory, so this addend depends on
                // the platform.
                deletedBytes = file.length() + deletedBytes;
                // File.delete fails on a directory that still has entries, so any directory with
                // children ends in the rollback below. For example, children of 100 and 50 bytes
                // add 150 plus the directory length, and then the tally returns to tallyBefore.
                delete = file.delete();
            } else {
                deletedBytes = file.length() + deletedBytes;
                delete = file.delete();
            }
            if (!delete) {
                deletedBytes = tallyBefore;
            }
        }
        return delete;
    }

    /**
     * A name with nothing behind it is first created as an empty folder by getOrCreateSoundFile
     * and then deleted, so this can return true even when no sound existed.
     */
    public static boolean deleteSoundFolder(String name) {
        return deleteTracked(getOrCreateSoundFile(name));
    }

    /**
     * Scales by the system display density, not the context's. The int cast truncates, so 3 dp at
     * density 1.5 gives 4 and 16 dp at 2.0 gives 32.
     */
    public static int dpToPx(Context context, int dp) {
        context.getResources();
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
