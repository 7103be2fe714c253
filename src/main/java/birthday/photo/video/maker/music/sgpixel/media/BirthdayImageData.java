/*
 * Plain holder for one image's path, folder name and image count; toString lists all three only
 * when imagePath is non-empty, otherwise it falls back to Object's default form.
 */
package birthday.photo.video.maker.music.sgpixel.media;

import android.text.TextUtils;

public class BirthdayImageData {
    public String folderName;
    public int imageCount = 0;
    public String imagePath;

    public String getImagePath() {
        return this.imagePath;
    }

    public String toString() {
        return TextUtils.isEmpty(this.imagePath) ? super.toString() : "BirthdayImageData { imagePath=" + this.imagePath + ",folderName=" + this.folderName + ",imageCount=" + this.imageCount + " }";
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

}
