/*
 * Holds a channel's id, title, image and url as plain public fields.
 */
package ocm.panorama.iptv.model;

public class Channel {
    public String id;
    public String title;
    public String image;
    public String url;
}
