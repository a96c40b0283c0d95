/*
 * Defers one callbacks.bindShortcut(info) call as a Runnable, so the bind can be posted to a queue
 * and run later.
 */
package cn.belrotor.launcher2;

class BindShortcutRunnable implements Runnable {
    final LauncherModel model;
    final BindCallbacks callbacks;
    final ShortcutInfo info;

    BindShortcutRunnable(LauncherModel model, BindCallbacks callbacks, ShortcutInfo info) {
        this.model = model;
        this.callbacks = callbacks;
        this.info = info;
    }

    @Override
    public void run() {
        callbacks.bindShortcut(info);
    }
}
