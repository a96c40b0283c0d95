/*
 * Keeps a notice row's icon, title and content views, plus the adapter that made the row.
 */
package cn.belrotor.launcher2.hub;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one push_msg_row.
 */
class NoticeViewHolder {
    final NoticeAdapter adapter;
    ImageView icon;
    TextView title;
    TextView content;

    NoticeViewHolder(NoticeAdapter adapter) {
        this.adapter = adapter;
    }
}
