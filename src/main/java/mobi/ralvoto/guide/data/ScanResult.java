/*
 * Parses the app list JSON into an optional main item and two ordered lists; entries that are not
 * JSON objects are skipped, and missing keys leave parts empty.
 */
package mobi.ralvoto.guide.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The guide's app list: {"version": n, "main_item": {...}, "items": [...], "extra_items": [...]},
 * each app as AppItem reads it.
 */
public class ScanResult {
	private AppItem mainItem;
	private final ArrayList items = new ArrayList();
	private final ArrayList extraItems = new ArrayList();

	public ScanResult() {
	}

	public ScanResult(JSONObject list) {
		JSONObject main = list.optJSONObject("main_item");
		if (main != null) {
			mainItem = new AppItem(main);
		}
		read(list.optJSONArray("items"), items);
		read(list.optJSONArray("extra_items"), extraItems);
	}

	private static void read(JSONArray array, ArrayList into) {
		// A missing array comes back as null, which this loop condition treats as zero entries.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				into.add(new AppItem(item));
			}
		}
	}

	/**
	 * True only when all three parts are missing, for example for {"version": 2} alone.
	 */
	public boolean isEmpty() {
		return mainItem == null && items.isEmpty() && extraItems.isEmpty();
	}

	public AppItem getMainItem() {
		return mainItem;
	}

	public ArrayList getItems() {
		return items;
	}

	public ArrayList getExtraItems() {
		return extraItems;
	}
}
