/*
 * Sets up the shared state in Global that later screens read: the preferences and one editor over
 * them, the favourites database and the device MAC. It then applies any saved language to the
 * app's resources and opens the activation screen. The order matters. spGlobal must exist before
 * the language is read from it, and the locale is changed before ActiveActivity starts, so that
 * screen loads its text in the chosen language.
 */
package ocm.panorama.iptv;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Locale;

import ocm.panorama.iptv.model.DBManager;
import ocm.panorama.iptv.model.Global;

/**
 * The launcher. Sets up what Global holds for the other screens, applies the language chosen on
 * the activation screen, then opens that screen.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.spGlobal = PreferenceManager.getDefaultSharedPreferences(this);
        // One editor is shared through Global, and other screens put and commit through it.
        Global.edGlobal = Global.spGlobal.edit();
        Global.g_dbManager = new DBManager(getApplicationContext());
        Global.mac = readMac();

        // A code from R.array.countrys_code, saved by ActiveActivity's language spinner.
        String language = Global.spGlobal.getString("language", "");
        // An empty value means no language was saved, so the device default stays.
        if (language.length() != 0) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Resources res = getApplicationContext().getResources();
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        startActivity(new Intent(this, ActiveActivity.class));
        // Finishing drops the splash from the back stack, so Back from the activation screen does
        // not return here.
        finish();
    }

    /** The wired interface's MAC, else the wireless one's, as AA:BB:CC:DD:EE:FF. */
    private static String readMac() {
        // eth0 is tried first. If it is absent, has no hardware address or throws, wlan0 is tried.
        // An empty string results when neither gives an address.
        for (String name : new String[]{"eth0", "wlan0"}) {
            try {
                NetworkInterface nif = NetworkInterface.getByName(name);
                byte[] address = nif == null ? null : nif.getHardwareAddress();
                if (address == null) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // Each byte becomes two upper-case hex digits, with a colon before all but the
                    // first, so six bytes give 17 characters.
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return mac.toString();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
