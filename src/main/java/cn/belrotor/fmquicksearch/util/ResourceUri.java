package cn.belrotor.fmquicksearch.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Builds android.resource URIs for resources of this application.
 */
public class ResourceUri {

    public static Uri forResource(Context context, int resId) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(String.valueOf(resId))
                .build();
    }
}
