/*
 * Lets the user choose one of four icon size modes and returns the mode with a matching row and
 * column count. Modes 0 to 2 build a GridLayoutSpec and copy its icon metrics into static fields
 * of FontAndIconSettings, the same fields IconRowSettings reads to bound its row choices. Mode 3
 * keeps the current grid, raised to at least 3 by 3. On screens whose short side exceeds 960, the
 * best-fit entry (mode 0) is listed only while it is the current mode. When it is left out, list
 * positions sit one below their sizeModes index.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.launcher2.GridLayoutSpec;
import cn.belrotor.launcher2.GridConfig;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class IconSizeSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
	public static final int[] sizeLabels = new int[] {
			R.string.font_size_bigs,
			R.string.font_size_middle,
			R.string.font_size_small,
			R.string.font_sizes
		};
	/**
	 * Entry i of sizeLabels describes mode i. Because sizeModes[i] equals i, an index can be
	 * passed directly as a mode.
	 */
	public static final int[] sizeModes = new int[] {0,
    	1,
    	2,
    	3
    };
	private int selectedIndex;
	private Context context;
	private List items;
	boolean bestFitHidden = false;
	private IosLikeListContainer listContainer6;
	
	private void applyIconSize(int sizeMode, Intent intent) {
		int row = GridConfig.rowCount;
    	int col = GridConfig.columnCount;
		GridLayoutSpec gs = new GridLayoutSpec(context, sizeMode, row, col);
		// Best fit (mode 0) takes the spec's bestFitRowCount; the other modes take its plain
		// rowCount.
		row = (sizeMode != 0) ? gs.rowCount : gs.bestFitRowCount;
		col = gs.columnCount;

		intent.putExtra("icon_size_mode", sizeMode);
		intent.putExtra("icon_row", row);
		intent.putExtra("icon_column", col);
    	
    	FontAndIconSettings.iconSize = gs.iconSize;
    	FontAndIconSettings.labelHeight = gs.labelHeight;
    	FontAndIconSettings.rowCount = gs.rowCount;
    	FontAndIconSettings.columnCount = gs.columnCount;
    	FontAndIconSettings.padding = gs.padding;
    	FontAndIconSettings.spacing = gs.spacing;
    	// The medium flag is recomputed only when large sizes fit four across; otherwise it keeps
    	// whatever value it held before.
    	FontAndIconSettings.allowLargeIconSizes = GridConfig.fitsWidth(4, gs.iconSize);
    	if (FontAndIconSettings.allowLargeIconSizes) {
    		FontAndIconSettings.allowMediumIconSizes = GridConfig.fitsWidth(5, gs.iconSize);
    	}
	}

	private void finishWithSizeMode(int position) {
		Intent intent = new Intent();
		// position here is a sizeModes index, already corrected for a hidden best-fit entry.
		switch (position) {
		case 0:
		case 1:
		case 2:
			applyIconSize(position, intent);
			break;
		case 3:
			intent.putExtra("icon_size_mode", sizeModes[position]);
			// Floors the kept grid at 3, e.g. a 2 by 4 grid is returned as 3 by 4.
			intent.putExtra("icon_row", Math.max(GridConfig.rowCount, 3));
			intent.putExtra("icon_column", Math.max(GridConfig.columnCount, 3));
			break;
		}

		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void initContent() {
		this.context = this;
		selectedIndex = 0;

		Intent intent = getIntent();
        int sizeMode = intent.getIntExtra("icon_size_mode", GridConfig.iconSizeMode);

        setTitle(R.string.icon_size_settings);

		listContainer6 = new IosLikeListContainer(this);
        items = new ArrayList();

        for (int i = 0; i < sizeLabels.length; i++) {
            SettingInfo si = new SettingInfo("icon_size_mode_" + i,
            		4,
            		null,
            		getString(sizeLabels[i]),
            		"false",
            		null);
            // The match is recorded before the hiding check. A hidden entry is skipped only when
            // it is not the current mode, so the hidden entry is never the selected one.
            if (sizeMode == sizeModes[i]) {
                selectedIndex = i;
                si.value = "true";
            }

            // On large screens the best-fit option is only listed while it is the current mode
            if (GridConfig.shortSide > 960 &&
            	sizeModes[i] == 0) {
            	if (sizeMode != sizeModes[i]) {
            		bestFitHidden = true;
            		continue;
            	}
            }
			
            items.add(si);
        }
        // Converts the sizeModes index into a list position, e.g. current mode 2 is at index 2 but
        // list position 1 once best fit is hidden.
        if (bestFitHidden)
        	selectedIndex--;
        
        listContainer6.setDescription(getResources()
        		.getString(R.string.setting_icon_best_fit_desc));
        
        listContainer6.setItems(items);
        listContainer6.getListView().setOnItemClickListener(this);
        addView(listContainer6);
	}
	
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
		// Unlike the row screen, tapping the current entry does nothing and leaves the screen
		// open.
		if (selectedIndex == position) {
			return;
		}
		SettingInfo lastItem = (SettingInfo) items.get(selectedIndex);
		SettingInfo currentItem;
		if (bestFitHidden) {
			currentItem = (SettingInfo) items.get(position);
			// Turns the list position back into a sizeModes index, e.g. list position 0 becomes
			// mode 1 when best fit is hidden.
			position++;
		} else {
			currentItem = (SettingInfo) items.get(position);
		}
		
        lastItem.value = "false";
        currentItem.value = "true";
        
        listContainer6.refresh();
        selectedIndex = position;
        finishWithSizeMode(position);
    }

}
