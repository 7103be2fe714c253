/*
 * Holds one promotion entry's link, icon URL and title as plain get/set properties.
 */
package birthday.photo.video.maker.music.sgpixel;

/**
 * One promoted app from the promotions feed: its store link, icon URL and title.
 */
public class PromotionApp {
    private String appLink;
    private String icon;
    private String title;

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
