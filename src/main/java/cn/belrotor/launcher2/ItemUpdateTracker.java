/*
 * Keeps, for each ItemSource, a list of launcher items whose flags follow that source, and
 * registers itself as the source's observer when the first item is attached. When a source reports
 * a value, matching items take the new flags and each change is posted to the Launcher's handler
 * as message 3. One instance is shared through getInstance; after release it stops tracking, and
 * the next getInstance builds a new one.
 */
package cn.belrotor.launcher2;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ItemUpdateTracker implements ItemChangeObserver {

	private static ItemUpdateTracker instance;
	/**
	 * Maps each ItemSource to an ArrayList of ItemInfo. release sets it to null, after which every
	 * public method returns without doing anything.
	 */
	private HashMap pendingItems = new HashMap();
	private Launcher launcher;

	/**
	 * ctx is any context of the LauncherApplication (the model's receiver passes the application's).
	 * The launcher is captured once, here.
	 */
	private ItemUpdateTracker(Context ctx) {
		LauncherApplication app = (LauncherApplication) ctx.getApplicationContext();
		launcher = app.getLauncher();
	}

	public static ItemUpdateTracker getInstance(Context ctx) {
		if (instance == null) {
			instance = new ItemUpdateTracker(ctx);
		}
		return instance;
	}

	private void notifyItemChanged(ItemInfo item) {
		// The launcher was captured once at construction. The message carries the item as obj.
		Handler h = launcher.getHandler();
		h.sendMessage(h.obtainMessage(3, item));
	}

	private void clearAll() {
		if (pendingItems != null) {
			Set entrySet = pendingItems.entrySet();
			if (entrySet != null) {
				Iterator iter = entrySet.iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry)iter.next();
					ArrayList list = (ArrayList)entry.getValue();
					if (list != null) {
						list.clear();
					}
				}
				pendingItems.clear();
				pendingItems = null;
			}
		}

	}

	public void release() {
		clearAll();
		// Clearing the static reference lets the next getInstance create a fresh tracker.
		instance = null;
	}

	public void detach(ItemSource target) {
		if (pendingItems == null || target == null) return;
		target.removeObserver(this);
		// Each tracked item is reset to flags 0 and announced before the source's entry is
		// removed.
		if (pendingItems.containsKey(target)) {
			ArrayList list = (ArrayList)pendingItems.get(target);
			int i = 0;
			int n = list.size();
			for (;i<n;i++) {
				ItemInfo item = (ItemInfo)list.get(i);
				item.setItemFlags(0);
				notifyItemChanged(item);
			}
			pendingItems.remove(target);
			target.removeObserver(this);
		}		
	}

	public void attach(ItemSource target, ItemInfo item) {
		if (pendingItems == null) return;
		if (pendingItems.containsKey(target)) {
			ArrayList list = (ArrayList)pendingItems.get(target);
			// An item is listed once per source, and the observer is registered only when a
			// source's first item arrives.
			if (!list.contains(item)) {
				list.add(item);
			}
		} else {
			ArrayList list = new ArrayList();
			list.add(item);
			pendingItems.put(target, list);
			target.addObserver(this);
		}
	}

	@Override
	public void onValueChanged(Object source, Object newValue) {
		if (pendingItems != null && newValue != null && pendingItems.containsKey(source)) {
			ArrayList list = (ArrayList) pendingItems.get(source);
			// Plugin sources send ComponentEvents. Each item whose intent component has the
			// event's package takes evt.state.
			if(source instanceof PluginMessenger) {
				if (newValue instanceof ComponentEvent) {
					ComponentEvent evt = (ComponentEvent)newValue;
					Iterator iter = list.iterator();
					while (iter.hasNext()) {
						Object obj = iter.next();
						if (obj instanceof ItemInfo) {
							ComponentName cn = ((ItemInfo)obj).getIntent().getComponent();
							String pkg = evt.component.getPackageName();
				
							if (cn.getPackageName().equals(pkg)) {
								// An update is skipped only when the item already has flags 0 and
								// the new state is also 0. For example, flags 2 with state 2 still
								// notifies again.
								if (((ItemInfo)obj).getItemFlags() != evt.state || evt.state != 0) {
									((ItemInfo)obj).setItemFlags(evt.state);
									notifyItemChanged((ItemInfo)obj);
								}
							}
						}
					}			
				}
			} else {
				// Other sources' values are parsed from toString as an int; a non-numeric value
				// throws NumberFormatException.
				int flags = Integer.parseInt(newValue.toString());
				Iterator iter = list.iterator();
				while(iter.hasNext()) {
					ItemInfo item = (ItemInfo)iter.next();
					if (item.getItemFlags() != flags || flags != 0) {
						item.setItemFlags(flags);
						notifyItemChanged(item);
					}
				}
			}

		}
	}

	@SuppressWarnings("unchecked")
	public void refreshAll() {
		if (pendingItems != null) {
			Set entrySet = pendingItems.entrySet();
			Iterator iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ItemSource source = (ItemSource)entry.getKey();
				if (source instanceof PluginMessenger) {
					ArrayList list = (ArrayList)entry.getValue();
					Iterator it = list.iterator();
					while (it.hasNext()) {
						Object obj = it.next();
						if (obj instanceof ItemInfo) {
							// Asks the plugin source about each item's component; the return value
							// is discarded.
							source.resolve(((ItemInfo)obj).getIntent().getComponent());
						}
					}
				} else {
					// Other sources are read again with resolve(null) and fed through
					// onValueChanged, which ignores a null result.
					onValueChanged(source, source.resolve(null));
				}
			}
		}
	}
}
