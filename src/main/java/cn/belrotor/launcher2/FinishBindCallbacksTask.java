/*
 * Asks the launcher to refresh its desktop when the task is taken from the worker queue. It is
 * skipped if the loader stopped or the callbacks changed since base was captured.
 */
package cn.belrotor.launcher2;

class FinishBindCallbacksTask implements Runnable {
    final LoaderTask loader;
    final BindCallbacks base;
    
    FinishBindCallbacksTask(LoaderTask loader, BindCallbacks base) {
        this.loader = loader;
        this.base = base;
    }

    @Override
    public void run() {
        BindCallbacks callbacks = loader.getCallbacks(base);
        
        if(callbacks != null){
            callbacks.refreshDesktop();
        }
    }
}
