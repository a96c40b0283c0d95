package cn.belrotor.launcher2;

/**
 * Tells the views that show a drawable that it finished loading, on the main thread.
 */
class SetDrawableRunnable implements Runnable {
    final LauncherModel model;
    final ListenableBitmapDrawable drawable;

    SetDrawableRunnable(LauncherModel model, ListenableBitmapDrawable drawable) {
        this.model = model;
        this.drawable = drawable;
    }

    @Override
    public void run() {
        drawable.notifyListeners(false);
        drawable.invalidateSelf();
    }
}
