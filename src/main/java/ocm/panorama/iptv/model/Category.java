/*
 * Holds one category's id, title and image, plus its channels in a list that starts out empty.
 */
package ocm.panorama.iptv.model;

import java.util.ArrayList;

public class Category {
    public String id;
    public String title;
    public String image;
    public ArrayList<Channel> pChannels;

    public Category()
    {
        pChannels = new ArrayList<Channel>();
    }
}
