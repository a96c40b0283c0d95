package mobi.ralvoto.guide.loader;

import android.content.SharedPreferences;
import android.os.Handler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import mobi.ralvoto.guide.data.ScanResult;

/**
 * One load: the kept list first (what 0), then the server's if its version is newer (what 0, or 3
 * after a kept one); what 1 when neither has anything to show.
 */
class AppListLoadTask implements Runnable {
	final AppListLoader loader;
	final Handler handler;
	final SharedPreferences prefs;
	AppListLoadTask(AppListLoader loader, Handler handler, SharedPreferences prefs) {
		this.loader = loader;
		this.handler = handler;
		this.prefs = prefs;
	}
	public void run() {
		boolean shown = false;
		String kept = prefs.getString("app_list", null);
		try {
			if (kept != null) {
				ScanResult result = new ScanResult(new JSONObject(kept));
				if (!result.isEmpty()) {
					handler.obtainMessage(0, result).sendToTarget();
					shown = true;
				}
			}
			String json = loader.fetch();
			JSONObject list = new JSONObject(json);
			int version = list.optInt("version");
			if (kept == null || version > prefs.getInt("version", 0)) {
				prefs.edit().putString("app_list", json).putInt("version", version).commit();
				ScanResult result = new ScanResult(list);
				handler.obtainMessage(result.isEmpty() ? 1 : shown ? 3 : 0, result).sendToTarget();
				return;
			}
		} catch (IOException e) {
			// No server: what was kept stays.
		} catch (JSONException e) {
			// A list that does not read counts as none.
		}
		if (!shown) {
			handler.sendEmptyMessage(1);
		}
	}
}
