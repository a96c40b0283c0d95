/*
 * Lets the user pick a home screen row count from 2 to 6 and hands the choice back to the calling
 * screen. initContent reads the current size mode and row from the launching intent, falling back
 * to GridConfig. It trims the candidate rows by size mode and by the static metrics in
 * FontAndIconSettings. It then shows one checkable entry per remaining value, with the current row
 * checked. A tap checks the tapped entry and finishes with the row value under "icon_row".
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.launcher2.GridConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class IconRowSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
	/**
	 * Full candidate list; initContent copies it into rowValues and removes entries from the copy,
	 * so this array is never changed.
	 */
	public static final int[] rowOptions = new int[] {2, 3, 4, 5, 6};
	private int selectedIndex;
	private int sizeMode;
	private int selectedRow;
	private List rowValues;
	private List items;
	private Intent intent;
	private IosLikeListContainer listContainer5;
	
	/**
	 * position indexes rowValues and items alike, because both lists are built in the same order.
	 */
	private void finishWithRow(int position) {
		Intent intent = new Intent();
		intent.putExtra("icon_row", (Serializable) rowValues.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void initContent() {
		intent = getIntent();
        sizeMode = intent.getIntExtra("icon_size_mode", GridConfig.iconSizeMode);
        selectedRow = intent.getIntExtra("icon_row", GridConfig.iconRow);
        
        setTitle(R.string.icon_row_settings);
        
        rowValues = new ArrayList(rowOptions.length);
        for (int i = 0; i < rowOptions.length; i++) {
        	rowValues.add(rowOptions[i]);
        }
        
        // remove(int) removes by index, not by value: [2,3,4,5,6] loses index 0 and becomes
        // [3,4,5,6]. On a long side of 320 or less, index 3 goes too, leaving [3,4,5].
        if (sizeMode == 3) {
        	rowValues.remove(0);
        	if (GridConfig.longSide <= 320) {
                rowValues.remove(3);
        	}
        } else {
        	List removed = new ArrayList();
        	// Allowed rows span three values around the current grid, e.g. rowCount 5 gives 4 to
        	// 6.
        	int minRow = FontAndIconSettings.rowCount - 1;
        	int maxRow = minRow + 2;
        	// Drop the largest row count if its rows don't fit on the screen
        	int doubled = FontAndIconSettings.iconSize + FontAndIconSettings.labelHeight + FontAndIconSettings.spacing;
        	// Example: iconSize 48, labelHeight 16 and spacing 8 give 72 per row. With maxRow 6
        	// that is 72*7 plus padding 10 plus spacing 8, or 522. On a long side of 480 with a 25
        	// bar the limit is 455, so maxRow drops to 5.
        	int min = FontAndIconSettings.padding + FontAndIconSettings.spacing + (doubled * (maxRow + 1));
    		int max = GridConfig.longSide - GridConfig.systemBarHeight;
    		if (min > max) maxRow--;
    		
        	// Values are collected first and removed by equality afterwards, so removing inside
        	// this index loop cannot skip elements.
        	for (int i = 0; i < rowValues.size(); i++) {
        		int value = (Integer) rowValues.get(i);
        		if (value < minRow || value > maxRow)
        			removed.add(value);
        	}
			rowValues.removeAll(removed);
        }
        
        listContainer5 = new IosLikeListContainer(this);
        items = new ArrayList();

        for (int i = 0; i < rowValues.size(); i++) {
            SettingInfo si = new SettingInfo("icon_row_" + i,
            		4,
            		null,
            		String.valueOf(rowValues.get(i)),
            		"false",
            		null);
            // If no value equals the incoming row, nothing is checked and selectedIndex keeps its
            // default of 0.
            if (selectedRow == (Integer) rowValues.get(i)) {
                selectedIndex = i;
                si.value = "true";
            }
            items.add(si);
        }

        listContainer5.setItems(items);
        listContainer5.getListView().setOnItemClickListener(this);
        addView(listContainer5);
	}
	
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
		// Tapping the already checked row still finishes and returns that same value.
		if (selectedIndex == position) {
			finishWithRow(position);
			return;
		}

        SettingInfo lastItem = (SettingInfo) items.get(selectedIndex);
        SettingInfo currentItem = (SettingInfo) items.get(position);
        
        lastItem.value = "false";
        currentItem.value = "true";

        listContainer5.refresh();
        selectedIndex = position;
        finishWithRow(position);
    }

}
