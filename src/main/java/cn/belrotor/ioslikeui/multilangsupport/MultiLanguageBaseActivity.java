package cn.belrotor.ioslikeui.multilangsupport;

import android.app.Activity;
import android.content.res.Resources;

import mobi.ralvoto.language.LanguageManager;

/**
 * Activity whose texts come from an installed language pack when one matches the current locale
 * (see LanguageManager); otherwise from the app's own resources.
 */
public abstract class MultiLanguageBaseActivity extends Activity {
    private Resources languageResources;
    private boolean languageChecked;

    @Override
    public Resources getResources() {
        Resources own = super.getResources();
        if (!languageChecked && getBaseContext() != null) {
            languageChecked = true;
            languageResources = LanguageManager.getInstance().loadResources(
                    own.getConfiguration().locale, getPackageManager(), own);
        }
        return languageResources != null ? languageResources : own;
    }

    /**
     * True when a language pack supplies this activity's texts.
     */
    public boolean isCustomLanguageEnabled() {
        getResources();
        return languageResources != null;
    }
}
