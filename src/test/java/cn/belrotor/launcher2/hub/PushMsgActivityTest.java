/*
 * Tests the push-notice screen in two passes. With no notices saved, the empty-state view is
 * shown. After 22 notices are saved through NoticeManager, a fresh screen lists twenty of them,
 * newest first, and fills each row's title, text and icon. The icon is a PNG written under the
 * rule's root at the path the notices' icon URL names. Tapping a row opens that notice's details
 * URL with ACTION_VIEW and removes the notice from the unread list.
 */
package cn.belrotor.launcher2.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import mobi.ralvoto.launcher7hdpro.R;
import stubs.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMsgActivityTest {
    /**
     * Gives each test a root folder; the icon file below is written under it.
     */
    @Rule
    public StandInServerRule data = new StandInServerRule();
    private Context app;

    /**
     * Only looks up the application context, which NoticeManager needs to read and write the
     * notices.
     */
    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsTheTwentyNewestAndATapMarksReadAndOpensTheLink() throws Exception {
        // Built before any notice is saved, so the empty-state view must be visible.
        PushMsgActivity empty = Robolectric.buildActivity(PushMsgActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.notice_empty).getVisibility());

        File icon = new File(data.getRoot(), "report/icons/a.png");
        icon.getParentFile().mkdirs();
        // A small solid-red PNG, so the row's image view has an icon it can decode.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(icon);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ArrayList notices = new ArrayList();
        // Ids 1 to 22 are two more than the list shows, so one pass checks both the cap of twenty
        // and the order; every notice shares the same icon URL.
        for (int i = 1; i <= 22; i++) {
            HashMap notice = new HashMap();
            notice.put("bID", String.valueOf(i));
            notice.put("strTitle", "t" + i);
            notice.put("strDescription", "d" + i);
            notice.put("urlDetails", "http://details/" + i);
            notice.put("urlIcon", "http://report.example/report/icons/a.png");
            notices.add(notice);
        }
        new NoticeManager(app).saveNotes(notices);

        PushMsgActivity activity = Robolectric.buildActivity(PushMsgActivity.class).setup().get();
        ListView list = activity.listView;
        // Twenty rows out of 22, and row 0 holds id 22, the last notice saved.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("22", ((NoticeItem) list.getAdapter().getItem(0)).getId());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("t22", ((TextView) row.findViewById(R.id.notice_title)).getText().toString());
        assertEquals("d22", ((TextView) row.findViewById(R.id.notice_content)).getText().toString());
        ImageView image = (ImageView) row.findViewById(R.id.notice_image);
        // The icon arrives asynchronously: poll up to 250 times at 20 ms (about 5 s), idling the
        // main looper each time so that posted results reach the view.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());

        // Taps row 0, which is notice 22.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://details/22", opened.getDataString());
        // Notice 22 is no longer unread, so 21 heads the unread list, which now holds 19 entries.
        assertEquals("21", ((NoticeItem) new NoticeManager(app).getUnreadNotes(null).get(0)).getId());
        assertEquals(19, new NoticeManager(app).getUnreadNotes(null).size());
    }
}
