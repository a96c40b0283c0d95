package cn.belrotor.launcher2;

import android.view.View;

import java.util.ArrayList;

/**
 * Shows download state and progress on an item's icons: the state goes to itemState, the progress
 * (1..100) to itemSubtype, which BubbleTextView draws as badges.
 */
class ModelUpdater {
    final Launcher launcher;

    ModelUpdater(Launcher launcher) {
        this.launcher = launcher;
    }

    void updateItemState(ItemInfo item, int state) {
        item.setItemState(state);
        redraw(item);
    }

    void updateProgress(ItemInfo item, int progress) {
        item.setItemSubtype(progress);
        redraw(item);
    }

    static void dispatchProgress(ModelUpdater updater, ItemInfo item, int progress) {
        if (updater != null && item != null) {
            updater.updateProgress(item, progress);
        }
    }

    private static void redraw(ItemInfo item) {
        ArrayList<View> views = item.getViews();
        if (views != null) {
            for (View v : views) {
                v.postInvalidate();
            }
        }
    }
}
