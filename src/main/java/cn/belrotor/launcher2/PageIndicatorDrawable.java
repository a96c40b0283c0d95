/*
 * Draws a row of page-indicator dots and bars centred in a given span. Each constructor call
 * copies sizes from GridConfig into static fields, and the Paint and color index are static too,
 * so all instances share them. setIndicatorState caps the page count at Launcher.maxScreenCount
 * and keeps the current page below the count. drawIndicators and getIntrinsicWidth switch on the
 * same style code, so the computed width matches what is drawn. The Drawable draw method paints
 * nothing; callers use drawIndicators instead.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class PageIndicatorDrawable extends Drawable{

	private static int dotSize;

	private static int barHeight;
	private static int barWidth;
	private static int gap;
	
	private static final int maxVisible = Launcher.maxScreenCount;
	public static int STYLE_DOTS = 0;
	public static int STYLE_BARS = 1;
	/**
	 * Indexes the colors array and starts at STYLE_DOTS, i.e. 0; any value other than 0 or 1 makes
	 * drawing throw.
	 */
	private static int colorIndex = STYLE_DOTS;
	

	private static Paint paint = new Paint();
	
	private int style = 0;
	private int current = 0;
	private int count = 0;
	
	private RectF barRect = new RectF();
	
	private boolean hasLeading = true;
	
	/**
	 * Both colors carry 0x88 alpha, so pages other than the current one are drawn
	 * half-transparent.
	 */
	private int[] colors = 
	{
			0x88FFFFFF,
			0x882F4459
	};

	public PageIndicatorDrawable(Context context) {
		dotSize = GridConfig.labelOffset;
		
		barHeight = GridConfig.labelSpacing;
		barWidth = GridConfig.badgeSize;
		gap = GridConfig.badgeOffset;
		
		paint.setAntiAlias(true);
	}
	
	private int drawDot(Canvas canvas, int y, int cur, boolean isCurrent){
		
		int color = colors[colorIndex];
		
		// OR-ing forces full alpha for the current page, e.g. 0x88FFFFFF becomes 0xFFFFFFFF.
		if (isCurrent)
			color |= 0xFF000000;
		
		paint.setColor(color);
		// The dot is centred half a dot in from cur. Advancing by two dot sizes leaves a one-dot
		// gap before the next item.
		canvas.drawCircle(cur + dotSize/2, y, dotSize/2, paint);
		
		return cur + dotSize * 2;
	}
	
	public static void setColorIndex(int i)
	{
		if (i != colorIndex)
		{
			colorIndex = i;
		}
	}
	
	private int drawBar(Canvas canvas, int y, int cur, boolean isCurrent){
		
		int color = colors[colorIndex];
		
		if (isCurrent)
			color |= 0xFF000000;
		
		paint.setColor(color);
		// The bar is vertically centred on y and spans barWidth from cur; the next item starts
		// after an extra gap.
		barRect.set(cur, y - barHeight/2, cur + barWidth, y + barHeight / 2);
		canvas.drawRoundRect(barRect, barWidth / 3, barHeight / 2, paint);
		
		
		
		return cur + barWidth + gap;
	}

	public void setCurrentAndCount(int current, int count) {
		// Always resets the style to 0, the default dots layout.
		setIndicatorState(current, count,0);
	}
	
	public void setIndicatorState(int current, int count, int indicatorType){
		
		// Updates only on change. count is capped first, then current is pulled back to count - 1
		// if it is past the end; e.g. with a cap of 9, current 10 and count 12 become 8 and 9.
		if (this.current != current || this.count != count || style !=  indicatorType) {
			style = indicatorType;
			this.current = current;
			this.count = count;
			
			if (this.count > maxVisible)
				this.count = maxVisible;
			
			if (this.current >= this.count) 
				this.current = this.count - 1;
		}
		
	}
	
	public void drawIndicators(Canvas canvas, int y, int x, int width){
		
		// Draws nothing while current is not below count, e.g. in the initial state where both are
		// 0.
		if (current >= count) return;
		// The left edge centres the intrinsic width, e.g. width 300, intrinsic 100 and x 10 give
		// 110.
		int cur = (width - getIntrinsicWidth()) / 2 + x;
		
		switch (style) {
		case 1:
			for (int i = 0; i < count; i++)
				cur = drawBar(canvas, y, cur, i == current);
			cur = drawDot(canvas, y, cur, false);
			break;
		case 2:
			for (int i = 0; i < count; i++)
				cur = drawBar(canvas, y, cur, i == current);
			break;
		case 3:
			cur = drawBar(canvas, y, cur, true);
			for (int i = 0; i < count; i++)
				cur = drawDot(canvas, y, cur, false);
			break;
		default:
			if (hasLeading)
				cur = drawBar(canvas, y, cur, false);
			for (int i = 0, countTem = count; i < countTem; i++){
				cur = drawDot(canvas, y, cur, i == current);
			}
			break;
		}
		
	}
	
	public void setHasLeading(boolean hasLeading) {
		// The leading bar is forced off while Launcher.isLeadingHidden() is true, whatever the
		// caller passes.
		this.hasLeading = Launcher.isLeadingHidden() ? false : hasLeading;
	}
	@Override
	public void draw(Canvas canvas) {
		
	}

	@Override
	public int getIntrinsicHeight() {
		// Height is the larger of dot size and bar height, since both shapes are centred on the
		// same y.
		return dotSize > barHeight ? dotSize : barHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		
		int width = 0;
		
		switch (style) {
		case 1:
			width = dotSize + count * (barWidth + gap);
			break;
		case 2:
			width = count * (barWidth + gap)- gap;
			break;
		case 3:
			width = barWidth + gap + count * 2 * dotSize - dotSize;
			break;

		default:
			// Dots advance 2 * dotSize each, minus the trailing gap; e.g. 3 dots of size 10 with
			// no leading bar give 60 - 10 = 50.
			width = count * 2 * dotSize - dotSize + (hasLeading? (barWidth+gap) : 0);
			break;
		}
		
		return width;
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

}
