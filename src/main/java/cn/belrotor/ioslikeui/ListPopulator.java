package cn.belrotor.ioslikeui;

import android.content.Context;

import java.util.List;

/**
 * Named in a type 1001 entry of a settings array; adds its own rows to that array's list.
 */
public interface ListPopulator {
    void populate(Context context, List items);
}
