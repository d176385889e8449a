/*
 * Asks the package manager for every activity that answers the launcher intent, sorts them by
 * their shown label and lists those labels. The sorted list is final and captured by the click
 * listener, so a row's position indexes the same app that produced it. A click builds an explicit
 * launcher intent for that package and activity and starts it in a new task, so the app opens in
 * its own task rather than on top of this one.
 */
package ocm.panorama.iptv.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ocm.panorama.iptv.HomeActivity;
import ocm.panorama.iptv.R;

/**
 * Lists the installed apps that have a launcher entry, by name; a click launches the app.
 */
public class AppLaunchFragment extends Fragment {
    private HomeActivity homeActivity;

    public AppLaunchFragment() {
    }

    public AppLaunchFragment(HomeActivity mainActivity) {
        homeActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_app_launch, container, false);
        PackageManager packageManager = getActivity().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> apps = packageManager.queryIntentActivities(launcher, 0);
        // Sorting happens before the labels are built, which keeps names and apps in the same
        // order: row i is apps.get(i).
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        List<CharSequence> names = new ArrayList<>();
        for (ResolveInfo app : apps) {
            names.add(app.loadLabel(packageManager));
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityInfo activity = apps.get(position).activityInfo;
                // setClassName targets exactly the activity that was listed, instead of letting
                // the system resolve the intent again.
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(activity.packageName, activity.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        return listView;
    }
}
