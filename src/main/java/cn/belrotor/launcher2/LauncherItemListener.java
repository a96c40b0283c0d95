/*
 * Relays download events for launcher items to the Launcher. On a state change of an AtomItemInfo,
 * it passes the task's own state to the model updater, then sets the text of every BubbleTextView
 * among the item's views. That text is the task's status text while one exists; otherwise it is
 * the item's title, and the item's locked flag is also cleared. Each updated view marks the item
 * pinned, and the root view is then redrawn with postInvalidate. Progress events go to
 * ModelUpdater.dispatchProgress unchanged.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class LauncherItemListener implements DownloadListener {
    final Launcher launcher;
    LauncherItemListener(Launcher l) {
        launcher = l;
    }
    
    @Override
    public void onStateChanged(ItemInfo item, int state) {
        if (item instanceof AtomItemInfo) {
            AtomItemInfo atom = (AtomItemInfo) item;
            DownloadTask task = atom.getDownloadTask();
            launcher.modelUpdater.updateItemState(item, task.getState());
            final String statusText = task.getStatusText();
            if (statusText != null) {
                final ArrayList views = atom.getViews();
                if (views != null) {
                    for (final Object obj: views) {
                        if (obj != null && obj instanceof BubbleTextView) {
                            ((BubbleTextView)obj).setText(statusText);
                            atom.setPinned(true);
                        }
                    }
                    launcher.rootView.postInvalidate();
                }
            } else {
                final ArrayList views = atom.getViews();
                if (views != null) {
                    for (final Object obj: views) {
                        if (obj != null && obj instanceof BubbleTextView) {
                            ((BubbleTextView)obj).setText(atom.getTitle());
                            atom.setPinned(true);
                            atom.setLocked(false);
                        }
                    }
                    launcher.rootView.postInvalidate();
                }
            }
        }
    }

    @Override
    public void onProgressChanged(ItemInfo item, int progress) {
        ModelUpdater.dispatchProgress(launcher.modelUpdater, item, progress);
    }
}
