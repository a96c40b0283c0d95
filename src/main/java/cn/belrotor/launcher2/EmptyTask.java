/*
 * Runnable whose run has no body; it only holds the loader.
 */
package cn.belrotor.launcher2;

class EmptyTask implements Runnable {
    final LoaderTask loader;

    EmptyTask(LoaderTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        
    }
}
