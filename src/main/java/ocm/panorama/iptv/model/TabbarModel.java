package ocm.panorama.iptv.model;

/**
 * One home tab: its label, its icon and the view id that the click handler dispatches on.
 */
public class TabbarModel {
    public String title;
    public int icon;
    public int id;

    public TabbarModel(String title, int icon, int id) {
        this.title = title;
        this.icon = icon;
        this.id = id;
    }
}
