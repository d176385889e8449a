/*
 * Builds the home screen, a row of radio-button tabs made from a list of models. Clicking a tab
 * swaps a fragment into the container, opens the YouTube app, or goes back to the splash screen.
 * The screen also polls the server for a scrolling banner text and keeps it in Global.pAdmovText.
 * The poll is a chain of ticks: the handler runs the runnable, which fetches while the activity is
 * resumed or reposts itself while paused, and each finished fetch posts the next tick. The
 * background image comes from a saved preference.
 */
package ocm.panorama.iptv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ocm.panorama.iptv.fragments.AppLaunchFragment;
import ocm.panorama.iptv.fragments.ArabicSeriesChannelFragment;
import ocm.panorama.iptv.fragments.EnglishSeriesChannelFragment;
import ocm.panorama.iptv.fragments.LiveChannelFragment;
import ocm.panorama.iptv.fragments.SettingFragment;
import ocm.panorama.iptv.fragments.VodChannelFragment;
import ocm.panorama.iptv.model.Global;
import ocm.panorama.iptv.model.TabbarModel;
import ocm.panorama.iptv.netutil.CommonAsyncTask;
import ocm.panorama.iptv.netutil.WebServiceClient;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity {
    FrameLayout container;
    RadioGroup tabbar;
    RelativeLayout mainbglayout;
    /**
     * Tab descriptors in display order. Each model's id becomes the RadioButton's view id and is
     * matched again in the click listener, so ids must stay unique and agree with the branches
     * there.
     */
    ArrayList<TabbarModel> pTabs = new ArrayList<>();
    TextView txtAdmov;
    /**
     * Holds only the latest banner fetch, overwritten by each callAdmov, so that onDestroy can
     * cancel it.
     */
    private CommonAsyncTask mAsyncTask = null;
    /**
     * True from onResume to onPause. The runnable reads it to choose between fetching and waiting.
     * It starts true, so a tick that fires before the first onResume still fetches.
     */
    boolean bRunning = true;
    /**
     * Poll period in milliseconds: 30 * 1000 = 30000, i.e. 30 seconds.
     */
    int nTimeInterval = 30 * 1000;
    Handler handler = new Handler();
    /**
     * One tick of the polling loop. While running it only starts a fetch and leaves the repost to
     * callAdmov's onTaskFinish, so exactly one tick or fetch is pending at any time.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(bRunning == true) callAdmov();
            else {
                // While paused no request is sent, but the loop stays alive. After onResume the
                // next fetch happens within one interval.
                handler.postDelayed(runnable, nTimeInterval);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        mainbglayout = findViewById(R.id.gudie_bg);
        tabbar = findViewById(R.id.tabbar);
        container = findViewById(R.id.container);

        txtAdmov = findViewById(R.id.txtAdmov);
        // A TextView set to marquee ellipsizing only scrolls while it is selected.
        txtAdmov.setSelected(true);
        // Shows the last fetched text until this screen's own first poll ends, at least 30 seconds
        // later.
        txtAdmov.setText(Global.pAdmovText);

        // The first fetch is delayed by one full interval, not run at once.
        handler.postDelayed(runnable, nTimeInterval);

        // Insertion order is the on-screen order. The ids are not sequential: Setting uses 12 but
        // comes last.
        pTabs.add(new TabbarModel("Lives", R.drawable.style1_live, 10));
        pTabs.add(new TabbarModel("Vods", R.drawable.style1_vod, 11));
        pTabs.add(new TabbarModel("ArabicSeries", R.drawable.style1_arabicseries, 16));
        pTabs.add(new TabbarModel("EnglishSeries", R.drawable.style1_englishseries, 17));
        pTabs.add(new TabbarModel("Apps", R.drawable.style1_app, 13));
        pTabs.add(new TabbarModel("Youtube", R.drawable.style1_youtube, 14));
        pTabs.add(new TabbarModel("Update", R.drawable.style1_update, 15));
        pTabs.add(new TabbarModel("Setting", R.drawable.style1_set, 12));


        for (int i = 0; i < pTabs.size(); i++) {
            final TabbarModel model = pTabs.get(i);
            // Inflated against tabbar without attaching, so the RadioGroup's layout attributes
            // apply; the button is added later with its own params.
            final RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.tab_item, tabbar, false);
            radioButton.setText(model.title);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, model.icon, 0, 0);
            // The drawable set by resource id on the line above is replaced here with one whose
            // bounds come from the top_bar_img sizes converted from dp to px. setCompoundDrawables
            // keeps these bounds instead of the intrinsic size.
            Drawable drawable = getResources().getDrawable(model.icon);
            drawable.setBounds(0, 0, Global.dip2px(this, getResources().getInteger(R.integer.top_bar_img_width)), Global.dip2px(this, getResources().getInteger(R.integer.top_bar_img_height)));
            radioButton.setCompoundDrawables(null, drawable, null, null);
            // RadioGroup tracks the checked button by view id, and onClick compares against the
            // same id.
            radioButton.setId(model.id);
            radioButton.setPadding(Global.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_hor)),
                    Global.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_ver)),
                    Global.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_hor)),
                    Global.dip2px(this, getResources().getInteger(R.integer.top_bar_img_padding_ver)));

            // Weight 1.0 gives every tab an equal share of the bar's width.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            // Only a left margin, which spaces the tabs apart.
            params.setMargins(Global.dip2px(this, getResources().getInteger(R.integer.top_bar_rg_margin)), 0, 0, 0);
            tabbar.addView(radioButton, params);
            // The Live tab (id 10) starts checked and its fragment is loaded at once, so the
            // container is not empty on launch.
            if(radioButton.getId() == 10) {
                radioButton.setChecked(true);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, new LiveChannelFragment(HomeActivity.this))
                        .commit();
            }
            // A click listener, not a checked-change listener, so clicking the tab that is already
            // selected still builds and shows a fresh fragment.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(radioButton.getId() == 10) {
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, new LiveChannelFragment(HomeActivity.this))
                                .commit();
                    }
                    else if(radioButton.getId() == 11) {
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, new VodChannelFragment(HomeActivity.this))
                                .commit();
                    }
                    else if(radioButton.getId() == 16) {
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, new ArabicSeriesChannelFragment(HomeActivity.this))
                                .commit();
                    }
                    else if(radioButton.getId() == 17) {
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, new EnglishSeriesChannelFragment(HomeActivity.this))
                                .commit();
                    }else if(radioButton.getId() == 12) {
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, new SettingFragment(HomeActivity.this))
                                .commit();
                    }else if(radioButton.getId() == 13) {
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, new AppLaunchFragment(HomeActivity.this))
                                .commit();
                    }else if(radioButton.getId() == 14 ) {
                        // getLaunchIntentForPackage returns null when the app is not installed;
                        // then the click does nothing.
                        Intent intlaunch = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                        if (intlaunch != null) {
                            HomeActivity.this.startActivity(intlaunch);
                        }
                    }else if(radioButton.getId() == 15 ) {
                        // Goes back through SplashActivity and finishes this screen, so it is not
                        // left on the back stack.
                        Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
                        HomeActivity.this.startActivity(intent);
                        HomeActivity.this.finish();
                    }
                }
            });

        }
        // Applied after the tabs are built. Public so it can be run again once the preference
        // changes.
        changeBackground();
    }
    /**
     * Reads "mainbg" from Global.spGlobal, defaulting to "main_bg22", and maps the name to the
     * drawable of the same name. A value outside main_bg1 to main_bg28 leaves the current
     * background unchanged.
     */
    public void changeBackground(){
        String strMainbg = Global.spGlobal.getString("mainbg", "main_bg22");
        if(strMainbg.equals("main_bg1"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg1));
        else if (strMainbg.equals("main_bg2"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg2));
        else if (strMainbg.equals("main_bg3"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg3));
        else if (strMainbg.equals("main_bg4"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg4));
        else if (strMainbg.equals("main_bg5"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg5));
        else if (strMainbg.equals("main_bg6"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg6));
        else if (strMainbg.equals("main_bg7"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg7));
        else if (strMainbg.equals("main_bg8"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg8));
        else if (strMainbg.equals("main_bg9"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg9));
        else if (strMainbg.equals("main_bg10"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg10));
        else if (strMainbg.equals("main_bg11"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg11));
        else if (strMainbg.equals("main_bg12"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg12));
        else if (strMainbg.equals("main_bg13"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg13));
        else if (strMainbg.equals("main_bg14"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg14));
        else if (strMainbg.equals("main_bg15"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg15));
        else if (strMainbg.equals("main_bg16"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg16));
        else if (strMainbg.equals("main_bg17"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg17));
        else if (strMainbg.equals("main_bg18"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg18));
        else if (strMainbg.equals("main_bg19"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg19));
        else if (strMainbg.equals("main_bg20"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg20));
        else if (strMainbg.equals("main_bg21"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg21));
        else if (strMainbg.equals("main_bg22"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg22));
        else if (strMainbg.equals("main_bg23"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg23));
        else if (strMainbg.equals("main_bg24"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg24));
        else if (strMainbg.equals("main_bg25"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg25));
        else if (strMainbg.equals("main_bg26"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg26));
        else if (strMainbg.equals("main_bg27"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg27));
        else if (strMainbg.equals("main_bg28"))
            mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg28));
    }
    /**
     * Only re-enables fetching. No fetch starts here; the next tick, at most one interval away,
     * does it.
     */
    public void onResume() {
        super.onResume();
        bRunning =true;
    }
    /**
     * Stops new fetches while hidden. A fetch already under way still finishes, updates the text
     * and reposts the tick.
     */
    public void onPause() {
        super.onPause();
        bRunning =false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling loop: the queued tick is dropped, and a fetch still under way is
        // cancelled, so it reposts nothing.
        handler.removeCallbacks(runnable);
        if (mAsyncTask != null) mAsyncTask.cancel(false);
    }
    @Override
    public void onBackPressed() {
        // Asks before leaving. The "Yes" label sits on the neutral button and finishes the
        // activity; "No" is on the positive button and only closes the dialog. Back-press
        // dismissal is allowed via setCancelable.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setTitle("Alert!");
        alert.setNeutralButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HomeActivity.this.finish();
            }
        });
        alert.setPositiveButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setMessage("Are you sure to go out");
        alert.show();
    }
    /**
     * Carries the parsed response from onTaskExecuting to onTaskFinish. Only the latest fetch
     * writes it.
     */
    private JSONObject objRes;
    private JSONArray objResArray;
    private String strRes;
    public void callAdmov(){
        // onTaskExecuting does the request and parsing and reports success as a Boolean, which
        // onTaskFinish receives as result.
        mAsyncTask = new CommonAsyncTask(HomeActivity.this, false, new CommonAsyncTask.asyncTaskListener() {
            @Override
            public Boolean onTaskExecuting() {
                try {
                    // The request is sent with no form fields.
                    ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    WebServiceClient mWebClient = new WebServiceClient(HomeActivity.this);
                    // Any failure, such as a network error or a body that is not valid JSON,
                    // throws and is caught below, giving false.
                    objRes = new JSONObject(mWebClient.sendDataToServer(Global.SERVER_URL + "check_admov.php", postParameters));
                    if (objRes == null) {
                        return false;
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }
            @Override
            public void onTaskFinish(Boolean result) {
                // On false the banner keeps its previous text.
                if(result){
                    try {
                        // A response without an "admov" key throws JSONException. It is logged and
                        // the text stays as it was.
                        Global.pAdmovText = objRes.getString("admov");
                        txtAdmov.setText(Global.pAdmovText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Outside the try and the success check, so every fetch schedules the next tick; a
                // failed one is retried one interval later. While running, this is the only place
                // that keeps the loop going.
                handler.postDelayed(runnable, nTimeInterval);
            }
        });
        // Starts the fetch. The reference stored above is what onDestroy cancels.
        mAsyncTask.execute();
    }
}
