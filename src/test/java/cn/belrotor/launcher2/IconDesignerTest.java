/*
 * Exercises the icon designer screens started from the launcher, in Robolectric with native
 * graphics so icons are real bitmaps that can be compared pixel by pixel. open enters edit mode
 * and starts the designer for one icon. pick and click tap setting rows by key or title and hand a
 * sub-screen's result back to the designer. done and answer pass the designer's result to the
 * launcher and resume it. Intents go through parcelled so each activity receives a serialized
 * copy. Each test sets the shared home controller before calling open, and leaveEditMode presses
 * back on it after every test.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.DialogBuilder;
import cn.belrotor.ioslikeui.SettingItem;
import cn.belrotor.launcher2.ui.ios.IosLikeIconDesignerActivity;
import cn.belrotor.launcher2.ui.ios.IosLikeIconOriginalIconActivity;

import java.io.File;
import java.io.FileOutputStream;

import mobi.ralvoto.launcher7hdpro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class IconDesignerTest {
	/** The home screen; it is paused while the designer is shown. */
	private static ActivityController<Launcher> home;

	/** Back leaves the edit mode that opening the designer entered (the mode is kept in a static). */
	@After
	public void leaveEditMode() {
		// home holds the controller of the latest start, so after a restart the back press reaches
		// the new launcher.
		home.get().onBackPressed();
	}

	@Test
	public void anEditModeLongPressOpensTheDesignerShowingTheIconAsItIsAndAsItWillBe() throws Exception {
		LauncherStart.installApps();
		home = LauncherStart.startLauncher();
		Launcher launcher = home.get();
		IosLikeIconDesignerActivity designer = open(launcher, "Maps");
		TextView origin = (TextView) designer.findViewById(R.id.icon_designer_origin);
		TextView styled = (TextView) designer.findViewById(R.id.icon_designer_new);
		assertEquals("Maps", origin.getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable, so both previews must show an icon
		// above their label.
		assertNotNull(origin.getCompoundDrawables()[1]);
		assertNotNull(styled.getCompoundDrawables()[1]);
	}

	@Test
	public void doneStylesTheIconOrTheChosenScopeAndKeepsItAndRestoreBringsTheOriginalBack() throws Exception {
		LauncherStart.installApps();
		home = LauncherStart.startLauncher();
		Launcher launcher = home.get();
		// Bitmaps taken before any design are the baseline: Maps must change and Mail must stay
		// equal until the scope is widened.
		Bitmap maps = bitmap(launcher, "Maps");
		Bitmap mail = bitmap(launcher, "Mail");

		IosLikeIconDesignerActivity designer = open(launcher, "Maps");
		// Picking a scaling rule is the design change under test; the assertions only need the
		// icon to differ afterwards.
		pick(designer, "Scaling_rule", "0");
		done(launcher, designer);
		assertFalse(maps.sameAs(bitmap(launcher, "Maps")));
		assertTrue(mail.sameAs(bitmap(launcher, "Mail")));
		// After the first design the custom icon table must hold exactly one row, the kept design
		// for Maps.
		Cursor kept = RuntimeEnvironment.getApplication().getContentResolver().query(CustomIconColumns.contentUri, null, null, null, null);
		assertEquals(1, kept.getCount());
		kept.close();

		designer = open(launcher, "Maps");
		designer.findViewById(R.id.ios_ui_restore_btn).performClick();
		// The restore asks in a dialog; the view with id 4097 in it is clicked before the
		// designer's answer goes to the launcher.
		DialogBuilder.getActiveDialog().findViewById(4097).performClick();
		answer(launcher, designer);
		// Restoring must give back a bitmap identical to the baseline and leave the table empty.
		assertTrue(maps.sameAs(bitmap(launcher, "Maps")));
		kept = RuntimeEnvironment.getApplication().getContentResolver().query(CustomIconColumns.contentUri, null, null, null, null);
		assertEquals(0, kept.getCount());
		kept.close();

		designer = open(launcher, "Maps");
		pick(designer, "Scaling_rule", "0");
		// The apply_rules choice is matched by its displayed title from the string resource, since
		// click accepts a key or a title; with it the design must reach Mail too.
		pick(designer, "apply_rules", designer.getString(R.string.icon_design_apply_rules_2));
		done(launcher, designer);
		assertFalse(mail.sameAs(bitmap(launcher, "Mail")));

		// The designs stay after a restart.
		Bitmap styled = bitmap(launcher, "Mail");
		// A full teardown and a new start show whether the Mail design is read back, compared with
		// the bitmap taken just before.
		home.pause().stop().destroy();
		home = LauncherStart.startLauncher();
		LiveIconsTest.settle();
		assertTrue(styled.sameAs(bitmap(home.get(), "Mail")));
	}

	@Test
	public void theDynamicIconScreenTurnsAnIconIntoTheCalendar() throws Exception {
		LauncherStart.installApps();
		home = LauncherStart.startLauncher();
		Launcher launcher = home.get();
		IosLikeIconDesignerActivity designer = open(launcher, "Notes");
		pick(designer, "dynamic_icon", designer.getString(R.string.icon_design_dynamic_icon_calendar));
		done(launcher, designer);
		AtomItemInfo notes = (AtomItemInfo) LiveIconsTest.icon(launcher, "Notes").getTag();
		// The calendar choice must give Notes a DateIconProvider and a bitmap that differs from
		// Mail's.
		assertTrue(notes.getIconProvider() instanceof DateIconProvider);
		assertFalse(bitmap(launcher, "Notes").sameAs(bitmap(launcher, "Mail")));
		// A new day redraws it too.
		ListenableBitmapDrawable before = LiveIconsTest.icon(launcher, "Notes").getOrLoadBitmapDrawable();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		LiveIconsTest.settle();
		// assertNotSame compares identity: the date change must install a new drawable object, not
		// redraw into the old one.
		assertNotSame(before, LiveIconsTest.icon(launcher, "Notes").getOrLoadBitmapDrawable());
	}

	@Test
	public void aPickedImageBecomesTheIconsPicture() throws Exception {
		LauncherStart.installApps();
		home = LauncherStart.startLauncher();
		Launcher launcher = home.get();
		File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png");
		// The picked image is a 96 by 96 opaque red PNG in the app's files directory, so the
		// centre pixel of the result can be checked against 0xFFFF0000.
		Bitmap red = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xFFFF0000);
		FileOutputStream out = new FileOutputStream(image);
		red.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		IosLikeIconDesignerActivity designer = open(launcher, "Maps");
		click(designer, "Original_icon_name");
		ShadowActivity.IntentForResult started = shadowOf(designer).getNextStartedActivityForResult();
		// The original icon screen is built from the designer's request, and its gallery row must
		// ask with ACTION_GET_CONTENT.
		Activity screen = Robolectric.buildActivity(IosLikeIconOriginalIconActivity.class, started.intent).setup().get();
		click(screen, "system_gallery");
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Results go back by hand in two hops: the file URI to the original icon screen, then that
		// screen's result code and intent to the designer.
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		shadowOf(designer).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		done(launcher, designer);
		Bitmap maps = bitmap(launcher, "Maps");
		// The centre pixel must be the picked red, so the picture covers at least the middle of
		// the icon.
		assertEquals(0xFFFF0000, maps.getPixel(maps.getWidth() / 2, maps.getHeight() / 2));
	}

	/** A long press for edit mode, then one on the icon held still: the launcher starts the designer for it. */
	private static IosLikeIconDesignerActivity open(Launcher launcher, String title) {
		View icon = LiveIconsTest.icon(launcher, title);
		// The first long press enters edit mode; the second, on the same icon, starts the designer
		// for a result.
		icon.performLongClick();
		icon.performLongClick();
		ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(IosLikeIconDesignerActivity.class.getName(), started.intent.getComponent().getClassName());
		// home is paused while the designer is shown; answer resumes it.
		home.pause();
		// The designer receives a parcelled copy of the launcher's intent, not the same object.
		return Robolectric.buildActivity(IosLikeIconDesignerActivity.class, parcelled(started.intent)).setup().get();
	}

	/** Taps the designer's row with this key, then the sub-screen's row with this key or title. */
	private static void pick(Activity designer, String row, String choice) {
		click(designer, row);
		ShadowActivity.IntentForResult started = shadowOf(designer).getNextStartedActivityForResult();
		// The sub-screen's class comes from the started intent's component, so pick works for any
		// sub-screen; the raw Class cast lets buildActivity accept it.
		Activity screen = (Activity) Robolectric.buildActivity((Class) classOf(started), started.intent).setup().get();
		click(screen, choice);
		// The sub-screen's result code and data go back to the designer under the intent it was
		// started with.
		shadowOf(designer).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static Class<?> classOf(ShadowActivity.IntentForResult started) {
		try {
			return Class.forName(started.intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A component class that cannot be loaded fails the test as an AssertionError rather
			// than a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Done (the title bar's main button). */
	private static void done(Launcher launcher, IosLikeIconDesignerActivity designer) throws Exception {
		// buttonRight is the Done button; the designer sets its result on the click, and answer
		// passes it on.
		designer.findViewById(R.id.buttonRight).performClick();
		answer(launcher, designer);
	}

	/** The launcher takes the designer's answer. */
	private static void answer(Launcher launcher, IosLikeIconDesignerActivity designer) throws Exception {
		ShadowActivity shadow = shadowOf(designer);
		// The launcher gets a parcelled copy of the result data; home is then resumed and settle
		// runs before any bitmap is read.
		shadowOf(launcher).receiveResult(shadow.getResultIntent(), shadow.getResultCode(), parcelled(shadow.getResultIntent()));
		home.resume();
		LiveIconsTest.settle();
	}

	/** Intents cross to another activity as a parcel, as on a device. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The read position is rewound to 0 after writing, otherwise createFromParcel would start
		// reading at the end of the data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The copy's extras are read with the test's class loader, so Parcelable classes from the
		// app and tests can be unmarshalled.
		copy.setExtrasClassLoader(IconDesignerTest.class.getClassLoader());
		return copy;
	}

	private static boolean click(Activity activity, String keyOrTitle) {
		return click(activity.getWindow().getDecorView(), keyOrTitle);
	}

	private static boolean click(View view, String keyOrTitle) {
		// AdapterView is tested before ViewGroup because it is one: its adapter items are
		// searched, not its child views.
		if (view instanceof AdapterView) {
			AdapterView list = (AdapterView) view;
			for (int i = 0; i < list.getCount(); i++) {
				// Every item of an AdapterView found is cast to SettingItem, so only lists of
				// setting rows can be searched.
				SettingItem item = (SettingItem) list.getItemAtPosition(i);
				if (keyOrTitle.equals(item.getKey()) || keyOrTitle.equals(item.getTitle())) {
					// The position is passed as both position and row id, with no view; the first
					// match ends the whole search.
					list.performItemClick(null, i, i);
					return true;
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), keyOrTitle)) {
					return true;
				}
			}
		}
		// Returns whether any row was clicked; the callers ignore this, so a missing key or title
		// silently clicks nothing.
		return false;
	}

	private static Bitmap bitmap(Launcher launcher, String title) {
		// Read fresh after each change: sameAs compares pixels of two bitmaps, so a baseline must
		// be taken before the change.
		return LiveIconsTest.icon(launcher, title).getOrLoadBitmapDrawable().getBitmap();
	}
}
