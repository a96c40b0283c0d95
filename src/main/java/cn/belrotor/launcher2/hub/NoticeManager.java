/*
 * Wraps NoteDbHelper with a page size, notifies a NotesObserver after saving, and shows the first
 * unread notice of a list as a dialog.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;

import cn.belrotor.ioslikeui.DialogBuilder;
import cn.belrotor.launcher2.NotesObserver;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7hdpro.R;

public class NoticeManager {
    /**
     * The number of newest notes kept when trimming; PushMsgHandler also compares the loaded list
     * size against it.
     */
    public static int PAGE_SIZE = 20;

    private NoteDbHelper noteDb;
    private NotesObserver notifier;
    private Context context;
    boolean popupPending;

    public NoticeManager(Context context) {
        noteDb = new NoteDbHelper(context);
        this.context = context;
    }

    public String getMaxId() {
        return noteDb.getMaxId();
    }

    public List getNotes(Context context, int type) {
        List noteList = noteDb.getNotesByType(type);
        // An empty result becomes null, so callers test for null rather than for size zero.
        if (noteList.size() == 0)
            noteList = null;
        return noteList;
    }

    public List getUnreadNotes(String maxId) {
        return noteDb.getUnreadNotes();
    }

    /**
     * A null or empty list returns before any insert or observer notification. Otherwise only the
     * PAGE_SIZE newest notes are kept, and the observer is notified once, after all inserts.
     */
    public void saveNotes(ArrayList notes) {
        if (notes == null || notes.size() == 0)
            return;

        // A new observer is made on each save and notified only after the insert and trim have
        // both finished.
        notifier = new NotesObserver(context, null);
        noteDb.insertNotes(notes);
        trimNotes();
        notifier.onChange(true);
    }

    public void showFirstPopup(List list, Context context) {
        // Set before the loop so that, within the loop, only the first notice whose read flag is
        // "0" opens a dialog; it is marked read before the dialog is shown.
        popupPending = true;
        if (list.size() == 0)
            return;
        for(int i = 0 ; i < list.size() ; i++) {
            if (popupPending && ((NoticeItem)list.get(i)).getReadFlag().equals("0")) {
                markRead(((NoticeItem)list.get(i)).getId());
                popupPending = false;
                DialogBuilder dialog = new DialogBuilder(context);
                dialog.setTitleText(((NoticeItem)list.get(i)).getTitle());
                dialog.setMessage(((NoticeItem)list.get(i)).getDescription());
                dialog.setContentHeight(180);
                dialog.setFirstButton(R.string.notice_tag_detail,
                        new DetailClickListener(this, list, i, context));
                dialog.setSecondButton(R.string.notice_tag_close, new CloseClickListener(this));
                dialog.show();
            }
        }
    }

    public Boolean trimNotes() {
        return noteDb.trimNotes(PAGE_SIZE);
    }

    public Boolean markRead(String id) {
        return noteDb.markRead(id);
    }
}
