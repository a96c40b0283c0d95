package cn.belrotor.launcher2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import app.license.ThemeCheckTask;
import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Runs the main looper until the checker's answer has shown the toast, for up to 10 s. */
    private static boolean awaitToast(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !ShadowToast.showedToast(text); i++) {
            Thread.sleep(50);
            ShadowLooper.shadowMainLooper().idle();
        }
        return ShadowToast.showedToast(text);
    }

    @Test
    public void theCheckAfterStartIsRefusedAndStaysUndone() throws Exception {
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        StandInServer server = new StandInServer(0, data.getRoot()).start();
        app.getSharedPreferences("server", Context.MODE_PRIVATE).edit().putString("base_url", server.baseUrl()).commit();

        // The start posted the check 10 s ahead; the stand-in server refuses it.
        ShadowLooper.shadowMainLooper().idleFor(10, TimeUnit.SECONDS);
        assertTrue(awaitToast(app.getString(R.string.fifth_options_message)));
        assertFalse(ThemeCheckTask.isChecked(app));

        // With no server to answer, the check fails and stays undone too.
        server.stop();
        ShadowToast.reset();
        app.initLicense();
        assertTrue(awaitToast(app.getString(R.string.fourth_options_message)));
        assertFalse(ThemeCheckTask.isChecked(app));
    }
}
