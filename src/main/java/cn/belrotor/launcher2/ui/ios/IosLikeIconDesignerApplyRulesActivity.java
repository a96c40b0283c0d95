/*
 * Lists the scopes an icon design can apply to, marks the one passed in, and returns the tapped
 * one to the designer. The launch intent must carry an ApplyRules under apply_rules_value_key. The
 * result goes back on that same intent, and the choice is also stored in shared preferences.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;

import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class IosLikeIconDesignerApplyRulesActivity extends AbsSettingsActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Also serves as the result intent, so extras the designer sent are returned with the choice.
     */
    Intent launchIntent;

    @Override
    protected void initContent() {
        setTitle(R.string.icon_design_apply_rules);

        launchIntent = getIntent();

        SettingInfoLoader loader = SettingInfoLoader.getInstance(this, R.array.settings_begin,
                R.array.settings_end);
        IosLikeListContainer indicator = new IosLikeListContainer(this);
        List list = loader.getList(R.array.icon_design_apply_rules_list);
        // Throws when the extra is absent. Marking by ordinal relies on the list rows being in the
        // same order as the ApplyRules constants.
        int ordinal = ((ApplyRules) launchIntent
                .getSerializableExtra("apply_rules_value_key")).ordinal();
        markSelectedRule(list, ordinal);
        indicator.setItems(list);
        addView(indicator);
        indicator.getListView().setOnItemClickListener(this);
        
        // Set up front, so leaving with Back returns a cancelled result, which the designer
        // ignores.
        setResult(RESULT_CANCELED, launchIntent);
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        SettingItem item = (SettingItem) (adapterView.getItemAtPosition(position));
        
        // The scope is found by comparing the row title with the seven label strings; a title
        // matching none keeps APPLY_CURRENT.
        String entry = item.getTitle();
        
        ApplyRules entryValue = ApplyRules.APPLY_CURRENT;
        
        Intent resultIntent = launchIntent;
        resultIntent.putExtra("apply_rules_key", entry);

        if (getString(R.string.icon_design_apply_rules_1).equals(entry)) {
            entryValue = ApplyRules.APPLY_CURRENT;
        } else if (getString(R.string.icon_design_apply_rules_2).equals(entry)) {
            entryValue = ApplyRules.APPLY_ALL;
        } else if (getString(R.string.icon_design_apply_rules_3).equals(entry)) {
            entryValue = ApplyRules.APPLY_ALL_APP;
        } else if (getString(R.string.icon_design_apply_rules_4).equals(entry)) {
            entryValue = ApplyRules.APPLY_ALL_SHORTCUT;
        } else if (getString(R.string.icon_design_apply_rules_5).equals(entry)) {
            entryValue = ApplyRules.APPLY_CURRENT_PAGE;
        } else if (getString(R.string.icon_design_apply_rules_6).equals(entry)) {
            entryValue = ApplyRules.APPLY_ALL_SYSTEM_APP;
        } else if (getString(R.string.icon_design_apply_rules_7).equals(entry)) {
            entryValue = ApplyRules.APPLY_NON_SYSTEM_APP;
        } 
        
        resultIntent.putExtra("apply_rules_value_key", entryValue);
        setResult(RESULT_OK, resultIntent);

        // Remember the chosen apply rule
        SharedPreferences preferences = getSharedPreferences("home_settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = preferences.edit();
        final int value = entryValue.ordinal();
        edit.putInt("icon_design_apply_rules", value);
        edit.commit();
        
        finish();
    }
    
    /**
     * Sets value to "true" on the row whose position equals ordinal and "false" on every other
     * SettingInfo row. Rows of other types are skipped but still count toward the position.
     */
    private void markSelectedRule(List list, int ordinal) {
        final int len = list.size();
        for (int i = 0; i < len; i++) {
            SettingItem item = (SettingItem) list.get(i);
            if (item instanceof SettingInfo) {
                ((SettingInfo) item).value = i == ordinal ? "true" : "false";
            }
        }
    }
}
