/*
 * Pairs an audio file's display name with its path; the fields are public and can also be set
 * through setters.
 */
package birthday.photo.video.maker.music.sgpixel;

/**
 * An audio file on this device: its display name and absolute path. It is also the music the
 * application holds for the export, whose path the video view reads.
 */
public class LocalAudio {
    public String name;
    public String path;

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
