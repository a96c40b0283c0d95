/*
 * Runs UDAlarmSubmitService and LauncherApplication.checkInitialUpdates against a local server
 * from StandInServerRule: files written under the rule's root are what the server serves, and
 * uploads it receives are read back from there. The first test replaces the notice list under
 * report/notices before each run of the service, then checks the usage upload, which notices
 * NoticeManager keeps and in which order, and the popup for the first unread one. The second
 * checks that the two first-run flags stay unset until report/activate exists. waitFor advances
 * the paused main looper in 100 ms steps with short real sleeps, so work on other threads can post
 * back.
 */
package cn.belrotor.launcher2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import cn.belrotor.ioslikeui.DialogBuilder;
import cn.belrotor.launcher2.hub.NoticeItem;
import cn.belrotor.launcher2.hub.NoticeManager;
import cn.belrotor.launcher2.util.SharedPrefsHelper;
import stubs.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class NoticeUploadTest {
    /**
     * The rule starts and stops the server around each test; its root holds the served and
     * received files.
     */
    @Rule
    public StandInServerRule data = new StandInServerRule();
    private LauncherApplication app;

    @Before
    public void startServer() throws Exception {
        // The server is already up through the rule; this only fetches the application.
        app = (LauncherApplication) RuntimeEnvironment.getApplication();
    }

    private File file(String path) {
        return new File(data.getRoot(), path);
    }

    private void put(String path, String text) throws Exception {
        // Creates folders such as report/ on first use; Files.write replaces the file, so each
        // putNotices call replaces the whole list the server gives.
        file(path).getParentFile().mkdirs();
        Files.write(file(path).toPath(), text.getBytes("UTF-8"));
    }

    /**
     * The server's notices bID from..to, each titled "Harbour notice <120 + bID>" with the
     * description "Ferry timetable change number <120 + bID>" and the link "http://details/<bID>".
     */
    private void putNotices(int from, int to) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = from; i <= to; i++) {
            // A comma goes before every object but the first, keeping the array valid JSON.
            json.append(i > from ? "," : "").append("{\"bID\":\"").append(i).append("\",\"strTitle\":\"Harbour notice ").append(120 + i)
                    .append("\",\"strDescription\":\"Ferry timetable change number ").append(120 + i).append("\",\"urlDetails\":\"http://details/")
                    .append(i).append("\",\"strType\":\"POPUP\"}");
        }
        put("report/notices", json.append("]").toString());
    }

    /**
     * Up to 500 rounds of 100 ms of looper time plus 20 ms of real sleep, about 10 s real and 50 s
     * on the looper; the check runs after each idle, and false on timeout is left to the caller's
     * assert.
     */
    private static boolean waitFor(Check check) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (check.done()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    interface Check {
        boolean done() throws Exception;
    }

    /**
     * Depth-first search for the first Button whose text equals the given text exactly;
     * contentEquals compares the CharSequence without converting it, and null means none was
     * found.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Each text in the view shows whole: all its lines fit and none breaks inside a word. */
    private static void assertShowsWhole(View view) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            TextView text = (TextView) view;
            Layout layout = text.getLayout();
            // The layout's full height must fit inside the view between its compound paddings, so
            // no line is cut off.
            assertTrue(text.getText() + " fits", layout.getHeight() <= text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom());
            // Every line but the last must end with a space: a line ending in a letter means the
            // break fell inside a word.
            for (int line = 0; line < layout.getLineCount() - 1; line++) {
                assertEquals(text.getText() + " breaks between words", ' ', text.getText().charAt(layout.getLineEnd(line) - 1));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertShowsWhole(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the daily job once and waits until it has stopped. */
    private void runService() throws Exception {
        // startCommand passes flags 0 and start id 1; the job counts as done only when the service
        // has called stopSelf.
        final UDAlarmSubmitService service = Robolectric.buildService(UDAlarmSubmitService.class).create().startCommand(0, 1).get();
        assertTrue(waitFor(new Check() {
            public boolean done() {
                return shadowOf(service).isStoppedBySelf();
            }
        }));
    }

    /**
     * Each note becomes its id followed by its read flag, so "31" is note 3 with flag 1, and notes
     * are joined by single spaces.
     */
    private static String ids(List notes) {
        StringBuilder s = new StringBuilder();
        for (Object note : notes) {
            s.append(((NoticeItem) note).getId()).append(((NoticeItem) note).getReadFlag()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsUsageKeepsTheNewestNoticesAndPopsUpTheFirstUnread() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        app.getSharedPreferences("usage_stats", Context.MODE_PRIVATE).edit().putInt("install:com.example.mail", 2).commit();
        NoticeManager notes = new NoticeManager(app);
        // First run: one notice, which pops up; Close dismisses it and starts nothing.
        putNotices(3, 3);
        runService();
        Dialog popup = DialogBuilder.getActiveDialog();
        assertShowsWhole(popup.getWindow().getDecorView());
        button(popup.getWindow().getDecorView(), app.getString(mobi.ralvoto.launcher7hdpro.R.string.notice_tag_close)).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The server gives all it has: only those newer than the newest kept one are stored, and
        // the kept note 3 stays read.
        putNotices(1, 5);
        // Second run with notices 1 to 5 kept after 3: only 4 and 5 are newer, so the kept list,
        // newest first, is 5, 4, 3, as the ids string "51 40 31" shows.
        runService();
        // report/userdata holds the JSON body the service uploaded: the usage counts from
        // usage_stats and the channel "default".
        JSONObject sent = new JSONObject(new String(Files.readAllBytes(file("report/userdata").toPath()), "UTF-8"));
        assertEquals(2, sent.getJSONObject("usage").getInt("install:com.example.mail"));
        assertEquals("default", sent.getString("channel"));
        assertEquals("51 40 31", ids(notes.getNotes(app, 1)));
        popup = DialogBuilder.getActiveDialog();
        assertTrue(popup.isShowing());
        // The detail button opens notice 5's link, so the popup showed the newest unread notice.
        button(popup.getWindow().getDecorView(), app.getString(mobi.ralvoto.launcher7hdpro.R.string.notice_tag_detail)).performClick();
        assertFalse(popup.isShowing());
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals("http://details/5", opened.getDataString());

        // Notices 6 to 30 add 25 newer ones to the 3 kept (28 in all); only the newest 20 stay, 30
        // down to 11, so the last kept is 11.
        putNotices(6, 30);
        runService();
        List kept = notes.getNotes(app, 1);
        assertEquals(20, kept.size());
        assertEquals("11", ((NoticeItem) kept.get(19)).getId());
    }

    @Test
    public void firstRunReportsAreSentUntilTheServerTakesThem() throws Exception {
        // The flags live in a preferences file that outlives the test, so they are removed first
        // to force a first run.
        final SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(app);
        prefs.remove("IMHInitialUpdated");
        prefs.remove("UAInitialUpdated");
        // With no report/activate file on the server neither report is taken, so after 300 ms and
        // an idle both flags are still false.
        app.checkInitialUpdates();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("IMHInitialUpdated", false) || prefs.getBoolean("UAInitialUpdated", false));

        // Once the server answers "ok", a second call sets both flags; waitFor allows up to about
        // 10 s for them.
        put("report/activate", "ok");
        app.checkInitialUpdates();
        assertTrue(waitFor(new Check() {
            public boolean done() {
                return prefs.getBoolean("IMHInitialUpdated", false) && prefs.getBoolean("UAInitialUpdated", false);
            }
        }));
        // The flags' file outlives the test.
        prefs.remove("IMHInitialUpdated");
        prefs.remove("UAInitialUpdated");
    }
}
