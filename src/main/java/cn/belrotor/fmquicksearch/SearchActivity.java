package cn.belrotor.fmquicksearch;

import android.app.Activity;
import android.os.Bundle;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * The quick search screen: the search view over the wallpaper, its query field focused so the
 * input method shows. Back closes it and the desktop is seen again.
 */
public class SearchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_search_view);
        findViewById(R.id.e_query_text).requestFocus();
    }
}
