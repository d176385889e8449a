package ocm.magic.iptv;

import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;

/**
 * Plays the English series episode chosen on home, with the Arabic series player's controls.
 */
public class EnglishSeriesPlayerActivity extends ArabicSeriesPlayerActivity {
    @Override
    protected Channel selectedItem() {
        return Global.g_allEnglishSeries.get(Global.g_selectedEnglishSerieIdx).pChannels.get(Global.g_selectedEnglishSerieChannelIdx);
    }
}
