/*
 * Keeps a resolver and a row URI from construction, so the delete happens only when run is called.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Deletes a row, on the DB thread.
 */
class DeleteItemRunnable implements Runnable {
    final LauncherModel model;
    final ContentResolver resolver;
    final Uri uri;

    DeleteItemRunnable(LauncherModel model, ContentResolver resolver, Uri uri) {
        this.model = model;
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public void run() {
        // With no selection or arguments, the URI alone decides which rows are removed.
        resolver.delete(uri, null, null);
    }
}
