package cn.belrotor.launcher2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.AppWidgetProviderInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The program's start: the Launcher activity in Robolectric (which stands for the device), with a
 * handful of apps installed in the host's package manager. It prints what each desktop page and
 * the dock show and writes a screenshot of the home screen to target/home.png.
 * Run: mvn -B -ntp test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LauncherStart {
	static final String[] APPS = { "com.example.camera:Camera", "com.example.mail:Mail", "com.example.maps:Maps",
			"com.example.notes:Notes", "com.example.music:Music", "com.example.weather:Weather" };

	/** The host's part: installs an app with a launcher activity. */
	static ComponentName installApp(String packageName, String label) {
		return installApp(new ComponentName(packageName, packageName + ".Main"), label);
	}

	/** The host's part: installs an app whose launcher activity is the given component. */
	static ComponentName installApp(ComponentName component, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ActivityInfo info = pm.addActivityIfNotPresent(component);
		info.nonLocalizedLabel = label;
		info.applicationInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(component, filter);
		return component;
	}

	/** The sample apps, and a phone app that answers the dock's dial entry. */
	static void installApps() {
		for (String app : APPS) {
			installApp(app.split(":")[0], app.split(":")[1]);
		}
		ComponentName phone = installApp("com.example.phone", "Phone");
		IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
		dial.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(phone, dial);
	}

	/** The host's part: a small resizable widget provider (1 x 1 cells and up), with no configure activity. */
	static AppWidgetProviderInfo installWidgetProvider() {
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = "com.example.clock";
		receiver.name = "com.example.clock.ClockWidget";
		receiver.nonLocalizedLabel = "Clock";
		receiver.applicationInfo = new ApplicationInfo();
		receiver.applicationInfo.packageName = receiver.packageName;
		AppWidgetProviderInfo provider = AppWidgetProviderInfoBuilder.newBuilder().setProviderInfo(receiver).build();
		provider.provider = new ComponentName(receiver.packageName, receiver.name);
		provider.minWidth = 60;
		provider.minHeight = 60;
		provider.minResizeWidth = 60;
		provider.minResizeHeight = 60;
		provider.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(provider);
		return provider;
	}

	/** The host's widget picker: binds the provider to the id the launcher asked with, and answers OK. */
	static int pickWidget(Activity launcher, AppWidgetProviderInfo provider) {
		ShadowActivity.IntentForResult pick = shadowOf(launcher).getNextStartedActivityForResult();
		int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		shadowOf(AppWidgetManager.getInstance(launcher)).bindAppWidgetId(id, provider.provider);
		shadowOf(launcher).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		return id;
	}

	/**
	 * The host's part: delivers a broadcast to the receivers that the manifest declares for it
	 * (Robolectric delivers only to receivers registered in code).
	 */
	static void deliver(Intent intent) throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (android.content.pm.ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((android.content.BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the loader thread has bound the desktop. */
	static void waitForLoader(Launcher launcher) throws InterruptedException {
		for (int i = 0; i < 200 && !launcher.isLoadingFinished(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ActivityController<Launcher> startLauncher() throws InterruptedException {
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		waitForLoader(controller.get());
		return controller;
	}

	/** "page 0, cell 2: Maps" lines for the dock and each desktop page. */
	static String describe(Launcher launcher) {
		StringBuilder out = new StringBuilder();
		Workspace workspace = launcher.getWorkspace();
		for (int page = -1; page < workspace.getScreenCount(); page++) {
			CellLayout layout = workspace.getScreen(page);
			for (int cell = 0; layout != null && cell < layout.getChildCount(); cell++) {
				ItemInfo item = (ItemInfo) layout.getChildAt(cell).getTag();
				out.append(page < 0 ? "dock" : "page " + page).append(", cell ").append(cell).append(": ")
						.append(item.getTitle()).append('\n');
			}
		}
		return out.toString();
	}

	static void screenshot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The launcher's window shows the wallpaper through; a dark one stands for it here.
		canvas.drawColor(0xFF2B3A55);
		root.draw(canvas);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void showsTheHomeScreen() throws Exception {
		installApps();
		Launcher launcher = startLauncher().get();
		System.out.print(describe(launcher));
		screenshot(launcher, "target/home.png");
		System.out.println("screenshot: target/home.png");
	}
}
