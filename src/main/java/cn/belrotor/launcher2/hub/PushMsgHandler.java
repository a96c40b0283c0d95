/*
 * Drives loading of PushMsgActivity's notice list on the UI thread in two steps. Message 0 builds
 * a NoticeManager, loads all notes, and trims the table if the list is over the page size. When
 * notes exist it posts message 1, which sets a new NoticeAdapter on the list view.
 */
package cn.belrotor.launcher2.hub;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PushMsgHandler extends Handler {
    /** Outer activity. */
    final PushMsgActivity activity;

    /** Constructor.
     * 
     * @param parent the parent
     */
    PushMsgHandler(PushMsgActivity parent) {
        super();
        this.activity = parent;
    }
    
    /** {@inheritDoc} */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Message m = null;
        switch (msg.what) {
        case 0:
            activity.noticeManager = new NoticeManager(activity);
            // getNotes returns null rather than an empty list when there are no notes.
            activity.notices = activity.noticeManager.getNotes(activity, 1);
            m = activity.handler.obtainMessage();
            if (activity.notices == null) {
                activity.listView.setVisibility(View.VISIBLE);
            } else {
                if (activity.notices.size() > NoticeManager.PAGE_SIZE)
                    activity.noticeManager.trimNotes();

                if (activity.notices.size() > 0) {
                    // m is still posted with what 0 when the list is empty, which runs this case
                    // again.
                    m.what = 1;
                } else {
                    activity.listView.setVisibility(View.VISIBLE);
                }
                activity.handler.sendMessage(m);
            }
            break;
        case 1:
            activity.adapter = new NoticeAdapter(activity, activity.notices);
            activity.listView.setAdapter(activity.adapter);
            break;
        default:
            break;
        }
    }
} // class PushMsgHandler
