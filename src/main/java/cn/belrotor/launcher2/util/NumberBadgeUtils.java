/*
 * Draws a number badge for an icon: a red circle for counts 1 to 9, a red pill for 10 and above
 * with the count capped at 99, and the white number centered on it. Sizes come from
 * IosLikeListView.iconSize, shrunk by a per-dpi factor, and createBadgeDrawable wraps the bitmap
 * as a centered Drawable. The text size and measuring rectangle are static and overwritten on each
 * call.
 */
package cn.belrotor.launcher2.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;

import cn.belrotor.ioslikeui.IosLikeListView;
import cn.belrotor.theme2.IconThemeManager;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Helper utility class/functions for creating number-badges on icons.
 */
public class NumberBadgeUtils {
    private static Rect textBounds = new Rect();
    private static int badgeTextSize;

    private static float getDensityScale(Context context) {
        // _hdpi, like any unknown suffix, keeps this value; for a 48-px circle badge it gives
        // radius 24 * 0.854 = 20.496 instead of 24.
        float sizeModifier = 0.854f; // Default scale if no known extension matches the dpi

        // Pick the badge's scale using the dpi extension
        final String knownExtension = IconThemeManager.getDpiSuffix();
        if ("_xhdpi".equals(knownExtension)) {
            sizeModifier = 0.889f;
        } else if ("_hdpi".equals(knownExtension)) {
        } else if ("_mhdpi".equals(knownExtension)) {
            sizeModifier = 0.829f;
        } else if ("_mdpi".equals(knownExtension)) {
            sizeModifier = 0.848f;
        } else if ("_ldpi".equals(knownExtension)) {
            sizeModifier = 0.846f;
        } else if ("_tdpi".equals(knownExtension)) {
            sizeModifier = 0.8f;
        }

        return sizeModifier;
    }

    public static Bitmap createBadgeBitmap(Context context, int badgeAmount) {
        Bitmap badgeImage = null;
        // Zero or negative counts give null, which createBadgeDrawable passes on.
        if (badgeAmount <= 0) {
            return badgeImage;
        } else {
            if (badgeAmount > 99) {
                badgeAmount = 99;
            }
            // Grab badge text size number from resources
            badgeTextSize = context.getResources().getInteger(R.integer.icon_numberSize);

            // Calculate display metrics
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);

            // Calculate badge size
            int badgeWidth = badgeAmount < 10 ? IosLikeListView.iconSize / 2 : 5 * IosLikeListView.iconSize / 4 / 2;
            // Height is half the icon; width equals it for one digit and is 5/8 of the icon for
            // two, so iconSize 96 gives 48x48 for "7" and 60x48 for "42".
            int badgeHeight = IosLikeListView.iconSize / 2;
            final String strNumber = String.valueOf(badgeAmount);
            Paint textPaint = new Paint();
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTStd-Lt.otf");
            if (typeface != null) {
                textPaint.setTypeface(typeface);
            }
            // Text size scales with height: if icon_numberSize were 128, a 48-px badge would get
            // 48*128/256 = 24 px text.
            textPaint.setTextSize(badgeHeight * badgeTextSize / 256.0f);

            // Do final setup of paint
            textPaint.setColor(0xFFFF0000);
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.CENTER);

            // Create the badge bitmap
            badgeImage = Bitmap.createBitmap(badgeWidth, badgeHeight, Bitmap.Config.ARGB_8888);

            // Setup a canvas
            Canvas canvas = new Canvas(badgeImage);
            // Halves are integer-divided before scaling: the 60x48 badge at 0.854 gives 20.496 for
            // half height and 25.62 for half width.
            Float xSubBadgeHeight = (badgeHeight / 2) * getDensityScale(context);
            Float xSubBadgeWidth = (badgeWidth / 2) * getDensityScale(context);

            // A single digit gets a circle, two digits get a rounded rectangle
            if (badgeAmount < 10) {
                // Center and radius are both the scaled half width, so the circle touches the left
                // and top edges.
                canvas.drawCircle(xSubBadgeWidth, xSubBadgeWidth, xSubBadgeWidth, textPaint);
            } else {
                RectF rectF = new RectF();
                rectF.left = 0;
                rectF.top = 0;
                rectF.right = xSubBadgeWidth * 2;
                rectF.bottom = xSubBadgeHeight * 2;
                // The corner radius equals half the rect's height, giving fully rounded ends; the
                // example pill is 51.24 by 40.99.
                canvas.drawRoundRect(rectF, xSubBadgeHeight, xSubBadgeHeight, textPaint);
            }
            Rect tempBounds = textBounds;
            textPaint.setColor(0xFFFFFFFF);

            textPaint.getTextBounds(strNumber, 0, strNumber.length(), tempBounds);
            // The baseline is (2*halfHeight - textHeight)/2 - bounds.top; top is negative above
            // the baseline, so the text's bounds sit vertically centered in the shape, and CENTER
            // alignment centers it on x.
            canvas.drawText(strNumber, xSubBadgeWidth, 2.0f * (xSubBadgeHeight * 2.0f - (tempBounds.bottom - tempBounds.top)) / 4.0f
                    - tempBounds.top, textPaint);
        }
        return badgeImage;
    }

    public static Drawable createBadgeDrawable(Context context, int badgeAmount) {
        Drawable d = null;
        Bitmap bitmapImage = createBadgeBitmap(context, badgeAmount);
        if (bitmapImage != null) {
            // Center gravity draws the bitmap unscaled in the middle when the drawable's bounds
            // are larger than it.
            d = new BitmapDrawable(context.getResources(), bitmapImage);
            ((BitmapDrawable) d).setGravity(Gravity.CENTER);
        }
        return d;
    }
}
