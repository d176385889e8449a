/*
 * Robolectric tests of the activation screen, which is opened from the launcher that AppFixture
 * has already run, against the PanelServer serving panelRoot. Each test drives the screen by
 * clicking its buttons and reads the status line R.id.tv_activate. Answers from the panel arrive
 * through background work, so those checks use waitUntil, which runs the main looper until the
 * expected text appears. The cases are a refused code, an empty code, an offline start and its
 * recovery, reset, the update check, the system settings button and a language switch.
 */
package ocm.panorama.iptv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import ocm.panorama.iptv.model.Global;

public class ActivationTest extends AppFixture {
    private ActiveActivity active;

    private void open() {
        // follow checks that the launcher asked for ActiveActivity and builds it from that intent.
        // getNextStartedActivity removes the intent, so each test opens the screen once.
        active = follow(splash, ActiveActivity.class);
    }

    private String status() {
        return ((TextView) active.findViewById(R.id.tv_activate)).getText().toString();
    }

    private void click(int id) {
        active.findViewById(id).performClick();
    }

    @Test
    public void anEnteredCodeIsRefusedByThePanelAndCanBeEnteredAgain() {
        open();
        EditText code = active.findViewById(R.id.edt_input_code);
        code.setText("123456");
        click(R.id.activate_enter);
        // The status changes to activating on the click itself, before the panel answers, so this
        // is checked without waiting.
        assertEquals(active.getString(R.string.activating), status());
        waitUntil(() -> status().equals(active.getString(R.string.activate_invalid)));
        // After the refusal, the code field and both buttons must be offered again so another code
        // can be entered.
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(View.VISIBLE, active.findViewById(R.id.activate_enter).getVisibility());
        assertEquals(View.VISIBLE, active.findViewById(R.id.activate_reset).getVisibility());
    }

    @Test
    public void anEmptyCodeAsksForOne() {
        open();
        click(R.id.activate_enter);
        assertEquals(active.getString(R.string.activate_code_empty), status());
    }

    @Test
    public void offlineItSaysSoAndActivatesOnceTheNetworkIsBack() {
        ConnectivityManager manager = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // The current NetworkInfo is saved first so it can be put back. With none active,
        // isConnected reports false when the screen opens.
        shadowOf(manager).setActiveNetworkInfo(null);
        open();
        assertEquals("You are not connected to internet !", status());

        shadowOf(manager).setActiveNetworkInfo(network);
        waitUntil(() -> {
            // Each round also moves the main looper clock on by 100 ms, so delayed work the screen
            // posted comes due. The wait ends on activate_invalid, which shows that the code was
            // sent once the network returned.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return status().equals(active.getString(R.string.activate_invalid));
        });
    }

    @Test
    public void resetClearsTheCode() {
        open();
        EditText code = active.findViewById(R.id.edt_input_code);
        code.setText("123456");
        click(R.id.activate_reset);
        // Reset works without background work, so the status and the empty field are checked at
        // once.
        assertEquals(active.getString(R.string.welcome), status());
        assertEquals("", code.getText().toString());
    }

    @Test
    public void updateComparesTheVersionDownloadsANewApkAndNeedsThePanel() throws IOException {
        open();
        click(R.id.update_check);
        waitUntil(() -> status().equals("There is no new version"));

        // Writing version 2.0 and apk new.apk makes the next check find a newer version and
        // download new.apk.
        Files.write(new File(panelRoot, "update.properties").toPath(), "version=2.0\napk=new.apk\n".getBytes(StandardCharsets.UTF_8));
        byte[] apk = "a newer apk".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(panelRoot, "new.apk").toPath(), apk);
        click(R.id.update_check);
        waitUntil(() -> shadowOf(active).peekNextStartedActivity() != null);
        Intent install = shadowOf(active).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must hold the served bytes and sit directly in the app's files
        // directory. The install intent's data path points to it.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals(active.getFilesDir(), new File(install.getData().getPath()).getParentFile());

        // With the panel stopped, the check cannot connect and the screen reports not_online. A
        // new PanelServer is then started so that stopPanel in AppFixture has a running one to
        // stop.
        panel.stop();
        click(R.id.update_check);
        waitUntil(() -> status().equals(active.getString(R.string.not_online)));
        panel = new panel.PanelServer(panelRoot);
    }

    @Test
    public void settingsOpensTheSystemSettings() {
        open();
        click(R.id.settings_btn);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(active).getNextStartedActivity().getAction());
    }

    @Test
    public void choosingALanguageSavesItAndRestartsInIt() {
        open();
        ((Spinner) active.findViewById(R.id.spn_country)).setSelection(1);
        // Idling lets the spinner's selection listener run. Position 1 saves the code ar and
        // finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ar", Global.spGlobal.getString("language", ""));
        assertTrue(active.isFinishing());
        // The restart passes through SplashActivity, which applies the saved language before
        // opening ActiveActivity again, so the welcome text comes from the Arabic resources.
        active = follow(follow(active, SplashActivity.class), ActiveActivity.class);
        assertEquals("مرحبا، الرجاء إدخال رمز التفعيل", status());
    }
}
