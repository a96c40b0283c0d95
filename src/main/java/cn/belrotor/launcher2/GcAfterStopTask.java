/*
 * Requests a garbage collection from the worker queue after a load that was stopped.
 */
package cn.belrotor.launcher2;

class GcAfterStopTask implements Runnable {
    final LoaderTask loader;

    GcAfterStopTask(LoaderTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        System.gc();
    }
}
