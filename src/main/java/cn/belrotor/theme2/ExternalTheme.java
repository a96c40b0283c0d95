package cn.belrotor.theme2;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * A theme of icon version 1: its XML may ship as the asset "theme.xml" instead of a raw resource.
 */
public class ExternalTheme extends ThemeIconLoader {

    public ExternalTheme(IconThemeManager manager, Context context, String path) {
        super(manager, context, path, 1);
    }

    @Override
    protected InputStream openThemeXml(String entry) {
        InputStream in = super.openThemeXml(entry);
        if (in == null) {
            try {
                in = themeContext.getAssets().open("theme.xml");
            } catch (IOException e) {
                in = null;
            }
        }
        return in;
    }
}
