/*
 * Inserts one row of ContentValues at CustomIconColumns.contentUriSilent when run, then stores the
 * new row's id in the shared ShortcutData holder so code holding that object can read it after the
 * task has finished. Failures are only printed and leave rowId unchanged.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * 插入值，做为一个线程单独运行处理。
 *
 */
class InsertValuesTask implements Runnable {
    final FolderHost host;
    final ContentResolver resolver;
    final ContentValues values;
    final AtomItemInfo info;
    final ShortcutData idHolder;
    
    InsertValuesTask(FolderHost host, ContentResolver resolver, ContentValues values, ShortcutData idHolder, AtomItemInfo info) {
        this.host = host;
        this.resolver = resolver;
        this.values = values;
        this.idHolder = idHolder;
        this.info = info;
    }
    @Override
    public void run() {
        try {
            Uri insertUri = resolver.insert(CustomIconColumns.contentUriSilent, values);
            if(insertUri != null) {
                // The id is parsed from the second path segment of the returned URI, so a path
                // ending in 17 gives rowId 17; a non-numeric segment throws and is caught.
                idHolder.rowId = Integer.parseInt(insertUri.getPathSegments().get(1));
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
