/*
 * Lists channels as numbered program_channel_item rows, each with a 1-based position and the
 * channel title. A null list counts as empty: getCount returns 0 and getItem returns null, so the
 * view asks for no rows. Row views are recycled through a ViewHolder kept in each view's tag.
 */
package ocm.panorama.iptv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ocm.panorama.iptv.R;
import ocm.panorama.iptv.model.Channel;

public class ProgramChannelAdapter extends BaseAdapter {

    private List<Channel> list;
    private final LayoutInflater mInflater;
    private Context context;

    public ProgramChannelAdapter(Context context, List<Channel> list) {
        super();
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which keeps getView from being asked to bind anything.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Channel getItem(int position) {
        if (list != null) {
            return list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves; for example, the third row has id 2.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.program_channel_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The shown number is position + 1, so the first row reads 1.
        viewHolder.position.setText(String.valueOf(position + 1));
        // getItem returns non-null here, because rows exist only when the list is non-null.
        viewHolder.channelName.setText(getItem(position).title);
        return convertView;
    }

    /**
     * Keeps the position and name views so recycled rows skip the lookups.
     */
    class ViewHolder {
        TextView position;
        TextView channelName;

        public ViewHolder(View rowView) {
            position = rowView.findViewById(R.id.tv_program_position);
            channelName = rowView.findViewById(R.id.tv_program_channel_name);
        }
    }
}
