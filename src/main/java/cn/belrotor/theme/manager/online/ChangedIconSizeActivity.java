/*
 * Re-applies the saved theme each time this screen comes to the foreground, after the same size,
 * density and ThemeStatus setup that AppListActivity performs. The theme package comes from the
 * settings preferences or, failing that, the base theme id, and the static sizeChanged flag is
 * raised before applying.
 */
package cn.belrotor.theme.manager.online;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import cn.belrotor.lib.IconSizes;
import cn.belrotor.theme.manager.Layouts;
import cn.belrotor.theme2.ThemeScanner;

public class ChangedIconSizeActivity extends Activity {
    /**
     * Raised by applyCurrentTheme and not reset in this class.
     */
    public static boolean sizeChanged = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Layouts.changedIconSizeLayout);
        IconSizes.initSizes(this);
        ScreenDensity.init();
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            String pkgName = extra.getString("pkg");
            String className = extra.getString("cls");
            String defaultTheme = extra.getString("default_theme");
            PendingIntent pendingIntent = null;
            try {
                pendingIntent = extra.getParcelable("pending_intent");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ThemeStatus.initTheme(pkgName, className, defaultTheme,
                    pendingIntent);
        }
    }

    public void applyCurrentTheme() {
        SharedPreferences sharePferences = getSharedPreferences("settings",
                Context.MODE_PRIVATE);
        String pkg = sharePferences.getString("current_theme", "");
        // A missing or empty current_theme falls back to ThemeScanner's base theme id.
        if (pkg == null || pkg.equals("")) {
            pkg = ThemeScanner.getBaseThemeId(ChangedIconSizeActivity.this);
        }
        sizeChanged = true;
        applyThemeResult(ChangedIconSizeActivity.this, pkg, 0);
    }

    public void applyThemeResult(Context context, String pkg, int makerId) {
        ThemeApplier.apply(context, pkg, makerId, null);
        // Records RESULT_OK without calling finish.
        this.setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen applies the theme again.
        applyCurrentTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
