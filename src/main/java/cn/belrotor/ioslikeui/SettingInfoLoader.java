/*
 * Reads typed-array resources that describe setting entries and caches, per resource id, a list of
 * SettingInfo items and, when present, a string pair. getInstance keeps one shared instance that
 * preloads every id in startIndex up to but not including endIndex, and reloads that same range
 * when the locale string changes. loadItems creates callbacks by reflection from class names
 * stored in the resources. clear sets both caches to null, so the instance must not be used
 * afterwards; release also drops it so the next getInstance builds a new one.
 */
package cn.belrotor.ioslikeui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import cn.belrotor.ioslikeui.action.ActivityAction;
import cn.belrotor.ioslikeui.action.ActivityCallbackAction;
import cn.belrotor.ioslikeui.action.ValueProvider;
import cn.belrotor.ioslikeui.multilangsupport.MultiLanguageBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingInfoLoader {
	
	private Context appContext;
	private boolean useActivityResources = false;
	private Resources resources;
	private String locale;
	private int startIndex;
	private int endIndex;
	private static SettingInfoLoader instance;
	private static final String[] EMPTY_PAIR = new String[] {null, null};
	
	private SparseArray listCache = new SparseArray();
	private SparseArray stringCache = new SparseArray();
	
	/**
	 * The range arguments are used only when the instance is first created. After a first call
	 * with 0 and 3, a later call with 5 and 9 still reloads ids 0 to 2 on a locale change.
	 */
	public static SettingInfoLoader getInstance(Context context, int startIndex, int endIndex) {
		String locale = context.getResources().getConfiguration().locale.toString();
		if (instance == null) {
			instance = new SettingInfoLoader(context, startIndex, endIndex);
			instance.locale = locale;
			instance.startIndex = startIndex;
			instance.endIndex = endIndex;
		} else if (!instance.locale.equals(locale)) {
			instance.locale = locale;
			instance.init(context, instance.startIndex, instance.endIndex);
		}
		return instance;
	}
	
	public static void release() {
		if (instance != null) {
			instance.clear();
		}
		instance = null;
	}
	
	private SettingInfoLoader(Context context, int startIndex, int endIndex) {
		init(context, startIndex, endIndex);
	}
	
	private void init(Context context, int startIndex, int endIndex) {
		appContext = context.getApplicationContext();
		// useActivityResources is changed only when the context is a MultiLanguageBaseActivity, so
		// a reload from another kind of context keeps the earlier choice.
		if (context instanceof MultiLanguageBaseActivity) {
			useActivityResources = ((MultiLanguageBaseActivity)context).isCustomLanguageEnabled();
		}
		
		if (useActivityResources) {
			resources = context.getResources();
		} else {
			resources = appContext.getResources();
		}
		
		listCache.clear();
		stringCache.clear();
		for(int i = startIndex;i<endIndex;++i) {
			loadItems(i);
		}
	}
	
	public List getList(int resId) {
		return (List)listCache .get(resId);
	}
	
	public String getString(int resId) {
		// Returns the second string of the pair stored by a type-1000 entry. For an id with no
		// pair, EMPTY_PAIR makes the result null.
		return ((String[])stringCache.get(resId, EMPTY_PAIR))[1];
	}
	
	public void clear() {
		if (stringCache != null) {
			stringCache.clear();
			stringCache = null;
		}
		if (listCache != null) {
			listCache .clear();
			listCache = null;
		}
	}
	
	public void loadItems(int resId) {
		TypedArray array = resources.obtainTypedArray(resId);
		ArrayList items = new ArrayList();
		// The list goes into the cache before parsing, so a populator adds to the cached list
		// directly.
		listCache .put(resId, items);
		// Each entry spans six slots: title, type, class, value, icon, summary
		for(int i = 0;i<array.length();) {
			// Index walk for the first entry: title 0, type 1, class 2, then i stays at 3 for the
			// value slot, the icon is at 4 and the summary at 5; adding 3 moves i to 6, the start
			// of the next entry.
			String title = array.getString(i++);
			int type = array.getInt(i++, 0);
			String summary;
			String clazz = array.getString(i++);
			String summaryResource;
			// Without activity resources the array resolves its own strings; otherwise references
			// are looked up in the chosen resources so that the custom language applies.
			if (!useActivityResources) {
				summaryResource = array.getString(i);
				summary = array.getString(i + 2);
			} else {
				summaryResource = getResourceString(array, i);
				summary = getResourceString(array, i + 2);
			}
			
			Drawable normal;
			// A missing or unreadable icon slot gives a null icon instead of stopping the load.
			try { normal = array.getDrawable(i + 1); } catch (Exception e) { normal = null;}
			i += 3;
			Intent intent;
			SettingCallback callback = null;
			try {
				// Types 1 and 13 open the class as an activity; type 2 also creates the value-slot
				// class as a ValueProvider; the listed types create the class as the callback;
				// 1001 lets a ListPopulator add items to this list; 1000 stores the class and
				// value slots as a pair. Any other type gets no callback.
				switch (type) {
				case 1:
				case 13:
					intent = new Intent(appContext, (Class<?>) Class.forName(clazz));
					callback = new ActivityAction(intent);
					break;
				case 2:
					intent = new Intent(appContext, (Class<?>) Class.forName(clazz));
					ValueProvider provider = (ValueProvider)Class.forName(summaryResource).newInstance();
					callback = new ActivityCallbackAction(intent, provider);
					break;
				case 0:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 12:
					// The class needs an accessible no-argument constructor; if it has none, the
					// trace is printed and the item is still added without a callback.
					callback = (SettingCallback)Class.forName(clazz).newInstance();
					break;
				case 1001: {
					ListPopulator populator = (ListPopulator)Class.forName(clazz).newInstance();
					populator.populate(appContext, items);
					break;
				}
				case 1000:
					String[] pair = new String[] {clazz, summaryResource};
					stringCache.put(resId, pair);
					break;
				default:
					break;
				}
			} catch (ClassNotFoundException e) {
				// a missing class leaves the item without a callback
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			// types from 1000 up are loader directives, not setting items
			if (type < 1000) {
				// The value slot becomes the item's value, so for type 2 that string is also the
				// provider class name.
				items.add(new SettingInfo(title, type, normal, summary, summaryResource, callback));
			}
		}
		array.recycle();
	}
	
	private String getResourceString(TypedArray array, int index) {
		int resId = array.getResourceId(index, -1);
		// -1 means the slot is not a reference, and its raw string is used instead.
		return (resId != -1) ? resources.getString(resId) : array.getString(index);
	}
}
