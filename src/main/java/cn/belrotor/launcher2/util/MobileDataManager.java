package cn.belrotor.launcher2.util;

import android.content.Context;

/**
 * The switch bar's name for MobileDataHelper.
 */
public class MobileDataManager extends MobileDataHelper {
    public MobileDataManager(Context context) {
        super(context);
    }
}
