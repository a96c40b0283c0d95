/*
 * Carries the loader and a start time from uptimeMillis; its run has no body.
 */
package cn.belrotor.launcher2;

class NoOpTimingTask implements Runnable {
    final LoaderTask loader;
    final long t;

    NoOpTimingTask(LoaderTask loader, long t) {
        this.loader = loader;
        this.t = t;
    }

    @Override
    public void run() {
    }
}
