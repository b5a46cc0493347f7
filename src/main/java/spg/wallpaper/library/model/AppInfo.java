/*
 * Holds one more-apps entry as read from the JSON fields name, image and link, with image kept as
 * imageUrl. Values are set once in the constructor and only read after that.
 */
package spg.wallpaper.library.model;

/**
 * One app of the more-apps list, as the shipped more_apps.json gives it.
 */
public class AppInfo {
    private String name;
    private String imageUrl;
    private String link;

    public AppInfo(String name, String imageUrl, String link) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
