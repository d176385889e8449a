/*
 * Checks that DBManager keeps live, VOD, Arabic-series and English-series favourites as separate
 * lists, so one channel id can be in some lists and absent from others, and that entries survive
 * closing and reopening the database.
 */
package ocm.panorama.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.DBManager;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Test
    public void eachKindIsAddedListedCheckedAndRemovedOnItsOwnAndKeptAcrossARestart() {
        Context app = RuntimeEnvironment.getApplication();
        DBManager db = new DBManager(app);
        Channel live = new Channel();
        live.id = "7";
        live.title = "News";
        live.url = "http://localhost:8088/news.m3u8";
        live.image = "news.png";
        Channel movie = new Channel();
        movie.id = "7";
        movie.title = "Film";
        db.addFavourite(live);
        db.addFavouriteVOD(movie);
        db.addFavouriteArabicSeries(movie);
        // Closing this manager and opening a new one on the same context shows the entries were
        // written to the database, not only held in memory.
        db.closeDB();

        db = new DBManager(app);
        assertEquals(1, db.getFavouriteList().size());
        assertEquals("http://localhost:8088/news.m3u8", db.getFavouriteList().get(0).url);
        assertEquals("Film", db.getFavouriteListVOD().get(0).title);
        assertEquals("Film", db.getFavouriteListArabicSeries().get(0).title);
        assertEquals(0, db.getFavouriteListEnglishSeries().size());
        assertFalse(db.isFavouriteEnglishSeries(movie));
        // Removing an entry that was never added returns false, while the later removeFavouriteVOD
        // returns true because its entry existed.
        assertFalse(db.removeFavouriteEnglishSeries(movie));
        db.addFavouriteEnglishSeries(movie);
        assertTrue(db.isFavouriteEnglishSeries(movie));

        // The movie with id 7 is now in three lists; removing it from VOD must leave the other two
        // lists and the live favourite untouched.
        assertTrue(db.removeFavouriteVOD(movie));
        assertFalse(db.isFavouriteVOD(movie));
        assertTrue(db.isFavourite(live));
        assertTrue(db.isFavouriteArabicSeries(movie));
        assertTrue(db.isFavouriteEnglishSeries(movie));
    }
}
