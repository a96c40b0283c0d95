/*
 * Splits its width into three equal columns and places an optional left, middle and right view in
 * them. Each setter swaps the view held in its field, keeps the child list in step, and requests
 * layout. onLayout then places each non-null view inside its column through layoutChild, at the
 * view's measured size and shifted by padding, margins and gravity. Measuring is left to
 * LinearLayout.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IPhoneNavigationLayout extends LinearLayout {
	
	/**
	 * Fallback gravity. Only its horizontal part is used, and a child's LayoutParams gravity
	 * replaces it when set.
	 */
	private int gravity = Gravity.LEFT | Gravity.TOP;
	
	public IPhoneNavigationLayout (Context context) {
		super(context);
	}
	
	public IPhoneNavigationLayout (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * The views in the three columns; null leaves a column empty. onLayout positions only these
	 * three fields, so any other child gets no layout call here.
	 */
	private View leftView = null;
	private View midView = null;
	private View rightView = null;
	
	/**
	 * Positions a child at its measured size within the column l..r, t..b, which onLayout passes
	 * in this view's own coordinates. The right and bottom edges are pulled in by padding first,
	 * so RIGHT and BOTTOM align the child against the padded edge.
	 */
	private void layoutChild (View child, int l, int t, int r, int b) {
		int paddingLeft = this.getPaddingLeft();
		int paddingTop = this.getPaddingTop();
		int paddingRight = this.getPaddingRight();
		int paddingBottom = this.getPaddingBottom();
		int parentWidth = r - l - paddingLeft - paddingRight;
		int parentHeight = b - t - paddingTop - paddingBottom;
		
		r -= paddingRight;
		b -= paddingBottom;
		
		int gravity = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		
		int width = child.getMeasuredWidth();
		int height = child.getMeasuredHeight();
		
		LinearLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// LayoutParams gravity is -1 when unset. Any value of zero or more wins, including its
		// vertical bits.
		if (lp.gravity >= 0) {
			gravity = lp.gravity;
		}
		
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.CENTER_HORIZONTAL:
			// Example: column 0..106 with no padding or margins and a child 60 pixels wide gives 0
			// + (106 - 60) / 2 = 23. In the middle column, starting at 106, the same child starts
			// at 129.
			l = l + paddingLeft + (parentWidth - width) / 2 + lp.leftMargin - lp.rightMargin;
			break;
		case Gravity.RIGHT:
			l = l + (r - l) - width - lp.rightMargin;
			break;
		case Gravity.LEFT:
			l += paddingLeft + lp.leftMargin;
			break;
		default:
			l += paddingLeft;
			break;
		}
		
		switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.CENTER_VERTICAL:
            t = t + paddingTop + (parentHeight - height) / 2 + lp.topMargin - lp.bottomMargin;
            break;
        case Gravity.BOTTOM:
            t = t + (b - t) - height - lp.bottomMargin;
            break;
        case Gravity.TOP:
            t += paddingTop + lp.topMargin;
            break;
        default:
            t += paddingTop;
            break;
    }
		
		// The child keeps its measured size even when that is wider or taller than its column.
		r = l + width;
		b = t + height;
		child.layout(l, t, r, b);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		
		// Integer third of the width. Example: width 320 gives 106, so the middle slot starts at
		// 106. The right slot ends at width and takes the 2 leftover pixels.
		int width3 = width / 3;
		
		//layout
		if (leftView != null) {
			layoutChild(leftView, 0, 0, width3, height);
		}
		
		if (midView != null) {
			layoutChild(midView, width3, 0, width3 * 2, height);
		}
		
		if (rightView != null) {
			layoutChild(rightView, width3 * 2, 0, width, height);
		}
	}
	
	@Override
	public void setGravity(int gravity) {
		// Same normalisation as in DivideLayout: missing horizontal or vertical bits become LEFT
		// or TOP, and layout is requested only when the raw value differs from the stored one.
		if (this.gravity != gravity) {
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
	
	/**
	 * Removes the previous left view from the children before storing and adding the new one, so a
	 * replaced view does not stay behind as a child. Passing null just empties the column.
	 */
	public void setLeftView (View view) {
		if (leftView != null) {
			removeView(leftView);
		}
		leftView = view;
		if (leftView != null) {
			addView(leftView);
		}
		requestLayout();
	}
	
	/**
	 * Same swap for the middle column; the activity puts its title here.
	 */
	public void setMidView (View view) {
		if (midView != null) {
			removeView(midView);
		}
		midView = view;
		if (midView != null) {
			addView(midView);
		}
		requestLayout();
	}
	
	/**
	 * Same swap for the right column.
	 */
	public void setRightView (View view) {
		if (rightView != null) {
			removeView(rightView);
		}
		rightView = view;
		if (rightView != null) {
			addView(rightView);
		}
		requestLayout();
	}
}
