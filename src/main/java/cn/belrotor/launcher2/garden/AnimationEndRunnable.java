/*
 * Runnable that, when run, tells the listener's GardenView to recycle its bitmaps once an
 * animation has finished.
 */
package cn.belrotor.launcher2.garden;

class AnimationEndRunnable implements Runnable {

    final GardenAnimationListener listener;

    AnimationEndRunnable(GardenAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.gardenView.recycleBitmaps();
    }
}
