/*
 * Edits the icon style of the launcher item passed in under icon_shortcut_info and shows a live
 * before/after preview. initContent copies the item's style into designRule, builds the design,
 * dynamic-icon and apply-scope sections, and seeds resultIntent with every current value. Row
 * clicks open sub-screens, mostly with resultIntent itself as their launch intent.
 * onActivityResult routes each OK result by request code to an apply method. That method updates
 * designRule, resultIntent and the row subtitle, then calls redrawPreview. Toggle rows take the
 * same path through onCheckedChanged.
 */
package cn.belrotor.launcher2.ui.ios;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.DialogBuilder;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.OnCheckedChangeListener;
import cn.belrotor.ioslikeui.SettingInfo;
import cn.belrotor.ioslikeui.SettingInfoLoader;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.ioslikeui.util.DisplayUtils;
import cn.belrotor.launcher2.AtomItemInfo;
import cn.belrotor.launcher2.DynamicIconFactory;
import cn.belrotor.launcher2.IconProvider;
import cn.belrotor.launcher2.IconStyleSettings;
import cn.belrotor.launcher2.ItemInfo;
import cn.belrotor.launcher2.LauncherApplication;
import cn.belrotor.launcher2.LauncherPrefs;
import cn.belrotor.launcher2.ListenableBitmapDrawable;
import cn.belrotor.launcher2.TraversalMode;
import cn.belrotor.launcher2.itemcache.ItemCache;
import cn.belrotor.lib.DrawableUtils;
import cn.belrotor.lib.IconRule;
import cn.belrotor.theme2.IconThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Editor for one item's icon style. Sub-screens are opened for results, and choices are collected
 * into resultIntent and designRule. Nothing reaches the caller until finishWithResult() returns the
 * edited shortcut on launchIntent.
 */
public class IosLikeIconDesignerActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener,
        OnCheckedChangeListener {

    /**
     * Request codes for the sub-screens; onActivityResult dispatches on them, so each must stay
     * distinct.
     */
    private static final int RESULT_BACKGROUND = 3;
    private static final int RESULT_ORIGINAL_ICON_NAME = 4;
    private static final int RESULT_SCALING_RULE = 5;
    private static final int RESULT_APPLY_RULES = 7;
    private static final int RESULT_DYNAMIC_ICON = 8;
    
    /**
     * Theme version read in initContent before filterSettingItems runs; a value of 1 or less
     * removes the Background row.
     */
    private int themeType = 0;

    /**
     * Set to APPLY_CURRENT during setup; the scope finishWithResult uses is read from
     * resultIntent's apply_rules_value_key extra instead.
     */
    ApplyRules applyRules = ApplyRules.APPLY_INVALIDATE;
    
    /**
     * The intent that started this activity; finishWithResult adds its outputs to it and returns
     * it, so the caller's own extras come back too.
     */
    Intent launchIntent;
    
    /**
     * Holds every current choice as extras. It is also retargeted with setClass and sent to most
     * sub-screens, so each one opens with the latest values.
     */
    Intent resultIntent = new Intent();
    
    private Bundle extras;
    
    private TextView originTitleView;
    private TextView newTitleView;
    
    /**
     * Cached drawable for the item, found in bindTitleView; its bitmap becomes iconBitmap.
     */
    private ListenableBitmapDrawable iconDesignInfo;
    
    /**
     * The item's style at open time, or a fresh default when it had none; only read and copied,
     * never edited.
     */
    private IconStyleSettings designState;
    
    /**
     * Working copy that the toggles and sub-screen results change; redrawPreview renders from it.
     */
    IconStyleSettings designRule;
    /**
     * Provider captured at open; finishWithResult puts it back on the shortcut, undoing the
     * provider set by applyDynamicIconResult.
     */
    private IconProvider itemSnapshot;
    /**
     * Last applied dynamic icon value; a returned value equal to it is ignored by
     * applyDynamicIconResult.
     */
    private int dynamicIconValue;
    
    /**
     * Output of redrawPreview; recycled before each new render and in onDestroy.
     */
    Bitmap renderedBitmap;
    /**
     * Undecorated source for the preview; redrawPreview applies designRule to it, and nothing is
     * drawn while it is null.
     */
    private Bitmap previewBitmap;
    /**
     * The item's current icon, shown in both title views; stays null when the cache has no
     * drawable for the item.
     */
    private Bitmap iconBitmap;
    
    private AtomItemInfo shortcutInfo;
    private LauncherApplication launcherApp;
    
    private int iconWidth;
    private int iconHeight;
    private int screenWidth;
    private int screenHeight;
    private Rect screenRect;
    
    /**
     * Setting rows loaded from resource arrays. dynamicIconItems is filled only when a dynamic
     * icon provider is active, and only then can its rows be clicked.
     */
    private List designItems;
    private List applyRulesItems;
    private List dynamicIconItems;
    
    private Resources resources;
    private LayoutInflater layoutInflater;
    
    private IconThemeManager iconSettings;
    
    /**
     * Indexed by the scaling rule value, so valid values are 0 to 4; the default value 3 shows the
     * fourth label, and a larger stored value would throw in filterSettingItems.
     */
    private int[] scalingRuleLabels = {
            R.string.icon_design_scaling_rule_1,
            R.string.icon_design_scaling_rule_2,
            R.string.icon_design_scaling_rule_3,
            R.string.icon_design_scaling_rule_4,
            R.string.icon_design_scaling_rule_5,
    };

    /**
     * Decoded from designRule.originPath; null when no original icon was chosen or decoding
     * failed.
     */
    private Bitmap originalBitmap = null;
    
    @Override
    protected void initContent() {
        launcherApp = (LauncherApplication) getApplication();
        
        launchIntent = getIntent();
        
        // Requires the launch intent to carry extras with a parcelable under icon_shortcut_info;
        // otherwise the calls below throw.
        extras = launchIntent.getExtras();
        extras.putBoolean("icon_designer_restore_default_key", false);
        
        shortcutInfo = extras.getParcelable("icon_shortcut_info");
        // Turned on for the editing session; onDestroy turns it off again.
        shortcutInfo.setShowBubble(true);
        itemSnapshot = shortcutInfo.getIconProvider();
        
        // A null style becomes a default one, so designRule and filterSettingItems never see null
        // from here.
        designState = shortcutInfo.getIconStyle();
        if (designState == null) {
            designState = new IconStyleSettings();
        }
        // Edits go to this copy. The shortcut receives it only in finishWithResult(), so leaving
        // without that call keeps the item's own style.
        designRule = designState.copy();
        // Restores the preview source for an original icon chosen in an earlier session.
        originalBitmap = ImageFileUtils.loadBitmap(this, designRule.originPath);
        
        // init has to run before the static screen and icon sizes are read.
        LauncherPrefs.init(this);
        screenWidth = LauncherPrefs.screenWidth;
        screenHeight = LauncherPrefs.screenHeight;
        screenRect = new Rect(0, 0, screenWidth, screenHeight);
        // The preview is drawn at 1.5 times the launcher icon size; for example, 96 becomes 96 * 3
        // / 2 = 144. Integer division rounds down, so 75 becomes 112.
        iconWidth = LauncherPrefs.iconWidth * 3 / 2;
        iconHeight = LauncherPrefs.iconHeight * 3 / 2;
        
        iconSettings = IconThemeManager.getInstance(this);
        // Must come before filterSettingItems, which uses themeType to decide whether the
        // Background row stays.
        themeType = iconSettings.getThemeVersion();
        
        
        resources = getResources();
        setTitle(resources.getString(R.string.icon_design));
        
        // The Done listener belongs to this activity; finishWithResult() and confirmRestoreDefaults() are
        // package-visible for it and the restore listeners.
        configureMainButton(true, resources.getString(R.string.icon_design_done), new DoneClickListener(this));
        
        layoutInflater = getLayoutInflater();
        
        SettingInfoLoader loader = SettingInfoLoader.getInstance(this, R.array.settings_begin, R.array.settings_end);
        
        final IosLikeListContainer container = new IosLikeListContainer(this);
        container.setOnCheckedChangeListener(this);
        
        // filterSettingItems removes rows the current theme cannot support and seeds resultIntent;
        // designState and designRule hold equal values at this point.
        designItems = loader.getList(R.array.icon_design);
        filterSettingItems(designItems, designState);
        container.setItems(designItems);
        addView(container);
        container.getListView().setOnItemClickListener(this);

        // The dynamic icon section is added only when at least one provider is active.
        boolean dynamicIconAvailable = DynamicIconFactory.isAnyProviderActive();
        if (dynamicIconAvailable) {
            final IosLikeListContainer dynamicIconContainer = new IosLikeListContainer(this);
            dynamicIconContainer.setDescription(getString(R.string.icon_design_dynamic_icon_foot_tip));
            dynamicIconContainer.setOnCheckedChangeListener(this);
            
            dynamicIconItems = loader.getList(R.array.icon_design_dynamic_icon);
            for (final Object o : dynamicIconItems) {
                final SettingItem si = (SettingItem) o;
                if (si.getKey().equals("dynamic_icon")) {
                    // The starting value comes from the item's intent through ItemCache. It is
                    // recorded in resultIntent, so the sub-screen can show it, and in
                    // dynamicIconValue, so reselecting it does nothing.
                    int value = ItemCache.getIntentFlag(shortcutInfo.getIntent());
                    String entry = getString(IosLikeDynamicIconActivity.getLabelResId(value));
                    si.setSubtitle(entry);
                    resultIntent.putExtra("dynamic_icon_key", entry);
                    resultIntent.putExtra("dynamic_icon_value_key", value);
                    dynamicIconValue = value;
                }
            }
            
            dynamicIconContainer.setItems(dynamicIconItems);
            addView(dynamicIconContainer);
            dynamicIconContainer.getListView().setOnItemClickListener(this);
        }

        final IosLikeListContainer applyRulesContainer = new IosLikeListContainer(this);
        applyRulesContainer.setDescription(getString(R.string.icon_design_apply_rules_foot_tip));
        
        applyRulesItems = loader.getList(R.array.icon_design_apply_rules);

        // Default apply rule
        for (final Object o : applyRulesItems) {
            // Each session starts at APPLY_CURRENT; the preference the rules screen stores is not
            // read here. Seeding the extra matters because the rules screen casts it and calls
            // ordinal() on it.
            final SettingInfo si = (SettingInfo) o;
            if (si.getKey().equals("apply_rules")) {
                ApplyRules entryValue = ApplyRules.APPLY_CURRENT;
                String entry = getString(R.string.icon_design_apply_rules_1);
                resultIntent.putExtra("apply_rules_key", entry);
                resultIntent.putExtra("apply_rules_value_key", entryValue);
                si.setSubtitle(entry);
                applyRules = entryValue;
            }
        }
        
        applyRulesContainer.setItems(applyRulesItems);
        addView(applyRulesContainer);
        applyRulesContainer.getListView().setOnItemClickListener(this);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp margins above and below the restore button panel; its button gets 24 dp padding on
        // all sides.
        int px = DisplayUtils.dpToPx(this, 10);
        layoutParams.setMargins(0, px, 0, px);
        
        LinearLayout buttonPanel = (LinearLayout) layoutInflater.inflate(
                R.layout.launcher_iphone_button, null);
        Button normalButton = (Button) buttonPanel.findViewById(R.id.ios_ui_restore_btn);
        int paddingPx = DisplayUtils.dpToPx(this, 24);
        normalButton.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        
        normalButton.setOnClickListener(new RestoreDefaultsClickListener(this));
        
        addToContainer(buttonPanel, layoutParams);
        
        // Runs last, once the first container exists, because it sets that container's title
        // content.
        bindTitleView(container, shortcutInfo);
    }
    
    /**
     * For each known row, sets the subtitle, icon or check state from rule and writes the matching
     * resultIntent extra. Unsupported rows are only collected during the loop and removed
     * afterwards, because removing while iterating with for-each would throw
     * ConcurrentModificationException. Extras are written even for removed rows, so sub-screens
     * and finishWithResult still find them.
     */
    private void filterSettingItems(List list, IconStyleSettings rule) {
        final List rmList = new ArrayList();
        
        // Initialize the states of the controls
        int scalingRule;
        int bgValue;
        boolean cutFillet;
        boolean hasShadow;
        boolean hasCover;
        
        if (rule != null) {
            scalingRule = rule.iconRule;
            bgValue = rule.iconBackground;
            cutFillet = rule.cutFillet;
            hasShadow = rule.hasShadow;
            hasCover = rule.hasCover;
        } else {
            // Defaults for a null rule; initContent always passes a non-null one.
            scalingRule = 3;
            bgValue = 0;
            cutFillet = false;
            hasShadow = false;
            hasCover = false;
        }
        
        for (final Object item : list) {
            SettingItem si = (SettingItem) item;
            
            String name = si.getKey();
            if (name.equals("Scaling_rule")) {
                String entry = resources.getString(scalingRuleLabels[scalingRule]);//get string form array
                si.setSubtitle(entry);
                resultIntent.putExtra("scaling_rule_key", entry);
                resultIntent.putExtra("scaling_rule_value_key", scalingRule);
            } else if (name.equals("Background")) {
                // Themes of version 0 or 1 drop the Background row; other versions show the theme
                // icon for bgValue beside it.
                if (themeType <= 1) {
                    rmList.add(item);
                } else {
                    si.setIconVisible(true);
                    Drawable drawable = DrawableUtils.fromBitmap(iconSettings.getIconFromTheme(bgValue));//get drawable from styleId
                    si.setIcons(drawable, null, null, null);
                }
                
                resultIntent.putExtra("background_key", bgValue);
            } else if (name.equals("Rounded_corners")) {
                // Whether Rounded corners is supported depends on the theme
                if (!iconSettings.isThemeReady()) {
                    rmList.add(item);
                } else {
                    si.setChecked(cutFillet);
                }
                resultIntent.putExtra("rounded_corners_key", cutFillet);
            } else if (name.equals("3d_enhancement")) {
                if (!iconSettings.isLoaded()) {
                    rmList.add(item);
                } else {
                    si.setChecked(hasShadow);
                }
                resultIntent.putExtra("3d_enhancement_key", hasShadow);
            } else if (name.equals("Crystal_mask")) {
                if (!iconSettings.isAdaptive()) {
                    rmList.add(item);
                } else {
                    si.setChecked(hasCover);
                }
                resultIntent.putExtra("crystal_mask_key", hasCover);
            }
        }
        
        // Deferred removal; see the method comment.
        for (Object o : rmList) {
            list.remove(o);
        }
    }
    
    /**
     * Both title views show the item's current icon at first. Only newTitleView is later replaced
     * by redrawPreview().
     */
    private void bindTitleView(IosLikeListContainer container, AtomItemInfo apps) {
        View titleView = layoutInflater.inflate(
                R.layout.list_container_title_icon_design, null);
        
        originTitleView = (TextView) titleView.findViewById(R.id.icon_designer_origin);
        newTitleView = (TextView) titleView.findViewById(R.id.icon_designer_new);
        
        originTitleView.setText(apps.getTitle());
        newTitleView.setText(apps.getTitle());
        
        ItemCache itemCache = ItemCache.getInstance(launcherApp);
        
        // Looks the item up by id in ItemCache. A different cached instance supplies the preview
        // and drawable; otherwise the passed item does.
        AtomItemInfo vInfo = itemCache.findAtomById(apps.getItemId());
        // Prefer the cached item when it is a different instance
        if (vInfo != null && vInfo != apps) {
            previewBitmap = vInfo.loadIcon(launcherApp, itemCache);
            iconDesignInfo = itemCache.getItemDrawable((ItemInfo) vInfo);
        } else {
            previewBitmap = apps.loadIcon(launcherApp, itemCache);
            iconDesignInfo = itemCache.getItemDrawable((ItemInfo) apps);
        }
        
        // Called with true here and with false in onDestroy, around the editing session.
        ItemCache.getInstance(launcherApp).getBubbleDrawable(shortcutInfo, true);
        if (iconDesignInfo != null) {
            iconBitmap = iconDesignInfo.getBitmap();
        }
        // Without a loaded icon, the preview falls back to the cached drawable's bitmap; both may
        // be null, and redrawPreview then draws nothing.
        if (previewBitmap == null) {
            previewBitmap = iconBitmap;
        }
        Drawable drawable = DrawableUtils.fromBitmap(iconBitmap);
        // When no drawable results, both title views keep no icon.
        if (drawable != null) {
            drawable.setBounds(0, 0, iconWidth, iconHeight);
            originTitleView.setCompoundDrawables(null, drawable, null, null);
            newTitleView.setCompoundDrawables(null, drawable, null, null);
        }
        
        container.setTitleContent(titleView);
    }
    
    @Override
    public void onCheckedChanged(IosLikeToggleButton ioslikeToggleButton, boolean isChecked) {
        final Object tag = ioslikeToggleButton.getTag();
        // Toggles without a SettingItem tag are ignored.
        if (tag == null) {
            return;
        }
        
        SettingItem si = (SettingItem) tag;
        String name = si.getKey();
        
        // key stays null for any other row, so no extra is written and no redraw happens.
        String key = null;
        if (name.equals("Rounded_corners")) {
            key = "rounded_corners_key";
            designRule.cutFillet = isChecked;
        } else if (name.equals("3d_enhancement")) {
            key = "3d_enhancement_key";
            designRule.hasShadow = isChecked;
        } else if (name.equals("Crystal_mask")) {
            key = "crystal_mask_key";
            designRule.hasCover = isChecked;
        }
        
        if (key != null) {
            resultIntent.putExtra(key, isChecked);
            redrawPreview();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK, and unknown request codes, leave every choice as it was.
        switch (requestCode) {
            case RESULT_BACKGROUND:
                if (resultCode == RESULT_OK) {
                    applyBackgroundResult(requestCode, resultCode, data);
                }
                break;
            case RESULT_DYNAMIC_ICON:
                if (resultCode == RESULT_OK) {
                    applyDynamicIconResult(requestCode, resultCode, data);
                }
                break;
            case RESULT_SCALING_RULE:
                if (resultCode == RESULT_OK) {
                    applyScalingRuleResult(requestCode, resultCode, data);
                }
                break;
            case RESULT_APPLY_RULES:
                if (resultCode == RESULT_OK) {
                    applyApplyRulesResult(requestCode, resultCode, data);
                }
                break;
            case RESULT_ORIGINAL_ICON_NAME:
                if (resultCode == RESULT_OK) {
                    applyIconSelection(requestCode, resultCode, data);
                }
                break;
        }
    }
    
    private void applyIconSelection(int requestCode, int resultCode, Intent data) {
        // The picker reports which source was used, or -1 when the extra is absent, and then
        // nothing changes.
        int request = data.getIntExtra("request", -1);
        if (request >= 0) {
            String key = null;
            resultIntent.putExtra("request", request);
            // Each recognised source builds the origin path with its own source index for
            // makeOriginPath and records the raw name in resultIntent. Any other request value
            // leaves key null, so only the request extra changes.
            if (request == 1) {
                String theme = data.getStringExtra("current_theme_key");
                key = ImageFileUtils.makeOriginPath(theme, 0);
                resultIntent.putExtra("current_theme_key", theme);
            } else if (request == 6) {
                String application = data.getStringExtra("application_icon_key");
                key = ImageFileUtils.makeOriginPath(application, 1);
                resultIntent.putExtra("application_icon_key", application);
            } else if (request == 2) {
                File picked = ImageFileUtils.resolveOriginalIcon(this, data.getData());
                // If the picked URI cannot be resolved to a file, key stays null and the style is
                // left alone.
                if (picked != null) {
                    String originIcon = picked.toString();
                    key = ImageFileUtils.makeOriginPath(originIcon, 2);
                    resultIntent.putExtra("original_icon_name_key", originIcon);
                }
            }
            
            if (key != null) {
                // originPath is set before decoding. If decoding fails, the method returns with
                // the new path kept but the preview unchanged.
                designRule.originPath = key;
                originalBitmap = ImageFileUtils.loadBitmap(this, key);
                if (originalBitmap == null) {
                    return;
                }
                // The new preview source is the chosen bitmap decorated for this shortcut.
                previewBitmap = DynamicIconFactory.decorateIcon(
                    launcherApp, shortcutInfo, originalBitmap);
            
                redrawPreview();
            }
        }
    }
    
    private void applyBackgroundResult(int requestCode, int resultCode, Intent data) {
        // Defaults to 0 when the sub-screen returns no background value. The row's icon is swapped
        // and the preview redrawn.
        final int bgValue = data.getIntExtra("background_key", 0);
        designRule.iconBackground = bgValue;
        resultIntent.putExtra("background_key", bgValue);
        for (final Object o : designItems) {
            final SettingInfo si = (SettingInfo) o;
            if (si.getKey().equals("Background")) {
                si.setIcons(DrawableUtils.fromBitmap(iconSettings.getIconFromTheme(bgValue)), null, null, null);
                break;
            }
        }
        redrawPreview();
    }

    private void applyDynamicIconResult(int requestCode, int resultCode, Intent data) {
        final String entry = data.getStringExtra("dynamic_icon_key");
        final int value = data.getIntExtra("dynamic_icon_value_key", 0);
        // Reselecting the current value does nothing, so it cannot clear an original icon chosen
        // meanwhile.
        if (dynamicIconValue != value) {
            resultIntent.putExtra("dynamic_icon_key", entry);
            resultIntent.putExtra("dynamic_icon_value_key", value);
            for (final Object o : dynamicIconItems) {
                final SettingItem si = (SettingItem) o;
                if (si.getKey().equals("dynamic_icon")) {
                    si.setSubtitle(entry);
                }
            }
            
            final IconProvider provider = DynamicIconFactory.getProvider(value);
            // Set on the shortcut only so the preview can be decorated; finishWithResult restores
            // itemSnapshot, and the choice reaches the caller only as dynamic_icon_value_key.
            shortcutInfo.setIconProvider(provider);
            
            // A provider replaces any chosen original icon: the origin path and bitmap are
            // cleared, and the preview is decorated from the provider alone.
            if (provider != null) { // to apply new dynamic icon provider
                designRule.originPath = null;
                originalBitmap = null;
                previewBitmap = DynamicIconFactory.decorateIcon(launcherApp, shortcutInfo, null);
            } else { // to apply the chosen original icon or the item's own icon
                if (originalBitmap != null) {
                    previewBitmap = originalBitmap;
                } else {
                    previewBitmap = shortcutInfo.loadIcon(launcherApp,
                        ItemCache.getInstance(launcherApp));
                }
            }
            
            dynamicIconValue = value;
            
            redrawPreview();
        }
    }

    private void applyScalingRuleResult(int requestCode, int resultCode, Intent data) {
        final String entry = data.getStringExtra("scaling_rule_key");
        // Defaults to 3 when the sub-screen omits the value, matching filterSettingItems' default.
        final int value = data.getIntExtra("scaling_rule_value_key", 3);
        designRule.iconRule = value;
        resultIntent.putExtra("scaling_rule_key", entry);
        resultIntent.putExtra("scaling_rule_value_key", value);
        for (final Object o : designItems) {
            final SettingInfo si = (SettingInfo) o;
            if (si.getKey().equals("Scaling_rule")) {
                si.setSubtitle(entry);
                break;
            }
        }
        redrawPreview();
    }

    /**
     * The apply rule does not change the icon, so no preview redraw is needed. finishWithResult()
     * reads it from resultIntent.
     */
    private void applyApplyRulesResult(int requestCode, int resultCode, Intent data) {
        final String entry = data.getStringExtra("apply_rules_key");
        final ApplyRules value = (ApplyRules) data
                .getSerializableExtra("apply_rules_value_key");
        resultIntent.putExtra("apply_rules_key", entry);
        resultIntent.putExtra("apply_rules_value_key", value);
        // The subtitle and the apply_rules_key extra also feed the restore prompt built in
        // confirmRestoreDefaults.
        for (final Object o : applyRulesItems) {
            final SettingInfo si = (SettingInfo) o;
            if (si.getKey().equals("apply_rules")) {
                si.setSubtitle(entry);
                break;
            }
        }
    }
    
    // Renders the preview icon with the current style rule
    private void redrawPreview() {
        // A fresh IconRule is filled from designRule on every call, so the preview always reflects
        // the full current style.
        IconRule rule = new IconRule();
        IconStyleSettings.applyTo(designRule, rule);
        
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            // The previous render is recycled before being replaced, so only one rendered bitmap
            // is kept. The title view's drawable is swapped to the new one in the same call.
            if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
                renderedBitmap.recycle();
            }
            
            renderedBitmap = LauncherApplication.decorateIcon(previewBitmap, rule);
            Drawable draw = DrawableUtils.fromBitmap(renderedBitmap);
            draw.setBounds(0, 0, iconWidth, iconHeight);
            newTitleView.setCompoundDrawables(null, draw, null, null);
        }
    }
    
    final void finishWithResult() {
        // Puts back the provider from open time and attaches the edited style copy.
        shortcutInfo.setIconProvider(itemSnapshot);
        shortcutInfo.setIconStyle(designRule);
        
        // Maps the chosen scope to a traversal mode. For example, APPLY_CURRENT_PAGE gives
        // TRAVERSAL_ASSIGNED_PAGE. APPLY_NON_SYSTEM_APP, and any unmatched or null value, falls to
        // TRAVERSAL_ALL_NON_SYSTEM.
        final ApplyRules applyRules = (ApplyRules) resultIntent.getSerializableExtra("apply_rules_value_key");
        final TraversalMode traversalMode;
        if (ApplyRules.APPLY_CURRENT.equals(applyRules)) {
            traversalMode = TraversalMode.TRAVERSAL_ASSIGNED_VIEW;
        } else if (ApplyRules.APPLY_ALL.equals(applyRules)) {
            traversalMode = TraversalMode.TRAVERSAL_ALL;
        } else if (ApplyRules.APPLY_ALL_APP.equals(applyRules)) {
            traversalMode = TraversalMode.TRAVERSAL_ALL_APP;
        } else if (ApplyRules.APPLY_ALL_SHORTCUT.equals(applyRules)) {
            traversalMode = TraversalMode.TRAVERSAL_ALL_SHORTCUT;
        } else if (ApplyRules.APPLY_CURRENT_PAGE.equals(applyRules)) {
            traversalMode = TraversalMode.TRAVERSAL_ASSIGNED_PAGE;
        } else if (ApplyRules.APPLY_ALL_SYSTEM_APP.equals(applyRules)) {
            traversalMode = TraversalMode.TRAVERSAL_ALL_SYSTEM;
        } else {
            traversalMode = TraversalMode.TRAVERSAL_ALL_NON_SYSTEM;
        }
        
        // The caller receives a TraversalMode under the key that holds an ApplyRules inside this
        // activity.
        launchIntent.putExtra("apply_rules_value_key", traversalMode);
        // Yields 0 when no dynamic section seeded the extra.
        launchIntent.putExtra("dynamic_icon_value_key",
            resultIntent.getIntExtra("dynamic_icon_value_key", 0));
        
        // The edited shortcut is returned under the same key it arrived with.
        launchIntent.putExtra("icon_shortcut_info", shortcutInfo);
        setResult(RESULT_OK, launchIntent);
        finish();
    }

    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The original icon picker gets a fresh intent carrying only the shortcut. The other
        // sub-screens get resultIntent itself, so they open with every current value. Toggle rows
        // have no branch here.
        SettingItem si = (SettingItem) (adapterView.getItemAtPosition(position));
        String name = si.getKey();
        if ("Background".equals(name)) {
            resultIntent.setClass(this, IosLikeIconBackgroundActivity.class);
            startActivityForResult(resultIntent, RESULT_BACKGROUND);
        } else if ("Original_icon_name".equals(name)) {
            Intent intent = new Intent(this, IosLikeIconOriginalIconActivity.class);
            intent.putExtra("icon_shortcut_info", shortcutInfo);
            startActivityForResult(intent, RESULT_ORIGINAL_ICON_NAME);
        } else if ("Scaling_rule".equals(name)) {
            resultIntent.setClass(this, IosLikeScalingRuleActivity.class);
            startActivityForResult(resultIntent, RESULT_SCALING_RULE);
        } else if ("apply_rules".equals(name)) {
            resultIntent.setClass(this, IosLikeIconDesignerApplyRulesActivity.class);
            startActivityForResult(resultIntent, RESULT_APPLY_RULES);
        } else if ("dynamic_icon".equals(name)) {
            resultIntent.setClass(this, IosLikeDynamicIconActivity.class);
            startActivityForResult(resultIntent, RESULT_DYNAMIC_ICON);
        }
    }
    
    final void confirmRestoreDefaults() {
        DialogBuilder b = new DialogBuilder(this);
        b.setTitleResId(R.string.icon_design_restore_defaults);
        // The prompt includes the label of the currently chosen apply scope.
        String entry = resultIntent.getStringExtra("apply_rules_key");
        b.setMessage(String.format(
            getResources().getString(R.string.icon_design_restore_prompt), entry));
        b.setFirstButton(R.string.ok_button, new RestoreDefaultsConfirmListener(this));
        b.setSecondButton(R.string.cancel_button, null).show();
        // Applies to the dialog that show() just opened.
        DialogBuilder.getActiveDialog().setCanceledOnTouchOutside(true);
    }
    
    private void recycleBitmaps() {
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
        }
        // Recycles the render made by redrawPreview.
        if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
            renderedBitmap.recycle();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Pairs with the true call in bindTitleView and with setShowBubble(true) in initContent.
        ItemCache.getInstance(launcherApp).getBubbleDrawable(shortcutInfo, false);
        
        shortcutInfo.setShowBubble(false);
        recycleBitmaps();
    }
    
}
