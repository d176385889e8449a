/*
 * Tests the live tab and LivePlayerActivity: category radio buttons filter the channel list, long
 * presses toggle favourites in Global's database, and clicking a channel starts the player, whose
 * URI is read from the VideoView shadow. Keys go straight to onKeyUp, and the channel popup is
 * reached through the player's private popupWindow field.
 */
package ocm.panorama.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;

public class LiveTest extends AppFixture {
    private HomeActivity home;
    private ListView channels;

    @Before
    public void showHome() {
        home = openHome().get();
        channels = home.findViewById(R.id.channel_list);
    }

    /**
     * Category buttons have ids counted from 64, so index 0 is the FAVOURITE button and index n
     * selects Global.g_allLives.get(n).
     */
    private void category(int index) {
        ((RadioButton) home.findViewById(64 + index)).setChecked(true);
    }

    private void longPress(int position) {
        // The listener is called directly with no view and the position also passed as the id.
        channels.getOnItemLongClickListener().onItemLongClick(channels, null, position, position);
    }

    private Channel live(int category, int channel) {
        return Global.g_allLives.get(category).pChannels.get(channel);
    }

    private PopupWindow popup(LivePlayerActivity player) {
        return ReflectionHelpers.getField(player, "popupWindow");
    }

    private String playing(LivePlayerActivity player) {
        return shadowOf((VideoView) player.findViewById(R.id.live_player)).getVideoURIString();
    }

    private LivePlayerActivity play(int position) {
        channels.performItemClick(null, position, position);
        return follow(home, LivePlayerActivity.class);
    }

    private void key(LivePlayerActivity player, int keyCode) {
        player.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void liveListsCategoriesTogglesFavouritesAndPlaysWithAPopupAndChannelKeys() {
        RadioGroup categories = home.findViewById(R.id.movie_package_content);
        assertEquals("FAVOURITE", ((RadioButton) categories.getChildAt(0)).getText().toString());
        assertEquals(3, categories.getChildCount());
        category(1);
        assertEquals(3, channels.getAdapter().getCount());
        longPress(1);
        assertTrue(Global.g_dbManager.isFavourite(live(1, 1)));
        longPress(1);
        assertFalse(Global.g_dbManager.isFavourite(live(1, 1)));

        LivePlayerActivity player = play(2);
        assertEquals(live(1, 2).url, playing(player));
        // UP moves to the next channel with wraparound: from index 2 of three, (2 + 1) mod 3 gives
        // 0, and DOWN goes from 0 back to 2.
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(live(1, 0).url, playing(player));
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(live(1, 2).url, playing(player));

        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        PopupWindow popup = popup(player);
        assertTrue(popup.isShowing());
        RadioGroup popupCategories = popup.getContentView().findViewById(R.id.pac_content);
        ListView popupChannels = popup.getContentView().findViewById(R.id.chn_list);
        assertEquals(3, popupCategories.getChildCount());
        ((RadioButton) popupCategories.getChildAt(2)).setChecked(true);
        assertEquals(3, popupChannels.getAdapter().getCount());
        popupChannels.performItemClick(null, 1, 1);
        assertEquals(live(2, 1).url, playing(player));
        assertFalse(popup.isShowing());

        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        // With the popup open, the first BACK closes only the popup; a second BACK finishes the
        // player.
        key(player, KeyEvent.KEYCODE_BACK);
        assertFalse(popup.isShowing());
        assertFalse(player.isFinishing());
        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
    }

    @Test
    public void closingThePopupAfterBrowsingKeepsTheChannelKeysOnThePlayingCategory() {
        category(1);
        LivePlayerActivity player = play(0);
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        RadioGroup popupCategories = popup(player).getContentView().findViewById(R.id.pac_content);
        ((RadioButton) popupCategories.getChildAt(2)).setChecked(true);
        // The popup showed category 2 but was closed without a choice, so UP still moves within
        // category 1, from index 0 to 1.
        key(player, KeyEvent.KEYCODE_BACK);
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(live(1, 1).url, playing(player));
    }

    @Test
    public void aFavouritePlaysFromTheFavouriteCategory() {
        category(2);
        // Channel 2 of category 2 becomes the only favourite, so position 0 of the FAVOURITE list
        // must play its URL.
        longPress(2);
        category(0);
        assertEquals(1, channels.getAdapter().getCount());
        assertEquals(live(2, 2).url, playing(play(0)));
    }
}
