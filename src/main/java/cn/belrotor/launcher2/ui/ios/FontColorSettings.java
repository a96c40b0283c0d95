/*
 * Font colour picker started for a result. One checkable row is built per entry of the parallel
 * colour arrays, and the row matching the incoming font_color extra is marked. A tap moves the
 * mark, stores whether the automatic entry was chosen, returns the colour value and finishes.
 * FontAndIconSettings reads the static arrays to label and draw its own colour item.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.Settings;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class FontColorSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
	/**
	 * colorLabels, colorIconIds and colorValues are indexed together, so all three must keep the
	 * same length and order.
	 */
	public static final int[] colorLabels = { 
		R.string.settings_auto, 
		R.string.font_color_white,
		R.string.font_color_black, 
		R.string.font_color_pink, 
		R.string.font_color_yellow,
		R.string.font_color_blue, 
		R.string.font_color_green, 
		R.string.font_color_croci, };

	public static final int colorIconIds[] = { R.drawable.c_font_color_auto, R.drawable.c_font_color_white,
		R.drawable.c_font_color_black, R.drawable.c_font_color_pink, R.drawable.c_font_color_yellow,
		R.drawable.c_font_color_blue, R.drawable.c_font_color_green, R.drawable.c_font_color_croci };
	
    // -2 is the automatic colour (Launcher.fontColor's default).
    public static final int colorValues[] = { -2, 0xffffffff, 0xff000000, 0xffff69b4, 0xffffd60a,
		0xff007aff, 0xff34c759, 0xfff4c430 };
    
    private Intent launchIntent;
    private IosLikeListContainer listContainer2;
    private List colorItems;
    /**
     * Stays 0 when the incoming colour matches no entry, so no row is marked at first.
     */
    private int selectedIndex;
    private int selectedColor;
    private SharedPreferences preferences;
    
    
    /**
     * Decodes the bitmap again on every call; i must be a valid index into colorIconIds.
     */
    public static Drawable loadColorIcon(Resources resources, int i) {
    	return cn.belrotor.lib.DrawableUtils.fromBitmap(BitmapFactory.decodeResource(resources, colorIconIds[i]));
    }
		
	/**
	 * Index 0, the automatic entry, sets FONT_COLOR_AUTO true and any other index sets it false.
	 * This is committed at once, before the calling screen applies anything. The result carries
	 * colorValues[index], for example 0xff000000 for index 2.
	 */
	private void saveColor(int index) {
		
		Intent intent = new Intent();
		if(index == 0) {
			preferences.edit().putBoolean(Settings.FONT_COLOR_AUTO, true).commit();
		} else {
			preferences.edit().putBoolean(Settings.FONT_COLOR_AUTO, false).commit();
		}
    	    
		intent.putExtra("font_color", colorValues[index]);
		setResult(-1, intent);
		finish();
	}
	
	@Override
    protected void initContent() {  
		SettingsHelper helper = SettingsHelper.getInstance(this);
		preferences = helper.getPreferences();
		launchIntent = getIntent();
        
        // Falls back to the launcher's current colour when no extra is passed.
        selectedColor = launchIntent.getIntExtra("font_color", Launcher.fontColor);
        this.setTitle(R.string.font_color);
        listContainer2 = new IosLikeListContainer(this);
        colorItems = new ArrayList();
		for(int i = 0; i < colorLabels.length; i++) {
		
		    // Each row starts with the value "false"; a row whose colour equals the selected one
		    // gets "true", which marks it.
		    SettingInfo item = new SettingInfo( "font_color_" + i, 
		    		13,
		    		null, getString(colorLabels[i]), "false", null);
           
			item.setIcons(loadColorIcon(getResources(), i), null, null, null);
		    if(selectedColor == colorValues[i]) {
		        selectedIndex = i;
		        item.value = "true";
		    }
		    colorItems.add(item);
		}

		listContainer2.setItems(colorItems);
		listContainer2.getListView().setOnItemClickListener(this);
		addView(listContainer2);

    }

    /**
     * Moves the mark from the old row to the tapped one, then saveColor returns and finishes even
     * when the same row is tapped.
     */
    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {

		if(selectedIndex != i) {
		    SettingInfo oldItem = (SettingInfo)colorItems.get(selectedIndex);
		    SettingInfo newItem = (SettingInfo)colorItems.get(i);
		    oldItem.value = "false";
		    newItem.value = "true";
		    listContainer2.refresh();
		    selectedIndex = i;
		}
		
		saveColor(i);

    }

}
