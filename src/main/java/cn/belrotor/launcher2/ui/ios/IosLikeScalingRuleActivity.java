/*
 * Shows the icon scaling rules as one list and checks the rule whose index the caller sent in
 * "scaling_rule_value_key", or 3 when that extra is absent. A tap writes the chosen rule's label
 * and index into that same intent and finishes with RESULT_OK. Leaving without a tap returns
 * RESULT_CANCELED, which initContent sets up front.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;

import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class IosLikeScalingRuleActivity extends AbsSettingsActivity implements
		AdapterView.OnItemClickListener {

	private Resources resources;
	private Intent intent;
	private List ruleItems;

	/**
	 * Marks the item at the given index as selected.
	 */
	private void markSelectedRule(List items, int mSelectedRuleIndex) {
		// The index counts every item, but only SettingInfo items get a value. Example: index 3
		// over five SettingInfo rows gives "true" to the fourth row and "false" to the rest; an
		// index outside the list leaves every row "false".
		int i = 0;
		for (int size = items.size(); i < size; i++) {
			SettingItem item = (SettingItem) items.get(i);

			if (item instanceof SettingInfo) {
				((SettingInfo) item).value = (i == mSelectedRuleIndex ? "true"
						: "false");
			}
		}

	}

	@Override
	protected void initContent() {

		resources = getResources();
		this.intent = getIntent();
		setTitle(R.string.icon_design_scaling_rule);
		SettingInfoLoader loader = SettingInfoLoader.getInstance(this,
				R.array.settings_begin, R.array.settings_end);

		this.ruleItems = loader.getList(R.array.icon_design_scaling_rule);
		int mSelectedRuleIndex = intent.getIntExtra("scaling_rule_value_key",
				3);
		markSelectedRule(ruleItems, mSelectedRuleIndex);
		IosLikeListContainer container = new IosLikeListContainer(this);
		container.setItems(ruleItems);

		container.getListView().setOnItemClickListener(this);

		addView(container);
		// Cancelled is the result until onItemClick replaces it with RESULT_OK.
		setResult(RESULT_CANCELED, intent);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		SettingItem item = (SettingItem) parent.getItemAtPosition(position);
		int tag = 0;
		// Item keys must be integer strings, because a key that does not parse throws here.
		// Example: key "2" stores the third rule label and the value 2.
		tag = Integer.valueOf(item.getKey());
		
		int ruleTag;
		switch (tag) {
		case 0:
			ruleTag = 0;
			intent.putExtra(
					"scaling_rule_key",
					resources.getString(R.string.icon_design_scaling_rule_1));
			intent.putExtra(
					"scaling_rule_value_key",
					ruleTag);
			
			break;
		case 1:
			ruleTag = 1;
			intent.putExtra(
					"scaling_rule_key",
					resources.getString(R.string.icon_design_scaling_rule_2));
			intent.putExtra(
					"scaling_rule_value_key",
					ruleTag);
			
			break;

		case 2:
			ruleTag = 2;
			intent.putExtra(
					"scaling_rule_key",
					resources.getString(R.string.icon_design_scaling_rule_3));
			intent.putExtra(
					"scaling_rule_value_key",
					ruleTag);
			
			break;

		case 3:
			ruleTag = 3;
			intent.putExtra(
					"scaling_rule_key",
					resources.getString(R.string.icon_design_scaling_rule_4));
			intent.putExtra(
					"scaling_rule_value_key",
					ruleTag);
			
			break;

		case 4:
			ruleTag = 4;
			intent.putExtra(
					"scaling_rule_key",
					resources.getString(R.string.icon_design_scaling_rule_5));
			intent.putExtra(
					"scaling_rule_value_key",
					ruleTag);
			
			break;

		// Any other number adds nothing, but RESULT_OK is still returned with the incoming extras
		// unchanged.
		default:
			break;
		}
		setResult(RESULT_OK, intent);
		finish();

	}

}
