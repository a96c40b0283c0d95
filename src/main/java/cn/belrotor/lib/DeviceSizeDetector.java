/*
 * Classifies the screen into a size bucket from 0 to 3 from its physical diagonal and pixel
 * dimensions, storing it in a static that getSize reads. detectSize must be given an Activity, and
 * until it runs the bucket is 2.
 */
package cn.belrotor.lib;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceSizeDetector {

	private static int size = 2;
	
	public static int getSize() {
		return size;
	}
	
	public static void detectSize(Context context) {
		if (context == null)
			return;
		
		DisplayMetrics dm = new DisplayMetrics();   
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);		
		int densityDPI = dm.densityDpi;
		// Each axis uses the larger of its reported dpi and densityDpi, which can only shrink the
		// inch estimate; e.g. 1080x1920 at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59 inches, a phone,
		// and then size 3 because 1080 > 620.
		float xdpi = dm.xdpi > densityDPI ? dm.xdpi : densityDPI;
		float ydpi = dm.ydpi > densityDPI ? dm.ydpi : densityDPI;
		double x = Math.pow(dm.widthPixels/xdpi,2);    
		double size1 = Math.sqrt(x+Math.pow(dm.heightPixels/ydpi,2));
		Logger.debug("DeviceSizeDetector", "=================dm.xdpi="+dm.xdpi+"==dm.ydpi="+dm.ydpi+"==densityDPI=="+densityDPI+
                "====" + dm.scaledDensity + "===size1==" + size1);
		// Borderline diagonals are measured again with the raw dpi values
		if (size1 >= 4.6f && size1 <= 5.7f) {
			size1 = Math.sqrt(Math.pow(dm.widthPixels/dm.xdpi,2)+Math.pow(dm.heightPixels/dm.ydpi,2));
		}
		// Diagonals above 5.7 inches count as pads, which only use buckets 2 and 3.
		boolean isPad = size1 > 5.7f;
		if (isPad)
		{
            if(dm.widthPixels <= 620 && dm.heightPixels <= 1280) {
                size = 2;
            } else {
                size = 3;
            }
		}
		else
		{
            // Both width and height must be within a bound to take that bucket.
            if(dm.widthPixels <= 320 && dm.heightPixels <= 480) {
                size = 0;
            } else if(dm.widthPixels <= 430 && dm.heightPixels <= 800) {
                size = 1;
            } else if(dm.widthPixels <= 620 && dm.heightPixels <= 1280) {
                size = 2;
            } else {
                size = 3;
            }
		}
		Logger.debug("DeviceSizeDetector", "Pad:" + isPad + " size:" + size);
	}
}
