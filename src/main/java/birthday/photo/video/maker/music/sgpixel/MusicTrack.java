/*
 * Holds a named feed track and its URL, with public fields and plain accessors.
 */
package birthday.photo.video.maker.music.sgpixel;

/**
 * A track from the data feed's "Music" list: its name and the URL it streams and downloads from.
 */
public class MusicTrack {
    public String name;
    public String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
