/*
 * Holds one drawer row's title and icon resource id for DrawerItemAdapter. The values are fixed at
 * construction and read through the getters.
 */
package spg.wallpaper.library.model;

/**
 * One drawer row: its title, its icon and whether it is the row chosen at start.
 */
public class ItemRecord {
    private String title;
    private int icon;
    private boolean selected;

    public ItemRecord(String title, int icon, boolean selected) {
        this.title = title;
        this.icon = icon;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
