/*
 * Builds one radio button per entry of Global.g_allLives and checks the first, so its channels
 * fill the list at once. Each check stores the category index in Global.g_selectedLiveIdx and
 * copies that category's channels into pChannels, which backs a new ProgramChannelAdapter; the
 * FAVOURITE category is reread from the database first. A click stores the row in
 * Global.g_selectedLiveChannelIdx and starts LivePlayerActivity with no extras, so those two
 * indexes carry the choice. A long press adds or removes the channel in the database favourites.
 */
package ocm.panorama.iptv.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ocm.panorama.iptv.HomeActivity;
import ocm.panorama.iptv.LivePlayerActivity;
import ocm.panorama.iptv.R;
import ocm.panorama.iptv.adapter.ProgramChannelAdapter;
import ocm.panorama.iptv.model.Category;
import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;

/**
 * Category radio buttons sit beside a list of the chosen category's channels; a long press toggles
 * a favourite and a click plays the channel full screen.
 */
public class LiveChannelFragment extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    private LinearLayout progressBar;
    private TextView empty;
    private ListView listView;
    private RadioGroup group;
    Category tempRoot;
    /**
     * A copy of the checked category's channels. The adapter and both listeners index into this
     * list, so it must stay in step with what is shown.
     */
    ArrayList<Channel> pChannels = new ArrayList<>();
    ProgramChannelAdapter channelAdapter = null;
    private HomeActivity homeActivity;

    public LiveChannelFragment() {
    }

    public LiveChannelFragment(HomeActivity mainActivity) {
        homeActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_channel, container, false);
        progressBar = rootView.findViewById(R.id.loading);
        empty = rootView.findViewById(R.id.package_empty_tv);
        listView = rootView.findViewById(R.id.channel_list);
        group = rootView.findViewById(R.id.movie_package_content);
        // The categories are already in Global, so the loading bar is hidden at once.
        progressBar.setVisibility(View.GONE);
        addFilmSortView();
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    private void addFilmSortView() {
        for (int i = 0; i < Global.g_allLives.size(); i++) {
            RadioButton rb = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.package_item, group, false);
            rb.setText(Global.g_allLives.get(i).title);
            // Index 0 gets id 64 and index 1 gets id 65; onCheckedChanged subtracts 64 to get the
            // index back.
            rb.setId(i + 64);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(Global.dip2px(getActivity(), 3), Global.dip2px(getActivity(), 3), Global.dip2px(getActivity(), 3), 0);
            group.addView(rb, lp);
        }
        // The listener is attached before id 64 is checked, so the first category shows when the
        // screen opens. g_allLives must hold at least one category, or no button with id 64
        // exists.
        group.setOnCheckedChangeListener(this);
        ((RadioButton) group.findViewById(64)).setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        int categoryIdx = checkedId - 64;
        tempRoot = Global.g_allLives.get(categoryIdx);
        Global.g_selectedLiveIdx = categoryIdx;
        if (tempRoot == null) {
            return;
        }
        // The FAVOURITE category is reloaded from the database, so the player finds the same list.
        if (tempRoot.title.equals("FAVOURITE")) {
            tempRoot.pChannels = Global.g_dbManager.getFavouriteList();
        }
        pChannels.clear();
        pChannels.addAll(tempRoot.pChannels);
        // A new adapter and new listeners are set on each selection. The listeners read only the
        // fields, so they always act on whichever category is current.
        channelAdapter = new ProgramChannelAdapter(getActivity(), pChannels);
        listView.setAdapter(channelAdapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                Channel pChannel = pChannels.get(i);
                if (Global.g_dbManager.isFavourite(pChannel)) {
                    // Only the FAVOURITE category reloads, so the removed row disappears and the
                    // category's own list follows. In other categories the row stays and is only
                    // redrawn.
                    Global.g_dbManager.removeFavourite(pChannel);
                    if (tempRoot.title.equals("FAVOURITE")) {
                        tempRoot.pChannels = Global.g_dbManager.getFavouriteList();
                        pChannels.clear();
                        pChannels.addAll(tempRoot.pChannels);
                    }
                    channelAdapter.notifyDataSetChanged();
                } else {
                    // Adding leaves the list unchanged; the adapter is only told to redraw.
                    Global.g_dbManager.addFavourite(pChannel);
                    channelAdapter.notifyDataSetChanged();
                }
                // Consuming the long press keeps the click listener from also starting the player.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for g_allLives.get(g_selectedLiveIdx).pChannels, because
                // pChannels is a copy of that list in the same order.
                Global.g_selectedLiveChannelIdx = position;
                Intent intent = new Intent(getActivity(), LivePlayerActivity.class);
                startActivity(intent);
            }
        });
    }
}
