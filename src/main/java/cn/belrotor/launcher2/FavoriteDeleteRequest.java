package cn.belrotor.launcher2;

import android.content.ContentUris;
import android.net.Uri;

/**
 * A delete on a provider table, made from a content URI: uri holds the table name, and a row URI
 * (table/id) becomes the selection "_id=id".
 */
class FavoriteDeleteRequest {
    final String uri;
    final String selection;
    final String[] selectionArgs;

    FavoriteDeleteRequest(Uri contentUri, String where, String[] args) {
        uri = contentUri.getPathSegments().get(0);
        if (contentUri.getPathSegments().size() == 1) {
            selection = where;
            selectionArgs = args;
        } else if (where == null || where.length() == 0) {
            selection = "_id=?";
            selectionArgs = new String[] { String.valueOf(ContentUris.parseId(contentUri)) };
        } else {
            throw new UnsupportedOperationException("WHERE clause not supported: " + contentUri);
        }
    }
}
