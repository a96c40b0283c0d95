/*
 * Horizontal bar that holds up to three child views in equal thirds: left, middle and right.
 * onLayout splits the width and layoutChild places each child inside its third by its own gravity
 * or the bar's gravity, padding and margins. The setters replace a slot's view, adding and
 * removing it as a child and requesting layout.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IPhoneNavigationLayout extends LinearLayout {
	private View leftView = null;
	private View midView = null;
	private View rightView = null;
	
    public IPhoneNavigationLayout(Context context) {
        super(context);
    }

    public IPhoneNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void layoutChild(View child, int l, int t, int r, int b) {
    	final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();

        // l and r are the slot's edges within this layout, so width and height describe the slot,
        // not the whole bar.
        final int width = r - l;
        final int height = b - t;

        final int childRight;
        final int childBottom;
        
        childRight = width - paddingRight;
        childBottom = height - paddingBottom;

        // Space available for child
        int childSpace = width - paddingLeft - paddingRight;
        int childSpaceV = height - paddingTop - paddingBottom;

        int majorGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

        final int width2 = child.getMeasuredWidth();
        final int height2 = child.getMeasuredHeight();
        int childTop2;
        int childLeft2;
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        
        // Children added without gravity carry a negative value, so the bar's own gravity is used
        // instead.
        int childGravity = lp.gravity;
        if (childGravity < 0) {
            childGravity = majorGravity;
        }

        switch (childGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                childLeft2 = paddingLeft + l + lp.leftMargin;
                break;
                
            case Gravity.CENTER_HORIZONTAL:
                // Centres in the slot minus padding, e.g. a slot from 100 to 200 with no padding
                // and a 40-wide child gives 100 + 30 = 130.
                childLeft2 = paddingLeft + l + (childSpace - width2) / 2 +
                lp.leftMargin - lp.rightMargin;

                break;

            case Gravity.RIGHT:
                // Right-aligns against the slot's right padding, minus the child's right margin.
                childLeft2 = l + childRight - width2 -
                lp.rightMargin;
                break;
                
            default:
                // Unrecognised horizontal gravity falls back to the slot's left padding.
                childLeft2 = l + paddingLeft;
                break;
        }
        
        switch (childGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                childTop2 = t + paddingTop + lp.topMargin;
                break;
                
            case Gravity.CENTER_VERTICAL:
                childTop2 = t + paddingTop + (childSpaceV -
                    height2) / 2 +
                lp.topMargin - lp.bottomMargin;
                break;
                
            case Gravity.BOTTOM:
                childTop2 = t + childBottom - height2 -
                    lp.bottomMargin;
                break;
                
            default:
                childTop2 = t + paddingTop;
                break;
        }
        
        // Measured sizes are used as is, so a child wider than its slot overflows it rather than
        // shrinking.
        child.layout(childLeft2, childTop2, childLeft2 + width2, childTop2 + height2);
  
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int w = r-l;
        // Integer division: a 301-wide bar gives 100, so left and middle get 100 each and the
        // right slot takes the remaining 101.
        final int l1 = w/3;
        
        if (leftView != null)
        	layoutChild(leftView, 0, 0, l1, b - t);
        
        if (midView != null)
        	layoutChild(midView, l1, 0, 2*l1, b - t);
        
        if (rightView != null)
        	layoutChild(rightView, 2*l1, 0, w, b - t);
    }
    
    
    /**
     * Fallback gravity for children without their own; starts as left and top.
     */
    private int gravity = Gravity.LEFT | Gravity.TOP;
    
    @Override
    public void setGravity(int gravity) {
        if (this.gravity != gravity) {
            // An axis left unset defaults to left or top, so layoutChild always finds a horizontal
            // and a vertical value.
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.LEFT;
            }
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }
            
            this.gravity = gravity;
            
            requestLayout();
        }
    }
    
    public void setLeftView(View v) {
    	// The old view is detached first so a slot never holds two children; passing null just
    	// empties the slot.
    	if (leftView != null) {
    		removeView(leftView);
    	}
    	
    	leftView = v;
    	if (leftView != null) {
    		addView(leftView);
    	}
    	
    	requestLayout();
    }
    
    public void setMidView(View v) {
    	if (midView != null) {
    		removeView(midView);
    	}
    	
    	midView = v;
    	if (midView != null) {
    		addView(midView);
    	}
    	
    	requestLayout();
    }
    
    public void setRightView(View v) {
    	if (rightView != null) {
    		removeView(rightView);
    	}
    	
    	rightView = v;
    	if (rightView != null) {
    		addView(rightView);
    	}
    	
    	requestLayout();
    }
}
