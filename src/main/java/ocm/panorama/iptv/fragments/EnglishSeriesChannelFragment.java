/*
 * Presents the English series catalogue as category radio buttons beside a grid of the chosen
 * category's channels. After onCreateView binds the views and builds a button for each entry in
 * Global.g_allEnglishSeries, checking the first one triggers onCheckedChanged. That method copies
 * the category's channels into pChannels, swaps in a new EnglishSeriesAdapter and installs the tap
 * and long-press handlers. A tap saves the position in Global and starts
 * EnglishSeriesPlayerActivity, and a long press adds or removes a favourite. The category index is
 * also written to a Global field on each selection.
 */
package ocm.panorama.iptv.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ocm.magic.iptv.EnglishSeriesPlayerActivity;
import ocm.panorama.iptv.HomeActivity;
import ocm.panorama.iptv.R;
import ocm.panorama.iptv.adapter.EnglishSeriesAdapter;
import ocm.panorama.iptv.model.Category;
import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;

public class EnglishSeriesChannelFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private LinearLayout progressBar;
    private TextView empty;
    private GridView gridView;
    private RadioGroup group;
    /**
     * Category last selected, read by the long-press handler when it checks for FAVOURITE and
     * reloads.
     */
    Category tempRoot;
    /**
     * Shared with the adapter by reference, and refilled in place instead of being reassigned.
     */
    ArrayList<Channel> pChannels = new ArrayList<>();
    EnglishSeriesAdapter channelAdapter = null;
    private HomeActivity homeActivity;

    /**
     * Leaves homeActivity null.
     */
    public EnglishSeriesChannelFragment() {
    }

    public EnglishSeriesChannelFragment(HomeActivity mainActivity) {
        homeActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_englishseries_channel, container, false);
        progressBar = rootView.findViewById(R.id.loading);
        empty = rootView.findViewById(R.id.package_empty_tv);
        gridView = rootView.findViewById(R.id.movie_list);
        group = rootView.findViewById(R.id.movie_package_content);
        progressBar.setVisibility(View.GONE);
        addFilmSortView();
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    private void addFilmSortView() {
        // The id of a button is 64 more than its category index; for example, the fourth category,
        // index 3, gets id 67. onCheckedChanged reverses this.
        for (int i = 0; i < Global.g_allEnglishSeries.size(); i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.package_item, group, false);
            rb.setText(Global.g_allEnglishSeries.get(i).title);
            rb.setId(i + 64);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            // Left, top and right margins of 3 dp, converted to pixels through Global.dip2px; the
            // bottom margin is 0.
            lp.setMargins(Global.dip2px(getActivity(), 3), Global.dip2px(getActivity(), 3), Global.dip2px(getActivity(), 3), 0);
            group.addView(rb, lp);
        }
        // The listener must be attached before the first button is checked, or that check would
        // not load the grid. A button with id 64 exists only when the category list is non-empty.
        group.setOnCheckedChangeListener(this);
        ((RadioButton) group.findViewById(64)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // For example, checkedId 64 maps to index 0, the first category.
        int categoryIdx = checkedId - 64;
        tempRoot = Global.g_allEnglishSeries.get(categoryIdx);
        // The selected index is recorded before the null check, so a null entry still changes it.
        Global.g_selectedEnglishSerieIdx = categoryIdx;
        if (tempRoot == null) {
            return;
        }
        // For FAVOURITE, the category's list is replaced with the database manager's current
        // favourites before it is shown.
        if (tempRoot.title.equals("FAVOURITE")) {
            tempRoot.pChannels = Global.g_dbManager.getFavouriteListEnglishSeries();
        }
        // The contents are copied, so clearing pChannels later does not empty the category's own
        // list.
        pChannels.clear();
        pChannels.addAll(tempRoot.pChannels);
        // Each selection builds a new adapter and new listeners. The handlers reach tempRoot and
        // pChannels through the fragment, so they always see the current category.
        channelAdapter = new EnglishSeriesAdapter(getActivity(), pChannels);
        gridView.setAdapter(channelAdapter);

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position i is also the index into pChannels, because the adapter is
                // built on that list.
                Channel pChannel = pChannels.get(i);
                if (Global.g_dbManager.isFavouriteEnglishSeries(pChannel)) {
                    Global.g_dbManager.removeFavouriteEnglishSeries(pChannel);
                    // Only FAVOURITE reloads the list, which drops the removed entry; in other
                    // categories only the marker hides.
                    // The category's own list follows, as the player picks from it by position.
                    if (tempRoot.title.equals("FAVOURITE")) {
                        tempRoot.pChannels = Global.g_dbManager.getFavouriteListEnglishSeries();
                        pChannels.clear();
                        pChannels.addAll(tempRoot.pChannels);
                    }
                    channelAdapter.notifyDataSetChanged();
                } else {
                    // No reload is needed after adding, since each redrawn row asks the database
                    // manager again and shows the marker.
                    Global.g_dbManager.addFavouriteEnglishSeries(pChannel);
                    channelAdapter.notifyDataSetChanged();
                }
                // Returning true marks the long press as handled, so the item click is not fired
                // as well.
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The player gets the chosen position only through this Global field, as the
                // intent carries no data.
                Global.g_selectedEnglishSerieChannelIdx = position;
                Intent intent = new Intent(getActivity(), EnglishSeriesPlayerActivity.class);
                startActivity(intent);
            }
        });
    }
}
