/*
 * Covers the VOD grid, the two series grids and the player each one opens. A test opens a tab,
 * checks a category, waits until the grid has a child per item, then long-presses to toggle the
 * favourite marker or clicks to start a player. The player's VideoView shadow is given a duration
 * and a prepared callback; then seek keys, taps and the remote's OK key drive the PopupWindow
 * controller held in the player's "control" field.
 */
package ocm.panorama.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import ocm.magic.iptv.ArabicSeriesPlayerActivity;
import ocm.magic.iptv.EnglishSeriesPlayerActivity;
import ocm.magic.iptv.VodPlayerActivity;
import ocm.panorama.iptv.model.Global;

/** The VOD and the two series tabs, and their player with the seek and pause controller. */
public class MoviesTest extends AppFixture {
    private HomeActivity home;
    private GridView grid;

    @Before
    public void showHome() {
        home = openHome().get();
    }

    /** Opens a tab and checks the category at index, returning its grid once laid out. */
    private void open(int tab, int category) {
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RadioGroup categories = home.findViewById(R.id.movie_package_content);
        assertEquals("FAVOURITE", ((RadioButton) categories.getChildAt(0)).getText().toString());
        ((RadioButton) categories.getChildAt(category)).setChecked(true);
        grid = home.findViewById(R.id.movie_list);
        // One child view per adapter item lets marked() and the poster check use getChildAt with
        // the item's position.
        waitUntil(() -> grid.getChildCount() == grid.getAdapter().getCount());
    }

    private void longPress(int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        // The marker changes on a later layout pass, so the wait ends only once no layout is
        // pending.
        waitUntil(() -> !grid.isLayoutRequested());
    }

    private boolean marked(int position) {
        return grid.getChildAt(position).findViewById(R.id.fav).getVisibility() == View.VISIBLE;
    }

    private <T extends Activity> T play(int position, Class<T> player) {
        grid.performItemClick(null, position, position);
        T activity = follow(home, player);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.live_player));
        // The device's decoder, as the host has none: a two-minute video is ready.
        video.setDuration(120000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        return activity;
    }

    private static String playing(Activity player) {
        return shadowOf((VideoView) player.findViewById(R.id.live_player)).getVideoURIString();
    }

    private static int position(Activity player) {
        return ((VideoView) player.findViewById(R.id.live_player)).getCurrentPosition();
    }

    private static PopupWindow controller(Activity player) {
        return ReflectionHelpers.getField(player, "control");
    }

    /** A seek key: the first shows the controller, the next ones reach its play button. */
    private static void seek(Activity player, int keyCode) {
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
        // Once the controller shows, keys go to its play button instead of the activity; idling
        // lets the seek and its redraw run.
        if (controller(player).isShowing()) {
            controller(player).getContentView().findViewById(R.id.playbut).dispatchKeyEvent(up);
        } else {
            player.onKeyUp(keyCode, up);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vodShowsImagesAndMarksTogglesAFavouriteAndPlaysWithSeekAndPause() {
        open(11, 1);
        ImageView poster = grid.getChildAt(0).findViewById(R.id.channel_icon);
        // Posters load asynchronously, and the loading image stays until one arrives, so the test
        // waits for any other resource.
        waitUntil(() -> shadowOf(poster.getDrawable()).getCreatedFromResId() != R.drawable.channel_laoding);
        assertFalse(marked(0));
        longPress(0);
        assertTrue(marked(0));
        longPress(0);
        assertFalse(marked(0));

        VodPlayerActivity player = play(2, VodPlayerActivity.class);
        assertEquals(Global.g_allVods.get(1).pChannels.get(2).url, playing(player));
        View controls = controller(player).getContentView();
        assertEquals("00:02:00", ((TextView) controls.findViewById(R.id.total_time)).getText().toString());
        // The first RIGHT only shows the controller; each later press moves 5000 ms, so two more
        // give 10000, and LEFT brings it back to 5000.
        seek(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(controller(player).isShowing());
        seek(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        seek(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(10000, position(player));
        seek(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(5000, position(player));

        View playButton = controls.findViewById(R.id.playbut);
        // The play button toggles: the first click pauses and shows the media_play image, the
        // second resumes playback.
        playButton.performClick();
        assertFalse(((VideoView) player.findViewById(R.id.live_player)).isPlaying());
        assertEquals(R.drawable.media_play, shadowOf(playButton.getBackground()).getCreatedFromResId());
        playButton.performClick();
        assertTrue(((VideoView) player.findViewById(R.id.live_player)).isPlaying());
    }

    @Test
    public void arabicSeriesControllerShowsOnATapHidesAfter10sAndTheEpisodeEndClosesIt() {
        open(16, 2);
        longPress(1);
        assertTrue(marked(1));
        ArabicSeriesPlayerActivity player = play(1, ArabicSeriesPlayerActivity.class);
        assertEquals(Global.g_allArabicSeries.get(2).pChannels.get(1).url, playing(player));

        // A down and an up 50 ms apart at one point make a tap; the controller must then hide
        // after ten simulated seconds.
        long now = SystemClock.uptimeMillis();
        player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 300, 0));
        player.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 500, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller(player).isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(controller(player).isShowing());

        // Calling the completion listener by hand marks the end of the episode, after which the
        // player must be finishing.
        shadowOf((VideoView) player.findViewById(R.id.live_player)).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(player.isFinishing());
    }

    @Test
    public void englishSeriesPlaysTheEnglishEpisodeAndSeeksWithinItsLength() {
        open(17, 1);
        EnglishSeriesPlayerActivity player = play(0, EnglishSeriesPlayerActivity.class);
        assertEquals(Global.g_allEnglishSeries.get(1).pChannels.get(0).url, playing(player));
        // Seeks stay within the video: the first LEFT shows the controller, the second would reach
        // -5000 and stays at 0; then 25 RIGHT presses add up to 125000, held at the 120000 length.
        seek(player, KeyEvent.KEYCODE_DPAD_LEFT);
        seek(player, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, position(player));
        for (int i = 0; i < 25; i++) {
            seek(player, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(120000, position(player));
    }

    @Test
    public void okFromTheRemoteShowsTheHiddenController() {
        open(11, 2);
        VodPlayerActivity player = play(0, VodPlayerActivity.class);
        assertFalse(controller(player).isShowing());
        // Both events go through dispatchKeyEvent, the path a remote's OK takes, rather than
        // calling onKeyUp directly.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller(player).isShowing());
    }

    @Test
    public void removingAFavouriteInsideFavouriteLeavesTheOthersPlayable() {
        open(16, 1);
        // Two favourites are added, then the FAVOURITE button is checked and the grid is expected
        // to hold two items; removing the first shifts the other to position 0, which must still
        // play its own episode, channel 1 of category 1.
        longPress(0);
        longPress(1);
        ((RadioButton) home.findViewById(64)).setChecked(true);
        waitUntil(() -> grid.getChildCount() == 2);
        longPress(0);
        assertEquals(Global.g_allArabicSeries.get(1).pChannels.get(1).url, playing(play(0, ArabicSeriesPlayerActivity.class)));
    }
}
