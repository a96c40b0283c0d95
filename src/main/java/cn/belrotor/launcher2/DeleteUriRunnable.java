/*
 * Deletes whatever the given content URI addresses, with no selection, when run on whatever thread
 * executes it; exceptions are printed and swallowed, so callers get no result.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * 为了删除URI做的单独线程
 *
 */
class DeleteUriRunnable implements Runnable {
    final FolderHost host;
    final ContentResolver resolver;
    final Uri uri;
    
    DeleteUriRunnable(FolderHost host, ContentResolver resolver, Uri uri) {
        this.host = host;
        this.resolver = resolver;
        this.uri = uri;
    }
    @Override
    public void run() {
        try {
            resolver.delete(uri, null, null);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
