/*
 * Handles a tap on one notice in PushMsgActivity by marking that notice read and opening its
 * details URL in a view intent.
 */
package cn.belrotor.launcher2.hub;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class NoticeClickListener implements View.OnClickListener {
    /** Outer activity. */
    final PushMsgActivity activity;
    
    /** Outer position. */
    final int position;
    
    /** Constructor.
     * 
     * @param parent the activity
     * @param pos position
     */
    NoticeClickListener(PushMsgActivity parent, int pos) {
        this.activity = parent;
        this.position = pos;
    }
    
    /** {@inheritDoc} */
    @Override
    public void onClick(View view) {
        // position indexes activity.notices, so that list must still hold the item shown when this
        // listener was made; the note is marked read before the activity starts.
        activity.noticeManager.markRead(((NoticeItem)activity.notices.get(position)).getId());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((NoticeItem)activity.notices.get(position)).getDetailsUrl()));
        activity.startActivity(intent);
    }
} // class NoticeClickListener
