/*
 * Holds a single text string in one public field.
 */
package birthday.photo.video.maker.music.sgpixel.media;

public class LabelData {
    public String text;
}
