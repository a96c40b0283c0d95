/*
 * Sets the title on each BubbleTextView among the item's views; a null view list does nothing.
 */
package cn.belrotor.launcher2;

import android.view.View;

import java.util.ArrayList;

/**
 * Shows an item's new title on its icons, on the main thread.
 */
class SetTitleRunnable implements Runnable {
    final LauncherModel model;
    final ItemInfo info;
    final String title;

    SetTitleRunnable(LauncherModel model, ItemInfo info, String title) {
        this.model = model;
        this.info = info;
        this.title = title;
    }

    @Override
    public void run() {
        ArrayList<View> views = info.getViews();
        if (views != null) {
            for (View v : views) {
                // Only BubbleTextView shows a title; other view types attached to the item are
                // skipped.
                if (v instanceof BubbleTextView) {
                    ((BubbleTextView) v).setText(title);
                }
            }
        }
    }
}
