/*
 * Shows a grid of BACKGROUND_COUNT thumbnails. The adapter names each item main_bgN and looks up
 * the drawable of that name when a cell is drawn. A click saves the clicked item's name under
 * "mainbg" through Global.edGlobal, commits it and then calls the hosting HomeActivity's
 * changeBackground. The click needs homeActivity, which only the one-argument constructor sets.
 */
package ocm.panorama.iptv.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import ocm.panorama.iptv.HomeActivity;
import ocm.panorama.iptv.R;
import ocm.panorama.iptv.model.Global;

/**
 * Shows the 28 backgrounds; a click saves the chosen one as "mainbg" and shows it on home at once.
 */
public class SettingFragment extends Fragment {
    /**
     * This must match the number of main_bgN drawables. A higher count asks for a name that
     * getIdentifier cannot find, and it then returns 0.
     */
    private static final int BACKGROUND_COUNT = 28;
    private HomeActivity homeActivity;

    public SettingFragment() {
    }

    public SettingFragment(HomeActivity mainActivity) {
        homeActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_setting, container, false);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return BACKGROUND_COUNT;
            }

            // Position 0 maps to main_bg1 and position 27 to main_bg28. The click handler reads
            // this same name back through getItemAtPosition.
            @Override
            public String getItem(int position) {
                // The names that HomeActivity.changeBackground and ActiveActivity know.
                return "main_bg" + (position + 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A view the grid recycles is reused, and only its image is replaced. A new view
                // gets the fixed 72 dp height and is stretched to fill its cell.
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(getActivity());
                    image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            Global.dip2px(getActivity(), 72)));
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // The drawable is looked up by name at runtime, so the grid depends on the
                // resource names rather than on R constants.
                image.setImageResource(getResources().getIdentifier(getItem(position), "drawable",
                        getActivity().getPackageName()));
                return image;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Global.edGlobal.putString("mainbg", (String) parent.getItemAtPosition(position));
                // commit writes synchronously, so the new name is saved before changeBackground
                // runs.
                Global.edGlobal.commit();
                homeActivity.changeBackground();
            }
        });
        return gridView;
    }
}
