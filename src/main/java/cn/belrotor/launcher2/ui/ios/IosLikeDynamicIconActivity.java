/*
 * Lets the user choose a dynamic icon type and returns the choice to the caller. List entries are
 * matched to keys 0 to 2 by comparing each entry's displayed title with the label strings in
 * valueLabels. Entries whose provider is not active are removed, and the entry for the incoming
 * "dynamic_icon_value_key" is checked. A tap puts the tapped title and its key into the launching
 * intent and returns it with RESULT_OK.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.DynamicIconFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import mobi.ralvoto.launcher7hdpro.R;

public class IosLikeDynamicIconActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
	/**
	 * Maps key 0, 1 or 2 to a string resource id; the key is what the caller receives as
	 * "dynamic_icon_value_key".
	 */
	private static final HashMap valueLabels;
	static {
		valueLabels = new HashMap();
		valueLabels.put(0, R.string.icon_design_dynamic_icon_none);
		valueLabels.put(1, R.string.icon_design_dynamic_icon_calendar);
		valueLabels.put(2, R.string.icon_design_dynamic_icon_clock);
	}
	Intent intent;
	
	/**
	 * Marks the row whose title is the label of key. Non-SettingInfo items are left unchanged.
	 */
	private void markSelected(List items, int key) {
		int len = items.size();
		for (int i = 0; i < len; i++) {
			SettingItem item = (SettingItem) items.get(i);
			if (item instanceof SettingInfo) {
				((SettingInfo) item).value = getString(getLabelResId(key)).equals(item.getTitle()) ? "true" : "false";
			}
		}
	}
	
	/**
	 * A key outside 0 to 2 gives null from the map, and unboxing that null throws
	 * NullPointerException.
	 */
	public static int getLabelResId(int key) {
		return (Integer) valueLabels.get(key);
	}

	@Override
	protected void initContent() {
		setTitle(R.string.icon_design_dynamic_icon);
		
		intent = getIntent();

        SettingInfoLoader mSettingInfoLoader = SettingInfoLoader.getInstance(this,
                R.array.settings_begin, R.array.settings_end);
        
        IosLikeListContainer listContainer = new IosLikeListContainer(this);
        
        listContainer.setDescription(getString(R.string.icon_design_dynamic_icon_foot_detail));
        
        List items = mSettingInfoLoader.getList(R.array.icon_design_dynamic_icon_list);
		// Items are collected here and removed after the loop, because removing during the
		// for-each would throw ConcurrentModificationException.
		List removed = new ArrayList();
		// Hide dynamic icon entries whose provider is not active
        for (SettingItem item : (List<SettingItem>) items) {
        	String label = item.getTitle();
        	for (Integer key : (Set<Integer>) valueLabels.keySet()) {
        		String l = getString((Integer) valueLabels.get(key));
        		if (l.equals(label)) {
        			// The "none" entry (key 0) is always kept, as is any entry whose title matches
        			// no label.
        			if (key != 0) {
        				if (!DynamicIconFactory.isProviderActive(key)) {
        					removed.add(item);
        					break;
        				}
        			} else {
        				break;
        			}
        		}
        	}
        }
        items.removeAll(removed);
        // A missing extra defaults to 0, so the "none" entry is checked.
        markSelected(items, intent.getIntExtra("dynamic_icon_value_key", 0));
        listContainer.setItems(items);
        addView(listContainer);
        listContainer.getListView().setOnItemClickListener(this);
        // Pressing back therefore returns RESULT_CANCELED along with the launching intent
        // unchanged.
        setResult(RESULT_CANCELED, intent);
	}
	
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
        SettingItem item = (SettingItem) arg0.getItemAtPosition(arg2);
        
        String label = item.getTitle();
        
        // Extras go onto the launching intent itself, so the caller gets back its own extras plus
        // these two.
        intent.putExtra("dynamic_icon_key", label);
        
        // A title that matches no label returns key 0.
        int value = 0;
        for (Integer key : (Set<Integer>) valueLabels.keySet()) {
        	String l = getString((Integer) valueLabels.get(key));
        	if (l.equals(label)) {
        		value = key;
        		break;
        	}
        }
        
        intent.putExtra("dynamic_icon_value_key", value);

        setResult(RESULT_OK, intent);
        finish();
	}

}
