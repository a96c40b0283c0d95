/*
 * Walks the app-lock set-up screen by screen as a user would: a row click in the hidden-apps
 * settings starts SettingsLockActivity for a result, a row there starts the pattern or password
 * screen, and each finished screen's result is handed back to its caller by receiveResult. Before
 * each test the default apps are installed, the launcher is started, any lock is removed and
 * external storage is marked mounted. The tests check the header or prompt texts and toasts at
 * each step, the key file in folder 3 of BackupPaths, applock_mode in the SettingsHelper
 * preferences, and Launcher.gardenLock.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.belrotor.launcher2.ui.ios.HideAppSettingActivity;
import cn.belrotor.launcher2.ui.ios.cb.SettingsHelper;
import cn.belrotor.launcher2.util.BackupPaths;
import cn.belrotor.launcher2.util.LockPatternView;
import mobi.ralvoto.launcher7hdpro.R;

/** Lock set-up: hidden apps settings, then SettingsLockActivity, then the pattern or password screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class LockSetupTest {
	/**
	 * Used only as the Context for BackupPaths and SettingsHelper.
	 */
	private Launcher launcher;

	@Before
	public void start() throws Exception {
		LauncherStart.installApps();
		launcher = LauncherStart.startLauncher().get();
		// Removing the lock here makes each test start with no stored key, so the header texts and
		// the cancel check depend on this test alone.
		GardenTest.removeLock();
		// The lock keys need the external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Clicks the row of the screen's list and returns what it started for a result. */
	static ShadowActivity.IntentForResult clickRow(Activity activity, int row) {
		// The click goes in with no item view and the row as both position and id; the next
		// started-for-result intent is popped, or null if the click started nothing.
		HideAppsTest.findList(activity.getWindow().getDecorView()).performItemClick(null, row, row);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	static String header(Activity activity) {
		return ((TextView) activity.findViewById(R.id.headerText)).getText().toString();
	}

	/**
	 * Clicks the keypad button labelled with each digit in turn, then lets 200 ms of looper time
	 * pass so the screen's reaction (new prompt, toast) has run.
	 */
	static void enter(View passwordView, String digits) {
		for (char digit : digits.toCharArray()) {
			HideAppsTest.findButton(passwordView, String.valueOf(digit)).performClick();
		}
		GardenTest.idle(200);
	}

	@Test
	public void aPatternOfFourDotsDrawnTwiceBecomesTheLock() {
		HideAppSettingActivity hide = Robolectric.buildActivity(HideAppSettingActivity.class).setup().get();
		ShadowActivity.IntentForResult toLock = clickRow(hide, 1);
		// 81 is the request code the hidden-apps screen uses for the lock set-up; the same intent
		// is handed back later with receiveResult.
		assertEquals(81, toLock.requestCode);
		SettingsLockActivity lock = Robolectric.buildActivity(SettingsLockActivity.class, toLock.intent).setup().get();
		ShadowActivity.IntentForResult toPattern = clickRow(lock, 0);
		SetLockPatternActivity pattern = Robolectric.buildActivity(SetLockPatternActivity.class, toPattern.intent).setup().get();
		LockPatternView view = (LockPatternView) pattern.findViewById(R.id.lockPattern);

		// Three dots are rejected: the header asks for at least 4, and after 2 s it returns to the
		// first prompt.
		GardenTest.drawPattern(view, 0, 1, 2);
		assertEquals("Connect at least 4 dots. Try again.", header(pattern));
		GardenTest.idle(2000);
		assertEquals("Draw an unlock pattern", header(pattern));
		// Four dots are accepted; the right footer button moves on to the confirm step.
		GardenTest.drawPattern(view, 0, 1, 2, 5);
		assertEquals("Pattern recorded", header(pattern));
		pattern.findViewById(R.id.footerRightButton).performClick();
		// A confirm that differs only in its last dot (4 instead of 5) is refused, and 2 s later
		// the confirm prompt returns; the matching pattern and the right button then finish with
		// RESULT_OK.
		GardenTest.drawPattern(view, 0, 1, 2, 4);
		assertEquals("The patterns differ. Try again.", header(pattern));
		GardenTest.idle(2000);
		assertEquals("Draw the pattern again to confirm", header(pattern));
		GardenTest.drawPattern(view, 0, 1, 2, 5);
		pattern.findViewById(R.id.footerRightButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());

		// The key is the pattern's SHA-1 in the lock folder; the mode is in home_settings.
		assertEquals(20, new File(BackupPaths.getInstance(launcher).getDirectoryPath(3) + "gestrue.key").length());
		// applock_mode is 0 for a pattern here and 1 for a password in the next test.
		assertEquals(0, SettingsHelper.getInstance(launcher).getPreferences().getInt("applock_mode", -1));
		assertTrue(Launcher.gardenLock.isLockEnabled());

		// Handing the pattern result back makes the lock screen toast the mode and finish OK;
		// handing that on makes the hidden-apps screen turn garden_switch on.
		shadowOf(lock).receiveResult(toPattern.intent, Activity.RESULT_OK, null);
		assertEquals("Lock mode: pattern", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
		shadowOf(hide).receiveResult(toLock.intent, Activity.RESULT_OK, null);
		assertTrue(SettingsHelper.getInstance(launcher).getPreferences().getBoolean("garden_switch", false));
	}

	@Test
	public void aPasswordEnteredTwiceBecomesTheLockAndACancelledSetUpKeepsIt() {
		// HiddenAppSetting is a second entry point; its row 1 also leads to SettingsLockActivity,
		// whose row 1 is the password.
		HiddenAppSetting hidden = Robolectric.buildActivity(HiddenAppSetting.class).setup().get();
		ShadowActivity.IntentForResult toLock = clickRow(hidden, 1);
		SettingsLockActivity lock = Robolectric.buildActivity(SettingsLockActivity.class, toLock.intent).setup().get();
		ShadowActivity.IntentForResult toPassword = clickRow(lock, 1);
		SetIPhoneLockPasswordActivity password = Robolectric.buildActivity(SetIPhoneLockPasswordActivity.class,
				toPassword.intent).setup().get();
		View keys = password.findViewById(R.id.lockPassword);
		TextView prompt = (TextView) password.findViewById(R.id.passwordPrompt);

		// Four digits complete an entry with no OK key; a mismatch (1235) toasts, and the prompt
		// goes back to a new password, so both entries must then be made again.
		enter(keys, "1234");
		assertEquals("Enter the password again", prompt.getText().toString());
		enter(keys, "1235");
		assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
		assertEquals("Enter a new password", prompt.getText().toString());
		enter(keys, "1234");
		enter(keys, "1234");
		assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
		// Only a non-empty key file is checked; unlike the pattern key, no fixed length is
		// asserted.
		assertTrue(new File(BackupPaths.getInstance(launcher).getDirectoryPath(3) + "number.key").length() > 0);
		assertEquals(1, SettingsHelper.getInstance(launcher).getPreferences().getInt("applock_mode", -1));
		assertTrue(Launcher.gardenLock.getLockPatternUtils().checkPassword("1234"));
		shadowOf(lock).receiveResult(toPassword.intent, Activity.RESULT_OK, null);
		assertEquals("Lock mode: password", ShadowToast.getTextOfLatestToast());
		shadowOf(hidden).receiveResult(toLock.intent, Activity.RESULT_OK, null);

		// The set-up opened again and left: the lock stays.
		toLock = clickRow(hidden, 1);
		// Only the hidden-apps screen gets the cancel; the stored password must still check, so a
		// cancelled set-up leaves the earlier lock in place.
		shadowOf(hidden).receiveResult(toLock.intent, Activity.RESULT_CANCELED, null);
		assertTrue(Launcher.gardenLock.isLockEnabled());
		assertTrue(Launcher.gardenLock.getLockPatternUtils().checkPassword("1234"));
	}
}
