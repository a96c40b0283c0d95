package cn.belrotor.launcher2.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class for processing bitmaps.
 */
public class BitmapUtils {
    public static Bitmap decodeRawResource(Resources resources, int resID) {
        return decodeRawResourceWithOptions(resources, resID, null);
    }

    public static Bitmap decodeRawResourceWithOptions(Resources resources, int resID, BitmapFactory.Options options) {
        // If no options were passed in, set up defaults
        if (options == null) {
            options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
        }

        // Open an input stream to the resource file and then try to convert bitmap
        InputStream stream = resources.openRawResource(resID);

        // If an out-of-memory error occurs, increase the sampling size and try again
        Bitmap resultBitmap = null;
        try {
            try {
                resultBitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (OutOfMemoryError ome) {
                options.inSampleSize = Math.max(options.inSampleSize, 1) + 1;
                closeQuietly(stream);
                stream = resources.openRawResource(resID);
                resultBitmap = BitmapFactory.decodeStream(stream, null, options);
            }
        } finally {
            closeQuietly(stream);
        }
        return resultBitmap;
    }

    private static void closeQuietly(InputStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
