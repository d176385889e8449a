package ocm.magic.iptv;

import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;

/**
 * Plays the movie chosen on home, with the Arabic series player's controls.
 */
public class VodPlayerActivity extends ArabicSeriesPlayerActivity {
    @Override
    protected Channel selectedItem() {
        return Global.g_allVods.get(Global.g_selectedVodIdx).pChannels.get(Global.g_selectedVodChannelIdx);
    }
}
