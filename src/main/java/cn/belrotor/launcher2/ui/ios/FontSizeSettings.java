/*
 * Font size picker started for a result. One row is built per entry of the parallel sizeLabels and
 * sizeRates arrays, and the row whose rate equals the incoming font_size_rate extra is marked. A
 * tap returns the rate at that row and finishes.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.launcher2.Launcher;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class FontSizeSettings extends AbsSettingsActivity implements
		AdapterView.OnItemClickListener {

    public static final int sizeLabels[] = { R.string.font_size_bigs,
	    R.string.font_size_middle, R.string.font_size_small,
	    R.string.font_size_empty };

    /**
     * Paired by index with sizeLabels: 1.2 big, 1.0 middle, 0.8 small, 0.0 empty. Both this class
     * and FontAndIconSettings match rates by exact float equality against this array.
     */
    public static final float sizeRates[] = { 1.2F, 1.0F, 0.8F, 0.0F };
    private Intent launchIntent;
    private IosLikeListContainer listContainer3;
    private List sizeItems;
    private float currentRate;
    private int selectedIndex;

	/**
	 * Returns sizeRates[index] with RESULT_OK (-1) and closes the screen.
	 */
	private void saveRate(int index) {
		Intent intent = new Intent();
		intent.putExtra("font_size_rate", sizeRates[index]);
		setResult(-1, intent);
		finish();
	}

    @Override
    protected void initContent() {   	
        launchIntent = getIntent();
        currentRate = launchIntent.getFloatExtra("font_size_rate", Launcher.fontSizeRate);
        this.setTitle(R.string.font_size);

        listContainer3 = new IosLikeListContainer(this);
        sizeItems = new ArrayList();
		for(int i = 0; i < sizeLabels.length; i++) {
		
		    SettingInfo item = new SettingInfo( "font_size_" + i, 
		    		4,
		    		null, getString(sizeLabels[i]), "false", null);
		    
		    // Exact match only; a rate not in the array leaves no row marked and selectedIndex at
		    // 0.
		    if(currentRate == sizeRates[i]) {
		        selectedIndex = i;
		        item.value = "true";
		    }
		    sizeItems.add(item);
		}

		listContainer3.setItems(sizeItems);
		listContainer3.getListView().setOnItemClickListener(this);
		addView(listContainer3);

    }

    /**
     * Moves the mark when the tapped row differs, then always returns that row's rate.
     */
    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if(selectedIndex != i)
        {
            SettingInfo oldItem = (SettingInfo)sizeItems.get(selectedIndex);
            SettingInfo newItem = (SettingInfo)sizeItems.get(i);
            oldItem.value = "false";
            newItem.value = "true";
            listContainer3.refresh();
            selectedIndex = i;
        }
        
        saveRate(i);

    }

}
