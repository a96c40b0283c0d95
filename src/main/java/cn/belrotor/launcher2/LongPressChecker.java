package cn.belrotor.launcher2;

import android.os.IBinder;

/**
 * Runs after the long-press timeout on a widget host view. When the press is still on the same
 * attached, focused view, it performs the long click and marks the view long-pressed.
 */
class LongPressChecker implements Runnable {
    private final LauncherAppWidgetHostView hostView;
    private IBinder windowToken;

    LongPressChecker(LauncherAppWidgetHostView hostView) {
        this.hostView = hostView;
    }

    /** Remembers the window the press started in. */
    void prepare() {
        windowToken = hostView.getWindowToken();
    }

    @Override
    public void run() {
        if (hostView.getParent() != null && hostView.hasWindowFocus() && !hostView.longPressed
                && windowToken != null && windowToken == hostView.getWindowToken()) {
            if (hostView.performLongClick()) {
                hostView.longPressed = true;
            }
        }
    }
}
