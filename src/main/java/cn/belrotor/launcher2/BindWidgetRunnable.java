/*
 * Defers one callbacks.bindAppWidget(info) call as a Runnable, holding the callbacks and widget so
 * the bind can be posted and run later.
 */
package cn.belrotor.launcher2;

class BindWidgetRunnable implements Runnable {
    final LauncherModel model;
    final BindCallbacks callbacks;
    final LauncherAppWidgetInfo info;

    BindWidgetRunnable(LauncherModel model, BindCallbacks callbacks, LauncherAppWidgetInfo info) {
        this.model = model;
        this.callbacks = callbacks;
        this.info = info;
    }

    @Override
    public void run() {
        callbacks.bindAppWidget(info);
    }
}
