/*
 * Requests a garbage collection from the worker queue after a load that was not stopped.
 */
package cn.belrotor.launcher2;

class GcAfterLoadTask implements Runnable {
    final LoaderTask loader;

    GcAfterLoadTask(LoaderTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        System.gc();
    }
}
