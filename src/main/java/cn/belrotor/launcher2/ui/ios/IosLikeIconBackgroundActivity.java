/*
 * Shows the available icon backgrounds in a grid inflated from a layout resource. The adapter and
 * the click listener both receive this activity. adjustIndex shifts a grid position when
 * IconThemeManager reports a negative icon total. The result defaults to RESULT_CANCELED with the
 * launching intent.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.GridView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.theme2.IconThemeManager;

import mobi.ralvoto.launcher7hdpro.R;

public class IosLikeIconBackgroundActivity extends AbsSettingsActivity {
	
	IconThemeManager iconThemeManager;
	Intent intent;
	
	/**
	 * Example: with a negative icon total, grid position 3 maps to 2; otherwise the position is
	 * returned unchanged.
	 */
	int adjustIndex(int position) {
		if (iconThemeManager.getIconTotal() < 0) {
			position--;
		}
		return position;
	}

	@Override
	public void initContent() {
		setTitle(R.string.icon_design_background);
		intent = getIntent();
		
		iconThemeManager = IconThemeManager.getInstance(this);
		
		LayoutInflater li = LayoutInflater.from(this);
		GridView gv = (GridView)li.inflate(R.layout.ios_icon_background, null);
		
		gv.setAdapter(new IconBackgroundAdapter(this, this));
		
		gv.setOnItemClickListener(new IconBackgroundClickListener(this));
		
		addLinearView(gv);
		
		setResult(RESULT_CANCELED, intent);
	}
	
	
}
