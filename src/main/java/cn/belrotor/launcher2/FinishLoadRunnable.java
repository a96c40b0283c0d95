/*
 * Calls refreshDesktop on the callbacks captured at construction whenever they are non-null. It
 * does not consult getCallbacks or the stopped flag.
 */
package cn.belrotor.launcher2;

class FinishLoadRunnable implements Runnable {
    final LoaderTask loader;
    final BindCallbacks base;

    FinishLoadRunnable(LoaderTask loader, BindCallbacks base) {
        this.loader = loader;
        this.base = base;
    }

    @Override
    public void run() {
        if (base != null) {
            base.refreshDesktop();
        }
    }
}
