/*
 * Exercises the trial flow on Robolectric's application. A test sets the trial's age by writing
 * "first_use" into the "trial" preferences, then calls DownloadManager or a LicenceHandler. It
 * reads back which TaskUI dialog, if any, the code asked for through shownPrompt, and what
 * TrialManager reports. resetSingleton runs before each test so that DownloadManager.getInstance
 * makes a new instance for that test.
 */
package mobi.ralvoto.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;

import mobi.ralvoto.dialogs.licence.notify.NotifyLicenceHandler;
import mobi.ralvoto.dialogs.licence.notify.NotifyLicenceHandlerAlt;
import mobi.ralvoto.dialogs.trial.TrialManager;
import mobi.ralvoto.launcher7hdpro.R;
import mobi.ralvoto.licence.LicenceHandler;
import mobi.ralvoto.licence.handler.impl.DefaultLicenceHandler;
import mobi.ralvoto.licence.handler.impl.ExtendedLicenceHandler;
import mobi.ralvoto.licence.handler.impl.SilentLicenceHandler;
import mobi.ralvoto.licence.handler.impl.TrialLicenceHandler;
import mobi.ralvoto.licence.handler.receiver.ReceiverLicenceHandler;
import mobi.ralvoto.licence.handler.receiver.ReceiverLicenceHandlerAlt;
import mobi.ralvoto.trial.ActionEvent;
import mobi.ralvoto.utils.TaskUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrialFlowTest {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Application app;

	@Before
	public void resetSingleton() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clears the static field reflectively so getInstance builds a new instance instead of
		// reusing one an earlier test may have left.
		instance.set(null, null);
	}

	private void startTrial(long daysAgo) {
		// first_use is now minus daysAgo days. A negative count puts it in the future:
		// startTrial(-2) stores now + 172,800,000 ms.
		app.getSharedPreferences("trial", Context.MODE_PRIVATE).edit()
				.putLong("first_use", System.currentTimeMillis() - daysAgo * DAY).commit();
	}

	/** Runs the TaskUI that the code started, if any, and gives the title of its dialog. */
	private String shownPrompt() {
		// Runs the work the code posted to the main thread, which may be what starts the TaskUI.
		shadowOf(Looper.getMainLooper()).idle();
		// Each call removes the oldest started activity, so two calls in a row see two prompts in
		// the order they were started.
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started == null) {
			return null;
		}
		assertEquals(TaskUI.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run a started activity by itself. Building it with the same intent
		// lets TaskUI show its dialog, which is then the latest one.
		Robolectric.buildActivity(TaskUI.class, started).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(IdRes.titleId)).getText().toString();
	}

	@Test
	public void manualCheckShowsTheNoticeOfAnExpiredTrialOnlyAndAButtonCodeReachesTheManager() {
		startTrial(1);
		DownloadManager.getInstance(app).checkManually();
		// At one day the tests expect no prompt, and at eight days an expired trial, so the expiry
		// limit lies between the two.
		assertNull(shownPrompt());
		assertTrue(TrialManager.isActive(app));

		startTrial(8);
		DownloadManager.getInstance(app).checkManually();
		assertEquals(app.getString(R.string.notice_title), shownPrompt());
		assertTrue(TrialManager.isExpired(app));

		// A Request button sends its code back: 10008 runs another manual check.
		new Request(app, 10008, 0, 0).onClick(null);
		assertEquals(app.getString(R.string.notice_title), shownPrompt());
	}

	@Test
	public void silentStartInitialisesTheTrialAndChecksWithoutPopup() {
		assertFalse(TrialManager.isInitialized(app));
		DownloadManager.getInstance(app).silentStart();
		assertNull(shownPrompt());
		assertTrue(TrialManager.isActive(app));
	}

	@Test
	public void anExpiredTrialStaysExpiredAndTheCheckShowsItsNoticeOnceUnasked() {
		startTrial(8);
		DownloadManager.getInstance(app).check(false);
		assertEquals(app.getString(R.string.notice_title), shownPrompt());
		DownloadManager.getInstance(app).check(false);
		// The second unasked check shows nothing, so the notice appears only once.
		assertNull(shownPrompt());
		// Starting a new round never lifts the expiry.
		TrialManager.setup(app, false);
		startTrial(0);
		// first_use now lies in the present, yet the trial stays expired, so the expired state is
		// kept apart from the age of first_use.
		assertTrue(TrialManager.isExpired(app));
		assertFalse(TrialManager.isValid(app));
	}

	@Test
	public void theExpiryNoticeAndTheLaunchPromptThatFollowsItBothShowInOrder() {
		startTrial(8);
		DownloadManager.getInstance(app).check(true);
		LicenceHandler licence = new DefaultLicenceHandler();
		licence.attach(app);
		licence.onLaunch(new ActionEvent());
		assertEquals(app.getString(R.string.notice_title), shownPrompt());
		// The notice from check(true) must come first and the launch prompt second.
		assertEquals(app.getString(R.string.first_options_title), shownPrompt());
		assertTrue(TrialManager.isExpired(app));
	}

	@Test
	public void aClockSetBackBeforeTheFirstUseIsNotValid() {
		startTrial(-2);
		assertTrue(TrialManager.isActive(app));
		assertFalse(TrialManager.isValid(app));
	}

	@Test
	public void everyHandlerPromptsAtLaunchAndStartsTheTrial() {
		LicenceHandler[] handlers = { new NotifyLicenceHandler(), new NotifyLicenceHandlerAlt(), new DefaultLicenceHandler(),
				new ExtendedLicenceHandler(), new TrialLicenceHandler(), new SilentLicenceHandler(), new ReceiverLicenceHandler(),
				new ReceiverLicenceHandlerAlt() };
		for (LicenceHandler handler : handlers) {
			// Clearing the "trial" preferences puts each handler in front of a trial that was
			// never started.
			app.getSharedPreferences("trial", Context.MODE_PRIVATE).edit().clear().commit();
			handler.attach(app);
			handler.onLaunch(new ActionEvent());
			// The handler's class name is the assert message, so a failure names the handler that
			// did not prompt.
			assertEquals(handler.getClass().getSimpleName(), app.getString(R.string.first_options_title), shownPrompt());
			assertTrue(TrialManager.isActive(app));
		}
	}

	@Test
	public void theExtendedVerifyShowsItsNoticeOnAnExpiredTrialOnly() {
		LicenceHandler extended = new ExtendedLicenceHandler();
		extended.attach(app);
		startTrial(1);
		extended.onExpire(new ActionEvent());
		assertNull(shownPrompt());
		startTrial(8);
		extended.onExpire(new ActionEvent());
		assertEquals(app.getString(R.string.seventh_options_title), shownPrompt());
	}

	@Test
	public void expiryEventsPromptAndEndTheTrial() {
		ActionEvent event = new ActionEvent();
		event.message = "Buy";

		LicenceHandler trial = new TrialLicenceHandler();
		trial.attach(app);
		// No first_use was written in this test, yet TrialLicenceHandler's onCheck shows the
		// notice and ends the trial.
		trial.onCheck(event);
		assertEquals(app.getString(R.string.notice_title), shownPrompt());
		assertTrue(TrialManager.isExpired(app));

		LicenceHandler receiver = new ReceiverLicenceHandler();
		receiver.attach(app);
		receiver.onExpire(event);
		assertEquals(app.getString(R.string.sixth_options_title), shownPrompt());

		// An invalid trial gets the date notice and is ended.
		app.getSharedPreferences("trial", Context.MODE_PRIVATE).edit().clear().commit();
		startTrial(-2);
		LicenceHandler defaults = new DefaultLicenceHandler();
		defaults.attach(app);
		defaults.onCheck(event);
		assertEquals(app.getString(R.string.date_notice_title), shownPrompt());
		assertTrue(TrialManager.isExpired(app));
		// Ending the invalid trial also leaves an entry under "10006_0_0" in the "analytics"
		// preferences.
		assertNotNull(app.getSharedPreferences("analytics", Context.MODE_PRIVATE).getAll().get("10006_0_0"));
	}
}
