package cn.belrotor.theme2;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One installed theme as the theme manager lists it: its id ("package" or "package/entry"),
 * titles, preview and preview pages.
 */
public class ThemeInfo {
    public String packagePattern;
    public String defaultTitle;
    public String author;
    public String packageName;
    public String path;
    public Bitmap preview;
    public ArrayList bitmaps = new ArrayList();
    public int iconCount;

    public void recycleAll() {
        if (preview != null) {
            preview.recycle();
            preview = null;
        }
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap b = (Bitmap) bitmaps.get(i);
            if (b != null) {
                b.recycle();
            }
        }
        bitmaps.clear();
    }
}
