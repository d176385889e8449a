package ocm.panorama.iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import ocm.panorama.iptv.model.Category;
import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;
import panel.PanelServer;

/**
 * Runs the app from its start against the panel stand-in, kept in a copy of stubs/panel/files
 * that a test may change.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    protected File panelRoot;
    protected PanelServer panel;
    /** The launcher, already run: Global is set up and the activation screen is asked for. */
    protected SplashActivity splash;

    @Before
    public void startPanelAndApp() throws IOException {
        panelRoot = temp.newFolder("panel");
        for (File file : new File("stubs/panel/files").listFiles()) {
            Files.copy(file.toPath(), new File(panelRoot, file.getName()).toPath());
        }
        // A channel image that differs from the adapters' placeholder.
        Files.copy(new File("src/main/res/drawable/main_bg5.png").toPath(), new File(panelRoot, "poster.png").toPath());
        panel = new PanelServer(panelRoot);
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        activated();
    }

    @After
    public void stopPanel() {
        panel.stop();
        Glide.tearDown();
    }

    /** Home, opened behind the activation in place of the activation screen. */
    protected ActivityController<HomeActivity> openHome() {
        shadowOf(splash).clearNextStartedActivities();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Fills Global the way ActiveActivity does when the panel accepts a code. */
    private static void activated() {
        Global.pAdmovText = "Welcome";
        fill(Global.g_allLives, "live");
        fill(Global.g_allVods, "vod");
        fill(Global.g_allArabicSeries, "arabic");
        fill(Global.g_allEnglishSeries, "english");
    }

    private static void fill(List<Category> categories, String kind) {
        categories.clear();
        Category favourite = new Category();
        favourite.id = "-1";
        favourite.title = "FAVOURITE";
        favourite.image = "";
        categories.add(favourite);
        for (int c = 1; c <= 2; c++) {
            Category category = new Category();
            category.id = String.valueOf(c);
            category.title = kind + " " + c;
            category.image = "";
            for (int i = 1; i <= 3; i++) {
                Channel channel = new Channel();
                channel.id = kind + c + "." + i;
                channel.title = kind + " " + c + "." + i;
                channel.image = "poster.png";
                channel.url = "http://localhost:8088/" + kind + c + "." + i + ".m3u8";
                category.pChannels.add(channel);
            }
            categories.add(category);
        }
    }

    /** Runs the main looper, with time for background work, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Gives background work that has no visible end a moment to finish. */
    static void settle() {
        int[] rounds = {0};
        waitUntil(() -> ++rounds[0] > 20);
    }

    /** The activity that from started, built and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
