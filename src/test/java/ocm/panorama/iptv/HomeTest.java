/*
 * Drives HomeActivity: each test seeds state through Global's preferences or database, opens the
 * home screen, clicks tab buttons by id and checks what they show or start. The ticker text comes
 * from admov.txt, which tests rewrite under panelRoot before advancing the main looper's clock so
 * that the periodic fetch runs. Launchable apps are faked through Robolectric's package manager
 * shadow.
 */
package ocm.panorama.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;

public class HomeTest extends AppFixture {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    private void open() {
        controller = openHome();
        home = controller.get();
    }

    /**
     * The click can post work to the main looper, so the looper is idled before the caller reads
     * the tab's views.
     */
    private void tab(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String ticker() {
        return ((TextView) home.findViewById(R.id.txtAdmov)).getText().toString();
    }

    private void writePanel(String file, String text) throws IOException {
        Files.write(new File(panelRoot, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Installs an app with a launcher entry. */
    private ComponentName install(String packageName) {
        // The activity name is the package plus ".Main", and its label is the package name, which
        // is what the apps test matches item text against.
        ComponentName app = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(splash.getPackageManager());
        packages.addActivityIfNotPresent(app).nonLocalizedLabel = packageName;
        // An activity with the MAIN action and the LAUNCHER category counts as launchable.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(app, launcher);
        return app;
    }

    @Test
    public void homeShowsEightTabsWithLiveCheckedTheBackgroundAndTheTicker() {
        // commit writes synchronously, so the background choice is stored before open() creates
        // the activity.
        Global.edGlobal.putString("mainbg", "main_bg3").commit();
        // This channel is made the only favourite, so the live tab, checked at start, is expected
        // to list exactly this one channel.
        Channel favourite = Global.g_allLives.get(1).pChannels.get(1);
        Global.g_dbManager.addFavourite(favourite);
        open();
        assertEquals(8, ((RadioGroup) home.findViewById(R.id.tabbar)).getChildCount());
        assertTrue(((RadioButton) home.findViewById(10)).isChecked());
        ListView channels = home.findViewById(R.id.channel_list);
        assertEquals(1, channels.getAdapter().getCount());
        assertEquals(favourite.title, ((Channel) channels.getAdapter().getItem(0)).title);
        assertEquals(R.drawable.main_bg3, shadowOf(home.findViewById(R.id.gudie_bg).getBackground()).getCreatedFromResId());
        assertEquals("Welcome", ticker());
    }

    @Test
    public void theTickerFollowsThePanelEvery30sKeepsItsTextOnFailureRestsWhilePausedAndEndsOnLeaving() throws IOException {
        open();
        // The file changes only after the screen is open, so "First news" can come only from a
        // fetch made after 30 simulated seconds; waitUntil covers the network answer arriving
        // outside the looper's clock.
        writePanel("admov.txt", "First news");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> ticker().equals("First news"));

        // With the panel stopped the next fetch fails, and the ticker must keep its last text
        // rather than clear it.
        panel.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals("First news", ticker());

        panel = new panel.PanelServer(panelRoot);
        writePanel("admov.txt", "Second news");
        // While paused, 30 seconds pass with new text waiting, yet the ticker must not change; the
        // new text appears only after resume.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals("First news", ticker());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> ticker().equals("Second news"));

        // Leaving ends the loop, even while a fetch is under way; a posted runnable has what 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        controller.pause().stop().destroy();
        settle();
        // After destroy no message with what 0 may remain queued, so the loop cannot fire on a
        // destroyed activity.
        assertFalse(home.handler.hasMessages(0));
    }

    @Test
    public void appsListsTheLaunchableAppsAndLaunchesTheOneClicked() {
        ComponentName game = install("com.example.game");
        open();
        // The entry is found by matching each item's text to the package name; position stays -1
        // when nothing matches.
        tab(13);
        ListView apps = home.findViewById(R.id.app_list);
        int position = -1;
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            if (apps.getAdapter().getItem(i).toString().equals("com.example.game")) {
                position = i;
            }
        }
        apps.performItemClick(null, position, 0);
        assertEquals(game, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void youtubeOpensTheAppOnlyWhereItIsInstalled() {
        open();
        tab(14);
        // Before the package is installed this tab starts nothing; after install the same click
        // starts its launcher activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        ComponentName youtube = install("com.google.android.youtube");
        tab(14);
        assertEquals(youtube, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void updateRestartsFromTheSplashScreen() {
        open();
        tab(15);
        assertTrue(home.isFinishing());
        follow(home, SplashActivity.class);
    }

    @Test
    public void aChosenBackgroundShowsAtOnceAndAfterARestart() {
        open();
        tab(12);
        AdapterView<?> backgrounds = home.findViewById(R.id.bg_grid);
        // 28 backgrounds are offered; positions count from 0 and names from 1, so clicking
        // position 4 stores "main_bg5".
        assertEquals(28, backgrounds.getAdapter().getCount());
        backgrounds.performItemClick(null, 4, 4);
        assertEquals("main_bg5", Global.spGlobal.getString("mainbg", ""));
        assertEquals(R.drawable.main_bg5, shadowOf(home.findViewById(R.id.gudie_bg).getBackground()).getCreatedFromResId());

        // A fresh launch from the splash screen reaches ActiveActivity, whose background must come
        // from the saved preference.
        ActiveActivity active = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), ActiveActivity.class);
        assertEquals(R.drawable.main_bg5, shadowOf(active.findViewById(R.id.mainbg).getBackground()).getCreatedFromResId());
    }

    @Test
    public void backAsksBeforeLeaving() {
        open();
        home.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure to go out", shadowOf(ask).getMessage().toString());
        // The positive button only dismisses the dialog and keeps home running; the neutral button
        // is the one that finishes it.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
