/*
 * Derives a layout level from an Activity's screen size and loads a matching integer array
 * resource into the static layoutArray. Until updateLayout runs, the level is 2 and the array is
 * null.
 */
package cn.belrotor.launcher2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import mobi.ralvoto.launcher7hdpro.R;

public class ScreenLayoutConfig {

  private static int layoutLevel = 2;

  public static int[] layoutArray = null;

  public static int getLayoutLevel() {
    return layoutLevel;
  }

  /**
   * A non-null context must be an Activity, because of the cast. A null context clears the array
   * but keeps the last level.
   */
  public static void updateLayout(Context context) {
    if (context == null) {
      layoutArray = null;
      return;
    }

    DisplayMetrics dm = new DisplayMetrics();
    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

    // Exact sizes are checked before the ranges, so 320x480 gets level 6 rather than 1. 640x960
    // fails the 540x960 range check and reaches level 4. Other large screens, such as 720x1280,
    // fall through to level 2.
    if (dm.widthPixels == 240 && dm.heightPixels == 320) {
      layoutLevel = 5;
    } else if (dm.widthPixels == 320 && dm.heightPixels == 480) {
      layoutLevel = 6;
    } else if (dm.widthPixels == 480 && dm.heightPixels == 800) {
      layoutLevel = 7;
    } else if (dm.widthPixels <= 320 && dm.heightPixels <= 480) {
      layoutLevel = 1;
    } else if (dm.widthPixels <= 480 && dm.heightPixels <= 854) {
      layoutLevel = 2;
    } else if (dm.widthPixels <= 540 && dm.heightPixels <= 960) {
      layoutLevel = 3;
    } else if (dm.widthPixels == 640 && dm.heightPixels == 960) {
      layoutLevel = 4;
    } else {
      layoutLevel = 2;
    }

    Resources res = context.getResources();
    if (res == null) {
      layoutArray = null;
      return;
    }
    // Levels 1 to 3 get no array, and any failure while loading also leaves it null.
    try {
      if (layoutLevel == 4) {
        layoutArray = res.getIntArray(R.array.m9);
      } else if (layoutLevel == 5 || layoutLevel == 6 || layoutLevel == 7) {
        layoutArray = res.getIntArray(R.array.custom_ip);
      } else {
        layoutArray = null;
      }
    } catch (Exception e) {
      layoutArray = null;
    }
  }
}
