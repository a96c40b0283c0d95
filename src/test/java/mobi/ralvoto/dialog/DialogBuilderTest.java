/*
 * Drives DialogBuilder on a plain Robolectric activity and checks the MessageDialog it builds. The
 * first test uses the setters, and the second fills the DialogBuilder2 params directly. Each test
 * then looks up the buttons by the view ids 4097 to 4100 and clicks one to see the dialog close.
 */
package mobi.ralvoto.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import mobi.ralvoto.dialogs.IdRes;
import mobi.ralvoto.launcher7hdpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogBuilderTest {
	/**
	 * Counts onClick calls so a test can tell which of two listeners a button ran.
	 */
	static class CountingListener implements View.OnClickListener {
		int clicks;

		@Override
		public void onClick(View view) {
			clicks++;
		}
	}

	@Test
	public void showsTitleMessageButtonsAndAClickRunsItsListenerAndDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CountingListener yes = new CountingListener();
		CountingListener no = new CountingListener();
		DialogBuilder builder = new DialogBuilder(activity).setMessage("Title").setPositiveButton("Yes", yes).setNegativeButton("No", no);
		// The asserts below expect setMessage's text in the IdRes.titleId view and params.title's
		// text in IdRes.messageId.
		builder.getParams().title = "Body";
		MessageDialog dialog = builder.build();

		assertTrue(dialog.isShowing());
		assertEquals("Title", ((TextView) dialog.findViewById(IdRes.titleId)).getText().toString());
		assertEquals("Body", ((TextView) dialog.findViewById(IdRes.messageId)).getText().toString());
		assertEquals("Yes", ((Button) dialog.findViewById(4097)).getText().toString());
		assertEquals("No", ((Button) dialog.findViewById(4099)).getText().toString());
		// Only a positive and a negative button were set, so id 4098 must have no view.
		assertNull(dialog.findViewById(4098));

		// Clicking the negative button must run only its own listener and must dismiss the dialog.
		dialog.findViewById(4099).performClick();
		assertEquals(1, no.clicks);
		assertEquals(0, yes.clicks);
		assertFalse(dialog.isShowing());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fourButtonsWithDefaultLabelsAndListeners() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogBuilder builder = new DialogBuilder(activity);
		DialogBuilder2 params = builder.getParams();
		params.showHeader = true;
		params.showDivider = true;
		params.neutralTextRes = R.string.dialog_ok;
		params.showTitle = true;
		params.showShadow = true;
		params.thirdTextRes = R.string.dialog_cancel;
		MessageDialog dialog = builder.build();
		// Runs the main looper's pending work before the buttons' lines are counted.
		ShadowLooper.idleMainLooper();

		for (int id = 4097; id <= 4100; id++) {
			// Side by side on a 360 dp screen, each word shows whole on one line.
			assertEquals("button " + id, 1, ((Button) dialog.findViewById(id)).getLineCount());
		}
		assertEquals(activity.getString(R.string.dialog_ok), ((Button) dialog.findViewById(4097)).getText().toString());
		assertEquals(activity.getString(R.string.dialog_cancel), ((Button) dialog.findViewById(4099)).getText().toString());
		// The second button's default listener closes the dialog.
		dialog.findViewById(4098).performClick();
		assertFalse(dialog.isShowing());
	}
}
