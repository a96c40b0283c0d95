/*
 * Icon column picker started for a result. The candidate counts 3 to 6 are trimmed by the incoming
 * size mode and by FontAndIconSettings' allow flags, and the row equal to the current column is
 * marked. A tap returns the chosen count as icon_column and finishes.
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

/**
 * display columns of icon in one line.
 *
 */
public class IconColumnSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
	private Intent launchIntent;
	
	public static final int columnOptions[] = { 0x3, 0x4, 0x5, 0x6 };
	
	private IosLikeListContainer listContainer4;
	private List columnItems;
	/**
	 * Boxed Integers; position i here matches row i in columnItems.
	 */
	private List columnValues;
	private int currentColumn;
	private int iconSizeMode;
	private int selectedIndex;

	/**
	 * Puts the boxed Integer at index as the icon_column extra with RESULT_OK (-1).
	 */
	private void saveColumn(int index) {
		Intent intent = new Intent();
		intent.putExtra("icon_column", (Serializable) columnValues.get(index));
		setResult(-1, intent);
		
		finish();
	}

	@Override
	protected void initContent() {
		
        launchIntent = getIntent();
        iconSizeMode = launchIntent.getIntExtra("icon_size_mode", GridConfig.iconSizeMode);
        currentColumn = launchIntent.getIntExtra("icon_column", GridConfig.iconColumn);
        this.setTitle(R.string.icon_columns_settings);

        columnValues = new ArrayList(columnOptions.length);
        for(int i = 0; i < columnOptions.length; i++) {
			columnValues.add(columnOptions[i]);

		}

        // Size mode 3 keeps 3, 4, 5 and 6. Otherwise the list is 3 without large sizes, 3 and 4
        // without medium sizes, and 3, 4 and 5 when both are allowed. The list always holds four
        // items here, so size() > 3 is always true. Removal runs from the highest index down so
        // the lower indices stay valid.
        if(iconSizeMode != 3) {
		    if(!FontAndIconSettings.allowLargeIconSizes && columnValues.size() > 3) {
		        columnValues.remove(3);
		        columnValues.remove(2);
		        columnValues.remove(1);
		    } else 
		    if(!FontAndIconSettings.allowMediumIconSizes && columnValues.size() > 3) {
		        columnValues.remove(3);
		        columnValues.remove(2);
    		} else {
                columnValues.remove(3);
            }
        }

        listContainer4 = new IosLikeListContainer(this);
        columnItems = new ArrayList();
		for(int i = 0; i < columnValues.size(); i++) {
		
		    SettingInfo item = new SettingInfo( "icon_column_" + i, 
		    		4,
		    		null, String.valueOf(columnValues.get(i)), "false", null);
		    		
		    // A current column missing from the trimmed list leaves no row marked and
		    // selectedIndex at 0.
		    if(currentColumn == ((Integer)columnValues.get(i)).intValue()) {
		        selectedIndex = i;
		        item.value = "true";
		    }
		    columnItems.add(item);
		}

		listContainer4.setItems(columnItems);
		listContainer4.getListView().setOnItemClickListener(this);
		addView(listContainer4);

	}

	/**
	 * Moves the mark when the row differs, then always returns the tapped row's value.
	 */
	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
	    if(selectedIndex != i)
	    {
	        SettingInfo settinginfo = (SettingInfo)columnItems.get(selectedIndex);
	        SettingInfo settinginfo1 = (SettingInfo)columnItems.get(i);
	        settinginfo.value = "false";
	        settinginfo1.value = "true";
	        listContainer4.refresh();
	        selectedIndex = i;
	    }
	    
	    saveColumn(i);

	}

}
