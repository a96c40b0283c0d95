/*
 * Lays out its children side by side in equal-width slots. spaceHorizontal is left at each end of
 * the row, spaceVertical above and below it, and spaceGrid between neighbouring slots. onMeasure
 * lets LinearLayout measure everything, then measureChildViews remeasures every child to the exact
 * slot size. onLayout recomputes the same slots and passes each one to layoutChild, which shifts
 * the child by padding, margins and gravity. The three spacing values are read again on every
 * measure and layout pass.
 */
package cn.belrotor.theme.manager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class DivideLayout extends LinearLayout {
	
	/**
	 * Gaps in pixels: spaceHorizontal at each end of the row, spaceVertical above and below,
	 * spaceGrid between adjacent children.
	 */
	private int spaceHorizontal = 0;
	private int spaceVertical = 0;
	private int spaceGrid = 0;
	
	/**
	 * Layout-wide gravity. Only its horizontal part reaches layoutChild, and a child's own
	 * LayoutParams gravity replaces it there.
	 */
	private int gravity = Gravity.LEFT | Gravity.TOP;
	
	public DivideLayout(Context context) {
		super(context);
	}
	
	public DivideLayout (Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	// Gives every child the same exact size: the width is split evenly between the children
	private void measureChildViews (int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		int count = getChildCount();
		
		// Example: width 300, spaceHorizontal 10, spaceGrid 5 and two children give (300 - 20 - 5)
		// / 2 = 137 per child. With no children the loop never runs, and the count check avoids a
		// division by zero.
		int childWidth = count != 0 ? (width - spaceHorizontal * 2 - spaceGrid * (count - 1)) / count : width;
		// Example: height 50 with spaceVertical 5 gives every child a height of 40.
		int childHeight = height - spaceVertical * 2;
		
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child == null) continue;
			
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), 
					MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
		}
	}
	
	/**
	 * Places one child inside the slot l..r, t..b, given in this layout's parent coordinates. The
	 * child gets the slot's height and the slot width minus the right padding, whatever it
	 * measured; gravity only moves its left and top edges.
	 */
	private void layoutChild (View child, int l, int t, int r, int b) {
		int paddingLeft = this.getPaddingLeft();
		int paddingTop = this.getPaddingTop();
		int paddingRight = this.getPaddingRight();
		int paddingBottom = this.getPaddingBottom();
		int width = r - l;
		int height = b - t;
		int childWidth = width - paddingRight;
		int bottom = height - paddingBottom;
		int parentWidth = width - paddingLeft - paddingRight;
		int parentHeight = height - paddingTop - paddingBottom;
		
		// Only the horizontal bits are kept. Unless a child sets its own gravity, the vertical
		// switch therefore falls to its default and adds just the top padding.
		int gravity = this.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
		
		LinearLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// LinearLayout.LayoutParams holds -1 when no gravity was given, so any value of zero or
		// more overrides the layout's gravity, vertical bits included.
		if (lp.gravity >= 0) {
			gravity = lp.gravity;
		}
		
		switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.CENTER_HORIZONTAL:
			l = l + paddingLeft + (parentWidth - childWidth) / 2 + lp.leftMargin - lp.rightMargin;
			break;
		case Gravity.RIGHT:
			l = r - paddingRight - lp.rightMargin - childWidth;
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
            t = t + bottom - height - lp.bottomMargin;
            break;
        case Gravity.TOP:
            t += paddingTop + lp.topMargin;
            break;
        default:
            t += paddingTop;
            break;
    }
		
		// The edges onLayout receives are relative to this view's parent, but child.layout expects
		// coordinates inside this view, so this view's own left and top are subtracted.
		t -= this.getTop();
		l -= this.getLeft();
		r = l + childWidth;
		b = t + height;
		child.layout(l, t, r, b);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		int parentWidth = r - l;
		int parentHeight = b - t;
		
		int count = this.getChildCount();
		
		// From here r holds the row width minus both end spaces. t moves down by spaceVertical,
		// and b becomes the slot height: since t has already grown, b - t - spaceVertical equals
		// the original height minus twice spaceVertical.
		r = r - l - spaceHorizontal * 2;
		
		//设置每一项的宽度
		int childWidth = count != 0 ? (r - spaceGrid * (count - 1)) / count : 0;
		
		//设置上边框
		t += spaceVertical;
		//重新设置下边框
		b = b - t - spaceVertical;
		
		int currentL = 0;
		
		//为每一项分配布局
		for (int i = 0; i < count; i++) {
			//分配左边框
			currentL = l + spaceHorizontal + (childWidth + spaceGrid) * i;
			// Example: l 0, spaceHorizontal 10, childWidth 137 and spaceGrid 5 put the second
			// child (i = 1) at 10 + 142 = 152, with its slot ending at 289.
			layoutChild(getChildAt(i), currentL, t, currentL + childWidth, t + b);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// LinearLayout measures this view and its children first; measureChildViews then replaces
		// each child's measurement with the exact slot size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildViews(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void setGravity(int gravity) {
		// The check compares the raw argument with the stored value. Missing horizontal or
		// vertical bits are filled with LEFT and TOP only when the two differ, and a change
		// requests a new layout.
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
	 * These setters only store the value and request no layout; the value is read on the next
	 * measure and layout pass.
	 */
	public void setSpaceGrid (int space) {
		spaceGrid = space;
	}
	
	public void setSpaceHorizontal (int space) {
		spaceHorizontal = space;
	}
	
	public void setSpaceVertical (int space) {
		spaceVertical = space;
	}
}
