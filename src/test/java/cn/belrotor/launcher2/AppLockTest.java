/*
 * Checks the launcher's app lock on a tap. Tapping a desktop icon whose package and class are a
 * row of the applock table opens ApplockVerifyBox for a result. In that box, a wrong password
 * shows a toast and leaves it open, and the saved password finishes it with RESULT_OK. Handing
 * that result back to the launcher starts the locked app, and an icon with no lock row starts its
 * app at once.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mobi.ralvoto.launcher7hdpro.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppLockTest {
	@Test
	public void aLockedAppStartsOnlyAfterTheRightPassword() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		// Sets the password that the verify box compares entries against.
		Launcher.gardenLock.getLockPatternUtils().savePassword("1234");
		// Maps is a row of the applock table.
		ContentValues maps = new ContentValues();
		maps.put("pkgName", "com.example.maps");
		maps.put("className", "com.example.maps.Main");
		launcher.getContentResolver().insert(AppLockUris.APPLOCK_NOTIFY_URI, maps);

		// The third child of page 0 is the Maps icon in the layout that installApps and
		// startLauncher produce, and the component check below relies on it.
		launcher.getWorkspace().getScreen(0).getChildAt(2).performClick();
		ShadowActivity.IntentForResult verify = shadowOf(launcher).getNextStartedActivityForResult();
		assertEquals(ApplockVerifyBox.class.getName(), verify.intent.getComponent().getClassName());
		ApplockVerifyBox box = Robolectric.buildActivity(ApplockVerifyBox.class, verify.intent).setup().get();
		EditText password = (EditText) box.findViewById(R.id.passwordEdit);
		password.setText("1111");
		box.findViewById(R.id.verifyOk).performClick();
		// 1111 fails, so the toast shows and the box stays open for another try.
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(box.isFinishing());
		password.setText("1234");
		box.findViewById(R.id.verifyOk).performClick();
		assertTrue(box.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(box).getResultCode());

		// The box's result intent is delivered to the launcher through the shadow, and the
		// launcher then starts the locked component.
		shadowOf(launcher).receiveResult(verify.intent, Activity.RESULT_OK, shadowOf(box).getResultIntent());
		assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());

		// An app without a lock starts at once.
		launcher.getWorkspace().getScreen(0).getChildAt(1).performClick();
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
	}
}
