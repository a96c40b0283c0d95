/*
 * Drives the quick search screen end to end: swipeDown starts the launcher, lets the workspace
 * scroll settle, sends a downward touch gesture to the decor view, and builds the SearchActivity
 * from the intent the launcher started, giving it window focus. Keys go through
 * ViewRootImpl.dispatchInputEvent, so they pass the window's input stages, focus moves included,
 * like real presses, and typing then allows 200 ms of looper time for the suggestion list. rows
 * reads the titles of the shown suggestion rows in order, each followed by ';'. The tests cover
 * the keyboard and Back, match order and clearing, web search and starting apps by tap or Enter,
 * and focus moving onto each row's refine button.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.belrotor.fmquicksearch.SearchActivity;
import mobi.ralvoto.launcher7hdpro.R;

/** Quick search: a downward swipe on the desktop opens the search screen over it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class QuickSearchTest {

	/** Starts the launcher, swipes down on the desktop and opens the screen the swipe asks for. */
	private static SearchActivity swipeDown() throws Exception {
		LauncherStart.installApps();
		Launcher launcher = LauncherStart.startLauncher().get();
		// A frame after the start: the workspace's scroll to its page lands.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Applies the scroll's current position, so the touch below lands on the settled page.
		launcher.getWorkspace().computeScroll();
		View root = launcher.getWindow().getDecorView();
		long time = SystemClock.uptimeMillis();
		// Down at (180, 200), a move 120 px down and 2 px right within 50 ms, then up: a mostly
		// vertical downward swipe.
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 180, 200, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 182, 320, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 182, 320, 0));
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		// Window focus is given so the query field can take focus and show the soft keyboard, as
		// the first test checks.
		return Robolectric.buildActivity(SearchActivity.class, started).setup().windowFocusChanged(true).get();
	}

	/** A key pressed and released, through the window's input stages. */
	private static void key(Activity activity, int keyCode) {
		View root = activity.getWindow().getDecorView();
		root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		root.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the letters and waits for the suggestions to follow. */
	private static void type(Activity activity, String letters) {
		for (char letter : letters.toCharArray()) {
			// Builds names such as "KEYCODE_M" from each letter and presses that key.
			key(activity, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(letter)));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static String rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.e_suggestions);
		StringBuilder out = new StringBuilder();
		// A hidden list yields ""; only row views the list has created are read.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
			out.append(((TextView) list.getChildAt(i).findViewById(R.id.e_suggestion_title)).getText()).append(';');
		}
		return out.toString();
	}

	/**
	 * The index is of the list's child views, that is, rows counted from the first one shown.
	 */
	private static View row(Activity activity, int index) {
		return ((ListView) activity.findViewById(R.id.e_suggestions)).getChildAt(index);
	}

	private static View focus(Activity activity) {
		return activity.getWindow().getDecorView().findFocus();
	}

	@Test
	public void aSwipeDownOpensTheSearchWithTheKeyboardAndBackReturnsToTheDesktop() throws Exception {
		SearchActivity search = swipeDown();
		assertSame(search.findViewById(R.id.e_query_text), focus(search));
		InputMethodManager imm = (InputMethodManager) search.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// Back from the search screen finishes it, returning to the desktop.
		key(search, KeyEvent.KEYCODE_BACK);
		assertTrue(search.isFinishing());
	}

	@Test
	public void typingListsTheMatchingAppsWordStartsFirstAndClearEmptiesTheField() throws Exception {
		SearchActivity search = swipeDown();
		View clear = search.findViewById(R.id.e_clear_query);
		assertEquals("", rows(search));
		assertEquals(View.GONE, clear.getVisibility());

		// "m" lists the apps whose words start with m (Mail, Maps, Music) before Camera, where m
		// is inside a word; adding "ap" makes "map", which only Maps matches.
		type(search, "m");
		assertEquals("Mail;Maps;Music;Camera;", rows(search));
		type(search, "ap");
		assertEquals("Maps;", rows(search));

		// Clear empties the field, and after the wait both the list and the clear button are
		// hidden.
		clear.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("", ((EditText) search.findViewById(R.id.e_query_text)).getText().toString());
		assertEquals("", rows(search));
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void aSubmitWithNoAppSearchesTheWebAndATapOrEnterOnARowStartsThatApp() throws Exception {
		SearchActivity search = swipeDown();
		// "news" matches no app, so Enter starts ACTION_WEB_SEARCH with the text in the query
		// extra.
		type(search, "news");
		key(search, KeyEvent.KEYCODE_ENTER);
		Intent web = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
		assertEquals("news", web.getStringExtra(SearchManager.QUERY));

		search.findViewById(R.id.e_clear_query).performClick();
		type(search, "m");
		// A tap on the last row, a word-inside match listed after the word-start ones.
		int[] xy = new int[2];
		// Row 3 is Camera; the tap goes 20 px in from the row's top-left corner in window
		// coordinates.
		row(search, 3).getLocationInWindow(xy);
		long time = SystemClock.uptimeMillis();
		View root = search.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, xy[0] + 20, xy[1] + 20, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, xy[0] + 20, xy[1] + 20, 0));
		assertEquals(new ComponentName("com.example.camera", "com.example.camera.Main"),
				shadowOf(search).getNextStartedActivity().getComponent());

		// The first Down moves focus from the field to row 0 and the second to row 1 (Maps), which
		// Enter starts.
		key(search, KeyEvent.KEYCODE_DPAD_DOWN);
		key(search, KeyEvent.KEYCODE_DPAD_DOWN);
		key(search, KeyEvent.KEYCODE_ENTER);
		assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"),
				shadowOf(search).getNextStartedActivity().getComponent());
	}

	@Test
	public void keysMoveBetweenTheRowsAndTheRefineButtonWhichPutsTheAppInTheQuery() throws Exception {
		SearchActivity search = swipeDown();
		type(search, "ma");
		assertEquals("Mail;Maps;", rows(search));

		key(search, KeyEvent.KEYCODE_DPAD_DOWN);
		assertSame(row(search, 0), focus(search));
		// Right moves from the focused row to its refine button (icon2), and Left moves back to
		// the row.
		key(search, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertSame(row(search, 0).findViewById(R.id.icon2), focus(search));
		key(search, KeyEvent.KEYCODE_DPAD_LEFT);
		assertSame(row(search, 0), focus(search));
		key(search, KeyEvent.KEYCODE_DPAD_DOWN);
		key(search, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertSame(row(search, 1).findViewById(R.id.icon2), focus(search));

		// Pressing the refine button puts that app's title into the query, returns focus to the
		// field, and the list then shows only the match.
		key(search, KeyEvent.KEYCODE_DPAD_CENTER);
		EditText query = (EditText) search.findViewById(R.id.e_query_text);
		assertEquals("Maps", query.getText().toString());
		assertSame(query, focus(search));
		assertEquals("Maps;", rows(search));
	}
}
