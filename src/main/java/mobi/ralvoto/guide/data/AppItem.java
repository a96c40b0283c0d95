package mobi.ralvoto.guide.data;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.Serializable;

import org.json.JSONObject;

import mobi.ralvoto.guide.common.GuideConstants;

/**
 * A row of the guide: a group header (title and type) or a listed app, read from the app list:
 * {"title", "package", "size" (a whole number), "picture" (URL), "apk" (URL)}.
 */
public class AppItem implements Serializable {
	private String title;
	private String packageName;
	private String size;
	private String percent;
	private String picture;
	private String apk;
	private int type;

	public AppItem() {
	}

	AppItem(JSONObject json) {
		title = json.optString("title");
		packageName = json.optString("package");
		size = json.optString("size", "0");
		picture = json.optString("picture", null);
		apk = json.optString("apk", null);
	}

	/** STATE_INSTALLED when the package is on the device, else STATE_NOT_INSTALLED. */
	public String getInstallState(PackageManager packageManager, Context context) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return GuideConstants.STATE_INSTALLED;
		} catch (PackageManager.NameNotFoundException e) {
			return GuideConstants.STATE_NOT_INSTALLED;
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSize() {
		return size;
	}

	/** The item's share of the listed apps' whole size, in percent. */
	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getPicture() {
		return picture;
	}

	public String getApk() {
		return apk;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
