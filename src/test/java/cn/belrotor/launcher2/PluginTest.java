/*
 * Tests how the launcher follows plugins through broadcasts and preferences. The first test
 * enables the notification plugin's page toggle, binds a Mail shortcut, checks the launcher asks
 * for its unread count with ACTION_UNREAD, then sends ACTION_UNREAD_CHANGED counts and checks the
 * shortcut's item flags and the red badge pixels, and that after the plugin package is removed the
 * counts are cleared and later ones ignored. The second installs a weather plugin package with a
 * widget provider and checks that flipping its plugin_page_enable_ toggle adds and then removes a
 * widget page bound to that provider.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginTest {

    /**
     * Sends the count for the flattened component name, then idles the main looper so the
     * launcher's receiver has run before the caller checks.
     */
    private static void count(Context app, ComponentName component, int count) {
        app.sendBroadcast(new Intent(PluginMessenger.ACTION_UNREAD_CHANGED)
                .putExtra("component", component.flattenToString()).putExtra("count", count));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The pixels of the view in the badge's red. */
    private static int badgePixels(View view) {
        // Measures and lays out the view at exactly 160 by 160 px, draws it into an ARGB_8888
        // bitmap and counts exact 0xFFFE0000 pixels; 0 means no badge was drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 160, 160);
        Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                n += bitmap.getPixel(x, y) == 0xFFFE0000 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void theUnreadPluginsCountShowsOnTheIconAndClearsAtZero() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The toggle key is "plugin_page_enable_" plus the plugin package; it is set before the
        // launcher starts.
        app.getSharedPreferences("plugin_toggle", Context.MODE_PRIVATE).edit()
                .putBoolean("plugin_page_enable_mobi.ralvoto.launchercommon.plugin.plugin.notification", true).commit();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Inbox");
        // The shortcut is made by hand rather than loaded, so its title and screen are set here
        // before binding.
        ShortcutInfo icon = new ShortcutInfo(new Intent(Intent.ACTION_MAIN).setComponent(mail));
        icon.setTitle("Mail");
        icon.setScreen(0);
        for (int i = 0; i < 50; i++) {
            // The loader binds the stored desktop first.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Binding the shortcut makes the launcher broadcast ACTION_UNREAD for its component, which
        // the next lines read as the last recorded broadcast.
        launcher.bindShortcut(icon);

        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(PluginMessenger.ACTION_UNREAD, asked.getAction());
        assertEquals(mail.flattenToString(), asked.getStringExtra("component"));

        // The item flags hold the count itself: 120 reads back as 120, and the badge shows on the
        // shortcut's first view.
        count(app, mail, 120);
        assertEquals(120, icon.getItemFlags());
        BubbleTextView view = (BubbleTextView) icon.getViews().get(0);
        assertTrue(badgePixels(view) > 0);
        // A count of 0 clears the flags and the badge.
        count(app, mail, 0);
        assertEquals(0, icon.getItemFlags());
        assertEquals(0, badgePixels(view));

        // The unread plugin removed: its counts leave the icons.
        count(app, mail, 5);
        // The removal broadcast carries the plugin package in a package: URI; after it, the count
        // of 5 is cleared and a later count of 7 is not applied.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:mobi.ralvoto.launchercommon.plugin.plugin.notification")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, icon.getItemFlags());
        count(app, mail, 7);
        assertEquals(0, icon.getItemFlags());
    }

    @Test
    public void switchingAPluginPageOnAndOffAddsAndRemovesItsPage() {
        Context app = RuntimeEnvironment.getApplication();
        // widget_layer_mode is set to 0 before the launcher starts and removed at the end of the
        // test.
        SettingsHelper.getInstance(app).getPreferences().edit().putInt("widget_layer_mode", 0).commit();
        String plugin = "mobi.ralvoto.launcher.plugin.weather";
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = plugin;
        receiver.name = plugin + ".WeatherWidget";
        PackageInfo info = new PackageInfo();
        info.packageName = plugin;
        info.receivers = new ActivityInfo[] { receiver };
        // The package declares one receiver, which is also registered as a widget provider;
        // allowing binds lets the launcher bind the widget without a permission prompt.
        shadowOf(app.getPackageManager()).installPackage(info);
        AppWidgetProviderInfo provider = new AppWidgetProviderInfo();
        provider.provider = new ComponentName(plugin, receiver.name);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(provider);
        shadowOf(AppWidgetManager.getInstance(app)).setAllowedToBindAppWidgets(true);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        WidgetGroupContainer pages = (WidgetGroupContainer) launcher.getWorkspace().getWidgetContainer();
        // Page count before the toggle, the baseline for both checks.
        int before = pages.getPageCount();

        SharedPreferences toggles = app.getSharedPreferences("plugin_toggle", Context.MODE_PRIVATE);
        // The committed change reaches the launcher, and the idle runs what it posted; the page
        // count must grow by one.
        toggles.edit().putBoolean("plugin_page_enable_" + plugin, true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, pages.getPageCount());
        // The new page sits at index `before`, after the existing ones; its first child must be a
        // host view whose widget id maps back to the weather provider.
        AppWidgetHostView page = (AppWidgetHostView) ((ViewGroup) pages.getPageAt(before)).getChildAt(0);
        assertEquals(provider.provider, AppWidgetManager.getInstance(app).getAppWidgetInfo(page.getAppWidgetId()).provider);

        // Switching the toggle off removes the page again.
        toggles.edit().putBoolean("plugin_page_enable_" + plugin, false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, pages.getPageCount());
        // The settings file outlives the test.
        SettingsHelper.getInstance(app).getPreferences().edit().remove("widget_layer_mode").commit();
    }
}
