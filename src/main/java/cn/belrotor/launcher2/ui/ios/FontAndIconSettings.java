/*
 * Screen that lets the user edit icon size mode, icon rows, icon columns, font size and font
 * colour, then apply them all at once. initContent copies the saved values from GridConfig,
 * Launcher and shared preferences into working fields and fills each list item's subtitle from
 * them. A tapped item opens a picker activity whose request code equals the list position, and
 * onActivityResult copies the returned extra back and refreshes that item. The right button either
 * shows a hint dialog or runs applyChanges, which commits only the values that differ, rearranges
 * items when rows or columns changed, and restarts the launcher. The static fields are shared with
 * the other picker screens.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.GridConfig;
import cn.belrotor.launcher2.GridLayoutSpec;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BitmapEffects;

import java.util.Iterator;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class FontAndIconSettings extends AbsSettingsActivity implements AdapterView.OnItemClickListener {
	
    /**
     * Read by IconColumnSettings to trim its column choices. allowMediumIconSizes is only
     * recomputed when allowLargeIconSizes is true; otherwise it keeps its earlier value, false by
     * default.
     */
    public static boolean allowMediumIconSizes = false;
    public static boolean allowLargeIconSizes = false;
    
    /**
     * SettingItem entries loaded from the fontandiconsettings array; the update methods change
     * their subtitles in place.
     */
    private List settingItems;
    
    /**
     * Working copies edited through the picker screens; applyChanges and onClick compare them with
     * GridConfig and Launcher to find what changed.
     */
    public int suitableRow;
    public int iconSizeMode;
    public int iconColumn;
    public int iconRow;
    public float fontSizeRate;
    public int fontColor;
    private SharedPreferences preferences;
    
    /**
     * Copied from GridConfig on each initContent; suitableRows and suitableColumns are later
     * passed to GridConfig.saveSuitableGrid.
     */
    public static int defaultFontColor;
    public static int defaultLabelSize;
    public static int defaultLayout;
    public static int suitableColumns;
    public static int suitableRows;
    public Context hostContext;
    public static int launcherMode;
    // Grid measures of the chosen size mode; IconSizeSettings updates them, IconRowSettings reads them.
    public static int iconSize, labelHeight, rowCount, columnCount, padding, spacing;

	@Override
	protected void initContent() {
		launcherMode = GridConfig.cellSize;
		defaultLayout = GridConfig.textHeight;
		suitableRows = GridConfig.suitableRow;
		defaultLabelSize = GridConfig.labelOffset;
		defaultFontColor = GridConfig.minIconSpacing;
        // Large sizes need 4 columns to fit the width at launcherMode, and medium sizes need 5,
        // which is checked only once 4 fit.
        allowLargeIconSizes = GridConfig.fitsWidth(4, launcherMode);
        if (allowLargeIconSizes) {
            allowMediumIconSizes = GridConfig.fitsWidth(5, launcherMode);
        }
        // Built from the saved mode, rows and columns rather than the working copies, so the
        // static measures describe the current grid.
        GridLayoutSpec spec = new GridLayoutSpec(this, GridConfig.iconSizeMode, GridConfig.iconRow, GridConfig.iconColumn);
        iconSize = spec.iconSize;
        labelHeight = spec.labelHeight;
        rowCount = spec.rowCount;
        columnCount = spec.columnCount;
        padding = spec.padding;
        spacing = spec.spacing;
		
		hostContext = this;
		SettingsHelper helper = SettingsHelper.getInstance(this);
		preferences = helper.getPreferences();
		
		iconSizeMode = GridConfig.iconSizeMode;
		iconRow = GridConfig.iconRow;
		iconColumn = GridConfig.iconColumn;
		fontSizeRate = Launcher.fontSizeRate;
		// -2 when nothing is saved, which matches the automatic entry at index 0 of
		// FontColorSettings.colorValues.
		fontColor = preferences.getInt("font_color", -2);
		suitableRow = preferences.getInt("icon_suitable_row", 0);
		suitableColumns = preferences.getInt("icon_suitable_column", 0);
		
		this.setTitle(R.string.setting_icon_best_fit_title);
		setButtonText(this.getString(R.string.icon_design_done));
		this.getMainButton().setVisibility(View.VISIBLE);
		
		SettingInfoLoader loader = SettingInfoLoader.getInstance(this,
				R.array.settings_begin, R.array.settings_end);
		
		// Subtitles are filled before the list container gets the items, so the first draw shows
		// the current values.
		settingItems = loader.getList(R.array.fontandiconsettings);
		updateItems(settingItems);
		
		IosLikeListContainer iconSettingsList = new IosLikeListContainer(this);
		iconSettingsList.setItems(settingItems);
		iconSettingsList.getListView().setOnItemClickListener(this);
		addView(iconSettingsList);
	}
	
    private void showToast(Context context, String text) {
		new ToastThread(this, "toast", context, text).start();
    }
    
    /**
     * Linear search of FontColorSettings.colorValues for fontColor; the match index picks the
     * label and the icon. For example, -2 matches index 0, the automatic label and icon. With no
     * match the item is left unchanged.
     */
    private void updateFontColorItem(SettingItem item) {
		int j1 = FontColorSettings.colorValues.length;
		for(int i = 0; i < j1; i++)
		    if(FontColorSettings.colorValues[i] == fontColor)
		    {
				((SettingItem)item).setSubtitle(getString(FontColorSettings.colorLabels[i]));
				((SettingItem)item).setIconVisible(true);
				((SettingItem)item).setIcons(FontColorSettings.loadColorIcon(getResources(), i), null, null, null);
				break;
		    }
    }

    /**
     * Routes each item to its updater by key; items with other keys are left untouched.
     */
    private void updateItems(List items) {
		for(Iterator iterator = items.iterator(); iterator.hasNext();)
		{
		    SettingItem item = (SettingItem)iterator.next();
		    if(item.getKey().equals("font_color"))
				updateFontColorItem(item);
		    else if(item.getKey().equals("font_size_rate"))
				updateFontSizeItem(item);
		    else if(item.getKey().equals("icon_row"))
				updateIconRowItem(item);
		    else if(item.getKey().equals("icon_column"))
				updateIconColumnItem(item);
		    else if(item.getKey().equals("icon_size_mode"))
				updateIconSizeItem(item);
		}

    }

    /**
     * index is a request code from onActivityResult. The loop stops at the item whose key belongs
     * to that code and updates only it. Code 0 refreshes every item, because a size-mode result
     * also resets rows and columns. Codes outside 0 to 4 match nothing and refresh nothing.
     */
    private void refreshItemAt(int index) {
		for(Iterator iterator = settingItems.iterator(); iterator.hasNext();)
		{
		    SettingItem item = (SettingItem)iterator.next();
		    switch (index) {
		    default:
		        break;
			case 0:
			    if(item.getKey().equals("icon_size_mode")) {
				updateItems(settingItems);
				return;
			    }
			    break;
			case 1:
			    if(item.getKey().equals("icon_row")) {
				updateIconRowItem(item);
				return;
			    }
			    break;
			case 2:
			    if(item.getKey().equals("icon_column")) {
				updateIconColumnItem(item);
				return;
			    }
			    break;
			case 3:
			    if(item.getKey().equals("font_size_rate")) {
			    	updateFontSizeItem(item);
			    	return;
			    }
			    break;
			case 4:
			    if(item.getKey().equals("font_color")) {
				updateFontColorItem(item);
				return;
			    }
			    break;
		    }
		}
    }
    
    
    /**
     * Exact float comparison against FontSizeSettings.sizeRates, so 1.0F finds index 1 and its
     * label. A rate not in the array keeps the old subtitle.
     */
    private void updateFontSizeItem(SettingItem settingItem) {
		int j = FontSizeSettings.sizeRates.length;
		for(int i = 0; i < j; i++)
		    if(FontSizeSettings.sizeRates[i] == fontSizeRate)
		    {
		    	settingItem.setSubtitle(getString(FontSizeSettings.sizeLabels[i]));
				break;
		    }

    }

    /**
     * Same lookup as the font size, over IconSizeSettings.sizeModes and its labels.
     */
    private void updateIconSizeItem(SettingItem settingItem) {
		int j = IconSizeSettings.sizeModes.length;
		for(int i = 0; i < j; i++)
		    if(IconSizeSettings.sizeModes[i] == iconSizeMode)
		    {
		    	settingItem.setSubtitle(getString(IconSizeSettings.sizeLabels[i]));
				break;
		    }

    }
    
    private void updateIconRowItem(SettingItem settingItem) {
    	settingItem.setSubtitle(String.valueOf(iconRow));
    }
    
    private void updateIconColumnItem(SettingItem settingItem) {
    	settingItem.setSubtitle(String.valueOf(iconColumn));
    }
    
    /**
     * Writes only the fields that differ from the live values, in one commit. s keeps the toast
     * text of the last changed grid value in the order rows, columns, size mode, so changing both
     * rows and size mode shows apply_icon. flag marks a row or column change, which needs a
     * rearrange. flag1 marks any grid change, which needs a toast, a pause and the icon cache
     * update. A font-only change skips all three and calls onSettingsUnchanged.
     */
    final void applyChanges() {
	    String s = "";
	    boolean flag = false;
	    boolean flag1 = false;

	    android.content.SharedPreferences.Editor editor = preferences.edit();
	    if(fontSizeRate != Launcher.fontSizeRate)
	    {
	        editor.putFloat("font_size_rate", fontSizeRate);
	    }
	    if(fontColor != Launcher.fontColor)
	    {
	        editor.putInt("font_color", fontColor);
	    }
	    if(iconRow != GridConfig.iconRow)
	    {
	        editor.putInt("icon_row", iconRow);
	        s = getString(R.string.ChangedIconRows);
	        flag = true;
	        flag1 = true;
	    }
	    if(iconColumn != GridConfig.iconColumn)
	    {
	        editor.putInt("icon_column", iconColumn);
	        s = getString(R.string.ChangedIconClumnNubers);
	        flag = true;
	        flag1 = true;
	    }
	    if(iconSizeMode != GridConfig.iconSizeMode)
	    {
	        editor.putInt("icon_size_mode", iconSizeMode);
	        s = getString(R.string.apply_icon);
	        // Saves the suitable grid only when the size mode changed, using the static
	        // suitableRows from GridConfig and suitableColumns from preferences.
	        GridConfig.saveSuitableGrid(hostContext, suitableRows, suitableColumns);
	        flag1 = true;
	    }
	    // commit writes synchronously, before the rearrange and the launcher restart read the new
	    // values.
	    editor.commit();
	    if(flag1)
	    {
	        showToast(FontAndIconSettings.this, s);
	        try
	        {
				// Pauses the calling thread for 200 ms after the toast thread starts; an interrupt
				// is only printed.
				Thread.sleep(200L);
	        }
	        catch(InterruptedException interruptedexception)
	        {
				interruptedexception.printStackTrace();
	        }
	    }
	    if(flag)
			((LauncherApplication)getApplication()).getLauncherModel().rearrangeItems(this, iconColumn, iconRow);
	    if(flag1)
	    {
			ItemCache.getInstance(null).saveIgnoreDbIcons(true);
			BitmapEffects.onSettingsApplied(this);
	    } else
	    {
			BitmapEffects.onSettingsUnchanged(this);
	    }
	    // The launcher lays the desktop out in the saved grid, label size and colour as it starts.
	    Launcher launcher = ((LauncherApplication) getApplication()).getLauncher();
	    // The restart happens only when the application holds a launcher instance.
	    if (launcher != null) {
	        launcher.restartWithIntent();
	    }
    }

    /**
     * Position 0 to 4 picks the picker, and the request code equals the position, so
     * onActivityResult and refreshItemAt switch on the same numbers. The size, row and column
     * pickers also get the working size mode. Other positions do nothing.
     */
    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {

		switch (i) {
		case 0:
			Intent intent = new Intent(hostContext, IconSizeSettings.class);
			intent.putExtra("icon_size_mode", iconSizeMode);
			intent.putExtra("icon_suitable_row", suitableRow);
			startActivityForResult(intent, 0x0);
			break;
		case 1:
			intent = new Intent(hostContext, IconRowSettings.class);
			intent.putExtra("icon_size_mode", iconSizeMode);
			intent.putExtra("icon_row", iconRow);
			startActivityForResult(intent, 0x1);
			break;
		case 2:
			intent = new Intent(hostContext, IconColumnSettings.class);
			intent.putExtra("icon_size_mode", iconSizeMode);
			intent.putExtra("icon_column", iconColumn);
			startActivityForResult(intent, 0x2);
			break;
		case 3:
			intent = new Intent(hostContext,
					FontSizeSettings.class);
			intent.putExtra("font_size_rate", fontSizeRate);
			startActivityForResult(intent, 0x3);
			break;
		case 4:
			intent = new Intent(hostContext,
					FontColorSettings.class);
			intent.putExtra("font_color", fontColor);
			startActivityForResult(intent, 0x4);
			break;
		}
    }
    
    /**
     * Shows a hint dialog whose listener receives this activity; what happens on confirm is left
     * to IconSettingHintListener.
     */
    void showIconSettingHint() {
		cn.belrotor.ioslikeui.DialogUtils.show(this, 
				getResources().getString(R.string.settings_icon_setting_hint_content),
				getResources().getString(R.string.settings_icon_setting_hint_title), 
				new IconSettingHintListener(this), this);
    }
    
    /**
     * The left button closes without saving, so the working values are dropped. The right button
     * shows the hint when rows or columns changed. Otherwise it applies only when the size mode,
     * font size or colour differ, and with no change it does nothing and the screen stays open.
     */
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonLeft:
			finish();
			break;
		
		case R.id.buttonRight:
			// check if user changed something.
			if (iconRow != GridConfig.iconRow 
					|| iconColumn != GridConfig.iconColumn) {
				// show hint message
				showIconSettingHint();
				break;
				
			} else {
				if (iconSizeMode != GridConfig.iconSizeMode 
						|| fontSizeRate != Launcher.fontSizeRate 
						|| fontColor != Launcher.fontColor) {
					applyChanges();
				}
			}
			break;
		}
    }
    
    
    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
    	super.onActivityResult(i, j, intent);

		// -1 is Activity.RESULT_OK; a cancelled picker leaves the working values untouched.
		if(j == -1) {		
            switch (i) {
            case 0: 
                // A size-mode result also reads icon_row and icon_column, defaulting to the saved
                // GridConfig values. If those extras are absent, any row or column edited earlier
                // here is reset to the saved one.
                iconSizeMode = intent.getIntExtra("icon_size_mode", GridConfig.iconSizeMode);
                iconRow = intent.getIntExtra("icon_row", GridConfig.iconRow);
                iconColumn = intent.getIntExtra("icon_column", GridConfig.iconColumn);
                break;
            case 1: 
                iconRow = intent.getIntExtra("icon_row", GridConfig.iconRow);
                break;
            case 2: 
                iconColumn = intent.getIntExtra("icon_column", GridConfig.iconColumn);
                break;
            case 3: 
                fontSizeRate = intent.getFloatExtra("font_size_rate", Launcher.fontSizeRate);
                break;
            case 4: 
                fontColor = intent.getIntExtra("font_color", Launcher.fontColor);
            	break;
            }
            
            refreshItemAt(i);
		}
    }
}
