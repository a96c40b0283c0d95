/*
 * Sets up the notice list and its empty view, then starts loading by sending message 0 to
 * PushMsgHandler. Tapping a row goes through NoticeClickListener.
 */
package cn.belrotor.launcher2.hub;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Lists the 20 newest notices; tapping one marks it read and opens its details.
 */
public class PushMsgActivity extends Activity implements AdapterView.OnItemClickListener {
    NoticeManager noticeManager;
    List notices;
    PushMsgHandler handler;
    ListView listView;
    NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_msg_activity);
        listView = (ListView) findViewById(R.id.notice_list);
        View empty = findViewById(R.id.notice_empty);
        // The empty view gets its own click listener, separate from the list's item listener.
        empty.setOnClickListener(new NoOpClickListener(this));
        // The list shows this view in its place while its adapter has no rows.
        listView.setEmptyView(empty);
        listView.setOnItemClickListener(this);
        handler = new PushMsgHandler(this);
        // The message is queued, so the load runs after onCreate returns rather than inside it.
        handler.sendEmptyMessage(0);
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // A fresh listener is made for each tap and carries the tapped row's position.
        new NoticeClickListener(this, position).onClick(view);
    }
}
