/*
 * Lets callers count and index a layout's children through getChildCount2 and getChildAt2.
 */
package cn.belrotor.launcher2;

import android.view.View;

public interface LayoutChildren {

    public int getChildCount2();

    public View getChildAt2(int i);
    
}
