/*
 * Binds Channel entries from the video catalogue to channel_item rows, showing each entry's image,
 * title and a marker when it is stored as a VOD favourite. The list passed in is read directly
 * rather than copied, so the owner changes it and then calls notifyDataSetChanged. getView
 * recycles rows through a tagged ViewHolder and fills them again on every call, which includes a
 * fresh favourite lookup.
 */
package ocm.panorama.iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ocm.panorama.iptv.R;
import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;

public class MovieAdapter extends BaseAdapter {

    ViewHolder holder;
    private Context context;
    private LayoutInflater inflater = null;
    private List<Channel> movieItems = null;
    private Channel movieItem;

    public MovieAdapter(Context context, List<Channel> movieItems) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.movieItems = movieItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        System.out.println("size" + movieItems.size());
        return movieItems.size();
    }

    @Override
    public Object getItem(int position) {
        return movieItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both null and untagged views lead to inflating a fresh row. Only a tagged view is reused
        // with its stored holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.channel_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        movieItem = (Channel) getItem(position);
        // The URL is Global.SERVER_IMAGE_ROOT followed by the entry's image path. The placeholder
        // fills the icon while Glide loads.
        Glide.with(this.context).load(Global.SERVER_IMAGE_ROOT + movieItem.image).apply(
                new RequestOptions().placeholder(R.drawable.channel_laoding).centerCrop()).into(holder.channelIcon);
        holder.channelName.setText(movieItem.title);
        // The favourite state is read from the database manager on each bind, so the marker
        // follows the stored state and not any cached flag.
        if (Global.g_dbManager.isFavouriteVOD(movieItem)) {
            holder.fav.setVisibility(View.VISIBLE);
        } else {
            holder.fav.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the icon, title and marker views of one row.
     */
    class ViewHolder {
        ImageView channelIcon, fav;
        TextView channelName;

        public ViewHolder(View rowView) {
            channelIcon = rowView.findViewById(R.id.channel_icon);
            channelName = rowView.findViewById(R.id.channel_name);
            fav = rowView.findViewById(R.id.fav);
        }
    }
}
