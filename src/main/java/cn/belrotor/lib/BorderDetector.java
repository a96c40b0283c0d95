/*
 * Measures how far transparent pixels reach in from each edge of a bitmap by sampling three lines
 * per side. It then either insets a content rectangle by one shared border width or, when the
 * samples on a side disagree too much, leaves both rectangles covering the whole bitmap. Each scan
 * covers at most a quarter of the bitmap's extent, and a pixel counts as border until the first
 * one whose alpha is 240 or more.
 */
package cn.belrotor.lib;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BorderDetector {
    /**
     * Returns the top byte of a packed ARGB colour as 0 to 255, e.g. 0x80FF0000 gives 128.
     */
    private static int alphaOf(int argb) {
        int alpha = (argb >> 24) & 0xFF;
        if (alpha < 0)
            alpha += 256;
        return alpha;
    }

    /**
     * Measures the transparent border on each side of the bitmap. Returns 1 if the
     * border is uneven (both rects are set to the full bitmap), else 0 and
     * contentRect is inset by the widest border.
     */
    public static int detectBorders(Rect fullRect,
            Rect contentRect, Bitmap bmp, int adjustBorders) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int widthStep = width / 4;
        int heightStep = height / 4;
        // Sample rows start at a quarter of the height and step by a quarter, so left and right
        // are probed at h/4, h/2 and 3h/4; top and bottom columns follow the same pattern across
        // the width.
        int y = height / 4;
        int x = width / 4;
        int sumLeft[] = {0, 0, 0};
        int sumTop[] = {0, 0, 0};
        int sumRight[] = {0, 0, 0};
        int sumBottom[] = {0, 0, 0};
        int minBorder[] = {0, 0, 0, 0};
        int maxBorder[] = {0, 0, 0, 0};
        
        for (int i = 0; i < 3; i ++) {
            for (int j = 0; j < width / 4; j ++) {
                int pixel = bmp.getPixel(j, y);
                if (alphaOf(pixel) >= 240)
                    break;
                sumLeft[i] ++;
            }
            y += heightStep;
        }
        for (int i = 3; i < 6; i ++) {
            for (int j = 0; j < height / 4; j ++) {
                int pixel = bmp.getPixel(x, j);
                if (alphaOf(pixel) >= 240)
                    break;
                sumTop[i - 3] ++;
            }
            x += widthStep;
        }
        y = height / 4;
        for (int i = 6; i < 9; i ++) {
            // Scans inward from the last column and stops before 3w/4, so a 100-wide bitmap checks
            // columns 99 down to 76.
            for (int j = width - 1; j > width * 3 / 4; j --) {
                int pixel = bmp.getPixel(j, y);
                if (alphaOf(pixel) >= 240)
                    break;
                sumRight[i - 6] ++;
            }
            y += heightStep;
        }
        x = width / 4;
        for (int i = 9; i < 12; i ++) {
            for (int j = height - 1; j > height * 3 / 4; j --) {
                int pixel = bmp.getPixel(x, j);
                if (alphaOf(pixel) >= 240)
                    break;
                sumBottom[i - 9] ++;
            }
            x += widthStep;
        }
        int sides[][] = {sumLeft, sumTop, sumRight, sumBottom};
        for (int i = 0; i < 4; i ++) {
            minBorder[i] = Math.min(Math.min(sides[i][0], sides[i][1]), sides[i][2]);
            maxBorder[i] = Math.max(Math.max(sides[i][0], sides[i][1]), sides[i][2]);
        }
        
        // Allowed spread between the three samples of one side: with width 120 the threshold is 2,
        // so samples 3, 4, 4 pass while 3, 5, 4 make the result uneven.
        int threshold = width >= 200 ? 4 : 2;
        int uneven = 0;
        for (int i = 0; i < 4; i ++) {
            if (maxBorder[i] - minBorder[i] >= threshold) {
                uneven = 1;
                break;
            }
        }
        if (uneven == 0) {
            // An even result insets every side by the single widest border, e.g. borders 2, 3, 5,
            // 1 on a 100 by 80 bitmap give contentRect (5, 5, 95, 75).
            int border = Math.max(Math.max(maxBorder[0], maxBorder[2]),
                    Math.max(maxBorder[1], maxBorder[3]));
            if (contentRect != null)
                contentRect.set(border, border, width - border, height - border);
            if (fullRect != null)
                fullRect.set(0, 0, width, height);
        } else {
            if (fullRect != null)
                fullRect.set(0, 0, width, height);
            if (contentRect != null)
                contentRect.set(0, 0, width, height);
        }
        return uneven;
    }
}
