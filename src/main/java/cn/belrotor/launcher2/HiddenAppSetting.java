/*
 * Lists three settings from settingItems, each row bound to its title and description through
 * HiddenAppAdapter. Row 0 resets both locks, turns the garden_switch preference off, marks
 * ItemCache busy and closes the screen. Row 1 opens SettingsLockActivity for a result, and only an
 * OK result for that request turns garden_switch on. Row 2 has no click action here.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.belrotor.launcher2.itemcache.ItemCache;
import mobi.ralvoto.launcher7hdpro.R;

public class HiddenAppSetting extends ListActivity {
    /**
     * Row order matters: onListItemClick picks the action by row position.
     */
    static final int[][] settingItems = new int [][] {
        { R.string.hide_setting_clear, R.string.hide_setting_clear_des},
        { R.string.hide_setting_security, R.string.hide_setting_security_des },
        { R.string.hide_setting_friendly, R.string.hide_setting_friendly_des }
    };

    static final int[] emptyIds = new int[0];
    /**
     * The home_settings preferences, opened in onCreate and written by both the result and click
     * handlers.
     */
    private SharedPreferences prefs;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 81 is the request code of the lock settings screen
        // A cancelled lock set-up leaves the lock as it was.
        if(81 == requestCode && Activity.RESULT_OK == resultCode){
            prefs.edit().putBoolean("garden_switch", true).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs =  this.getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        setTitle(R.string.garden_list_title);
        // Each map holds the name and description strings under the keys that the adapter binds to
        // R.id.name and R.id.description.
        List<Map<String, String>> setList = new ArrayList<Map<String, String>>();

        for(int i=0, size = settingItems.length; i<size; ++i){
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", getString(settingItems[i][0]));
            map.put("description", getString(settingItems[i][1]));
            setList.add(map);
        }
        setListAdapter(new HiddenAppAdapter(this, this, setList, R.layout.hideapp_setting,
        new String[] {"name", "description"},
        new int[] { R.id.name,  R.id.description }, emptyIds, R.layout.cooperator));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position,
            long id) {
        // Taps past the table are ignored.
        if(position < settingItems.length){
            switch(position){
            case 0 :{
                        // Clearing resets both garden locks, turns the switch off and marks the
                        // hidden items for the Launcher to bring back before closing.
                        Launcher.sLockManager.resetLock(0);
                        Launcher.sLockManager.resetLock(1);
                        prefs.edit().putBoolean("garden_switch", false).commit();
                        ItemCache.getInstance( null ).setBusy(true);
                        finish();
                    }
               break;
            case 1 :{
                        Intent intent = new Intent();
                        intent.setClass( this, SettingsLockActivity.class );
                        startActivityForResult(intent, 81);
                    }
                break;
                
                default:
                    break;
            }
        }
    }
}
