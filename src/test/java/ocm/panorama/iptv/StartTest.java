package ocm.panorama.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ocm.panorama.iptv.model.Global;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashSetsUpGlobalAppliesTheLanguageAndOpensActivation() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("language", "ar").putInt("language_pos", 1).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActiveActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNotNull(Global.g_dbManager);
        assertEquals("ar", Global.spGlobal.getString("language", ""));
        ActiveActivity active = Robolectric.buildActivity(ActiveActivity.class, next).setup().get();
        assertEquals("مرحبا، الرجاء إدخال رمز التفعيل",
                ((TextView) active.findViewById(R.id.tv_activate)).getText().toString());
    }

    @Test
    public void theUpgradeReceiverIsRegisteredForTheAppsOwnUpgrade() {
        Context app = RuntimeEnvironment.getApplication();
        Intent upgraded = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(upgraded, 0);
        assertEquals(1, receivers.size());
        assertEquals(OnUpgradeReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new OnUpgradeReceiver().onReceive(app, upgraded);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
