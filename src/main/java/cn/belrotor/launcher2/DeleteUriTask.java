/*
 * Deletes whatever the given content URI addresses, with no selection, when run; any exception is
 * printed and swallowed, so the caller cannot tell success from failure.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.net.Uri;

class DeleteUriTask implements Runnable {
    final FolderHost host;
    final ContentResolver resolver;
    final Uri uri;
    
    DeleteUriTask(FolderHost host, ContentResolver resolver, Uri uri) {
        this.host = host;
        this.resolver = resolver;
        this.uri = uri;
    }
    @Override
    public void run() {
        try {
            resolver.delete(uri, null, null);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
