/*
 * Clears the image of the fade-out listener's task view snapshot when run.
 */
package cn.belrotor.launcher2;

class ClearImageRunnable implements Runnable {
    final TaskViewFadeOutListener owner;

    ClearImageRunnable(TaskViewFadeOutListener taskViewFadeOutListener) {
        owner = taskViewFadeOutListener;
    }

    public void run() {
        owner.view.snapshotView.setImageDrawable(null);
    }
}
