package ocm.panorama.iptv.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * State shared by all screens. SplashActivity sets up the preferences, the database and the MAC;
 * ActiveActivity fills the category lists from the panel's answer.
 */
public class Global {
    /** The panel server; images and the update apk are served from the same root. */
    public static String SERVER_URL = "http://localhost:8088/";
    public static String SERVER_IMAGE_ROOT = SERVER_URL;

    public static SharedPreferences spGlobal;
    public static SharedPreferences.Editor edGlobal;
    public static DBManager g_dbManager;
    public static String mac = "";
    public static String pAdmovText = "";

    public static ArrayList<Category> g_allLives = new ArrayList<>();
    public static ArrayList<Category> g_allVods = new ArrayList<>();
    public static ArrayList<Category> g_allArabicSeries = new ArrayList<>();
    public static ArrayList<Category> g_allEnglishSeries = new ArrayList<>();

    public static int g_selectedLiveIdx, g_selectedLiveChannelIdx;
    public static int g_selectedVodIdx, g_selectedVodChannelIdx;
    public static int g_selectedArabicSerieIdx, g_selectedArabicSerieChannelIdx;
    public static int g_selectedEnglishSerieIdx, g_selectedEnglishSerieChannelIdx;

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
