/*
 * Holds one sticker choice; the flag decides whether resourceId or url is the value to use.
 */
package birthday.photo.video.maker.music.sgpixel;

/**
 * One sticker in the stickers grid: a built-in drawable (resource id) or a feed image (URL).
 */
public class FrameItem {
    /**
     * True for a built-in drawable; when false, url holds the image to load.
     */
    private boolean resource;
    private int resourceId;
    private String url;

    public boolean isResource() {
        return resource;
    }

    public void setResource(boolean resource) {
        this.resource = resource;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
