/*
 * Lets the user browse installed themes in a grid, open a paged preview of one theme's bitmaps,
 * and then apply or uninstall that theme. Theme data is loaded by a ThemeLoadTask, started in
 * onCreate and restarted by reloadThemes. dataLock guards reads of the selected entry and writes
 * of selectedIndex. Applying writes the theme into the "settings" preferences and finishes with
 * RESULT_OK, while back from the grid finishes with RESULT_CANCELED. Uninstalling either succeeds
 * through ThemeScanner or opens the system delete screen, and in that case onResume reloads the
 * list once the package is gone.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.belrotor.theme.manager.Dimens;
import cn.belrotor.theme.manager.LayoutIds;
import cn.belrotor.theme.manager.Layouts;
import cn.belrotor.theme.manager.Strings;
import cn.belrotor.theme.manager.ViewIds;
import cn.belrotor.theme2.ThemeInfo;
import cn.belrotor.theme2.ThemeScanner;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.ArrayList;

public class ThemeManagerActivity extends MultiLanguageBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Theme entries, read as ThemeInfo. Index reads of the selection lock dataLock, while
	 * clearPreviews locks the list object itself.
	 */
	ArrayList themes;
	/**
	 * ImageViews reused by position for preview pages; see getThumbnailView.
	 */
	private ArrayList thumbnails;
	private ThemePreviewGridView gridView;
	private ThemePreviewGalleryView galleryView;
	private LayoutInflater inflater;
	private RelativeLayout previewContainer;
	private Button applyButton;
	private Button deleteButton;
	private TextView titleView;
	/**
	 * Width given to each gallery page. It is 0 until a configuration change, so showSelectedTheme
	 * falls back to the gallery's current width.
	 */
	private int screenWidth;
	private boolean previewShown;
	
	ThemeListAdapter adapter;
	
	private LinearLayout pageLayout;
	private IPhoneNavigationLayout navigationLayout;
	private ThemeLoadTask loadTask;
	
	/**
	 * -1 means no theme is chosen; every read checks it against the list bounds.
	 */
	int selectedIndex;
	
	Object dataLock;
	
	/**
	 * Set to true when a theme is applied.
	 */
	static boolean themeChanged = false;
	
	SharedPreferences prefs;
	
	/**
	 * Set while the system uninstall screen is open for pendingPackage, so onResume can check the
	 * outcome.
	 */
	private boolean uninstallPending;
	private String pendingPackage = null;
	private Toast toast = null;
	
	
	private void clearPreviews () {
		// Cancels any running load before the entries are recycled and removed.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		
		synchronized (themes) {
			for (int i = 0; i < themes.size(); i++) {
				ThemeInfo theme = (ThemeInfo) themes.get(i);
				theme.recycleAll();
			}
			themes.clear();
		}
		
		gridView.setVisibility(View.GONE);
		galleryView.setVisibility(View.GONE);
		// The gallery is emptied and the cached thumbnail views are dropped, so the next preview
		// inflates new ones.
		galleryView.removeAllViews();
		thumbnails.clear();
	}
	
	private void uninstallPackage (Context context, String pkgName) {
		if (pkgName == null) {
			return;
		}
		
		// Falls back to the system uninstall screen when the theme could not be removed directly
		boolean result = ThemeScanner.tryUninstall(context, pkgName);
		
		// On direct success the list reloads at once. Otherwise the system delete screen is
		// started and the reload waits for onResume.
		if (result) {
			showToast(Strings.themeUninstalled);
			reloadThemes();
		} else {
			Uri packageUri = Uri.parse("package:" + pkgName);
			Intent packageIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			uninstallPending = true;
			pendingPackage = pkgName;
			try {
				startActivity(packageIntent);
			} catch (Exception ex) {
				Log.e("ThemeManagerActivity", ex.toString());
				// If starting the screen fails, nothing is left pending, so onResume skips the
				// check.
				uninstallPending = false;
			}
		}
	}
	
	private boolean isPackageInstalled (String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			// A NameNotFoundException means the package is absent and leaves installed false.
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			installed = pi != null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
	
	private ImageView getThumbnailView (int index) {
		ImageView view;
		// Reuses the cached view for this index or inflates and appends a new one.
		// showSelectedTheme asks for indexes 0, 1, 2 in order, so an appended view lands at the
		// requested index; with two cached views, for example, index 2 inflates the third.
		if (thumbnails.size() - 1 < index) {
			view = (ImageView) inflater.inflate(Layouts.thumbnailItem, null);
			thumbnails.add(view);
		} else {
			view = (ImageView) thumbnails.get(index);
		}
		return view;
	}
	
	private void togglePreview () {
		if (previewShown) {
			showGrid();
		} else {
			showPreview();
		}
	}
	
	private void showGrid () {
		// Grid and preview take turns, and only the visible one is focusable.
		galleryView.setFocusable(false);
		previewContainer.setVisibility(View.GONE);
		gridView.setFocusable(true);
		gridView.setVisibility(View.VISIBLE);
		titleView.setText(Strings.themesTitle);
		previewShown = false;
	}
	
	private void showToast (int messageId) {
		// Cancels the previous toast so that quick repeats replace it instead of queueing.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(ThemeManagerActivity.this, messageId, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	private void showPreview () {
		gridView.setFocusable(false);
		gridView.setVisibility(View.GONE);
		galleryView.setFocusable(true);
		showSelectedTheme();
		previewContainer.setVisibility(View.VISIBLE);
		previewShown = true;
	}
	
	private void showSelectedTheme () {
		ThemeInfo theme;
		synchronized (dataLock) {
			// The bounds check and the read happen under dataLock, so selection and list are seen
			// together. An invalid index leaves the current screen untouched.
			if (themes == null || selectedIndex < 0 || selectedIndex > themes.size() - 1) {
				return;
			}
			theme = (ThemeInfo) themes.get(selectedIndex);
		}
		titleView.setText(theme.defaultTitle);
		// Views are removed before being added again because the cached thumbnail views may still
		// be attached to the gallery from the last preview.
		galleryView.removeAllViews();
		if (pageLayout == null) {
			pageLayout = (LinearLayout) inflater.inflate(Layouts.previewPage, null);
		}
		
		
		ArrayList list = theme.bitmaps;
		for (int i = 0; i < list.size(); i++) {
			if (list.size() > 0) {
				ImageView view = getThumbnailView(i);
				view.setImageBitmap((Bitmap) list.get(i));
				galleryView.addView(view);
			}
		}
		
		// Example: before any configuration change screenWidth is 0, so the gallery's own width is
		// used and kept for later previews.
		if (screenWidth <= 0) {
			screenWidth = galleryView.getWidth();
		}
		galleryView.setPageWidth(screenWidth);
	}
	
	/**
	 * Skips the notification while the preview hides the grid; showGrid does not notify
	 * afterwards.
	 */
	final void refreshAdapter () {
		if (!previewShown) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android requires window features to be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(Layouts.themeManager);
		
		Resources res = getResources();
		
		screenWidth = 0;
		
		previewShown = false;
		uninstallPending = false;
		pendingPackage = null;
		
		// The lock and the list are created before the adapter is built over themes and before the
		// load task starts.
		dataLock = new Object();
		themes = new ArrayList();
		
		inflater = LayoutInflater.from(this);
		
		prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
		
		previewContainer = (RelativeLayout) findViewById(ViewIds.previewContainer);
		DivideLayout buttonLayout = (DivideLayout) findViewById(ViewIds.buttonBar);
		applyButton = (Button) findViewById(ViewIds.applyButton);
		deleteButton = (Button) findViewById(ViewIds.deleteButton);
		
		// Button bar gaps come from dimension resources, truncated to whole pixels, and are set
		// before the first layout pass reads them.
		buttonLayout.setSpaceGrid((int) res.getDimension(Dimens.buttonSpaceGrid));
		buttonLayout.setSpaceHorizontal((int) res.getDimension(Dimens.buttonSpaceHorizontal));
		buttonLayout.setSpaceVertical((int) res.getDimension(Dimens.buttonSpaceVertical));
		
		navigationLayout = (IPhoneNavigationLayout) findViewById(ViewIds.navigationBar);
		titleView = new TextView(this);
		
		titleView.setTextColor(Color.WHITE);
		titleView.setShadowLayer(0.5f, 0, -2, Color.argb(255, 0, 0, 0));
		titleView.setText(Strings.themesTitle);
		titleView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, res.getDimension(Dimens.titleTextSize));
		titleView.setGravity(Gravity.CENTER);
		
		// CENTER gravity in these LayoutParams makes IPhoneNavigationLayout center the title both
		// ways within the middle third.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER;
		
		titleView.setLayoutParams(p);
		
		navigationLayout.setMidView(titleView);
		
		gridView = (ThemePreviewGridView) findViewById(ViewIds.themeGrid);
		
		adapter = new ThemeListAdapter(this, themes);
		gridView.setAdapter(adapter);
		
		galleryView = (ThemePreviewGalleryView) findViewById(ViewIds.themeGallery);
		
		galleryView.setPaddingTop((int) res.getDimension(Dimens.galleryPaddingTop));
		galleryView.setAspect(res.getInteger(LayoutIds.pageLayoutId));
		galleryView.setPageHeight((int) res.getDimension(Dimens.pageHeight));
		
		pageLayout = null;
		
		thumbnails = new ArrayList();
		
		selectedIndex = -1;
		
		// Marks the theme stored by an earlier apply as selected in the grid; the value is null
		// when none was saved.
		String curTheme = prefs.getString("current_theme", null);
		adapter.setSelectedPackage(curTheme);
		
		loadTask = new ThemeLoadTask(this);
		try {
			loadTask.execute((Object) null);
		} catch (IllegalStateException e) {
			Log.e("ThemeManagerActivity", e.toString());
		}
		
		applyButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		gridView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on return from the system uninstall screen. The list is reloaded only if the
		// package is really gone, since that screen can close without removing it.
		if (uninstallPending) {
			uninstallPending = false;
			boolean result = !isPackageInstalled(pendingPackage);
			if (result) {
				reloadThemes();
			}
			pendingPackage = null;
		}
	}
	
	private void reloadThemes () {
		try {
			showGrid();
			
			// The old task is cancelled and a new instance is created for each reload.
			loadTask.cancel(true);
			loadTask = new ThemeLoadTask(this);
			loadTask.execute((Object) null);
		} catch (IllegalStateException e) {
			Log.e("ThemeManagerActivity", e.toString());
		}
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.equals(applyButton)) {
			ThemeInfo theme;
			
			synchronized (dataLock) {
				if (themes == null || selectedIndex < 0 || selectedIndex > themes.size() - 1) {
					return;
				}
				theme = (ThemeInfo) themes.get(selectedIndex);
			}
			
			themeChanged = true;
			
			SharedPreferences.Editor editor = prefs.edit();
			// Stores packagePattern as the current theme. current_maker is written only for a
			// positive iconCount and removed otherwise, so no value from an earlier theme remains.
			// commit writes synchronously before the activity finishes.
			editor.putString("current_theme", theme.packagePattern);
			if (theme.iconCount > 0) {
				editor.putInt("current_maker", theme.iconCount);
			} else {
				editor.remove("current_maker");
			}
			editor.putBoolean("current_changed", true);
			editor.putBoolean("change_theme", true);
			editor.commit();
			
			// Frees preview data and stops loading before leaving.
			clearPreviews();
			
			setResult(RESULT_OK);
			
			finish();
		} else if (v.equals(deleteButton)) {
			ThemeInfo theme;
			synchronized (dataLock) {
				if (themes == null || selectedIndex < 0 || selectedIndex > themes.size() - 1) {
					return;
				}
				theme = (ThemeInfo) themes.get(selectedIndex);
			}
			
			// Uninstalling uses packageName, whereas applying stores packagePattern.
			uninstallPackage(this, theme.packageName);
		}
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ThemeInfo theme;
		// position is checked against the list before the read; only the write of selectedIndex
		// takes dataLock.
		if (themes == null || position > themes.size() - 1) {
			return;
		}
		theme = (ThemeInfo) themes.get(position);
		
		synchronized (dataLock) {
			selectedIndex = position;
		}
		
		adapter.setSelectedPackage(theme.packagePattern);
		
		// With the grid showing, previewShown is false, so this opens the preview of the tapped
		// theme.
		togglePreview();
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open preview and consumes the event. From the grid it frees previews,
			// finishes with RESULT_CANCELED and still passes the key on to the superclass.
			if (previewShown) {
				showGrid();
				return true;
			} else {
				clearPreviews();
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies the values that can differ per configuration: page width from the display,
		// gallery aspect, button bar gaps and the adapter's selected position. An open preview is
		// rebuilt so that its pages use the new width.
		super.onConfigurationChanged(newConfig);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screenWidth = metrics.widthPixels;
		galleryView.setAspect(getResources().getInteger(LayoutIds.pageLayoutId));
		
		Resources res = getResources();
		
		DivideLayout buttonLayout = (DivideLayout) findViewById(ViewIds.buttonBar);
		buttonLayout.setSpaceGrid((int) res.getDimension(Dimens.buttonSpaceGrid));
		buttonLayout.setSpaceHorizontal((int) res.getDimension(Dimens.buttonSpaceHorizontal));
		buttonLayout.setSpaceVertical((int) res.getDimension(Dimens.buttonSpaceVertical));
		
		synchronized (dataLock) {
			adapter.setSelectedPosition(selectedIndex);
		}
		
		if (previewShown) {
			showPreview();
		}
	}
}
