/*
 * Binds one slice of a shared item list: bindItems receives the half-open range from index to
 * index + size. It does nothing when getCallbacks reports that the loader stopped or that the
 * callbacks changed since base was captured.
 */
package cn.belrotor.launcher2;

import java.util.ArrayList;

class BindBatchTask implements Runnable {
    final LoaderTask loader;
    final BindCallbacks base;
    final ArrayList<ItemInfo> items;
    final int index;
    final int size;
    
    BindBatchTask(LoaderTask loader, BindCallbacks base,
            ArrayList<ItemInfo> items, int index, int size) {
        this.loader = loader;
        this.base = base;
        this.items = items;
        this.index = index;
        this.size = size;
    }

    @Override
    public void run() {
        BindCallbacks callbacks = loader.getCallbacks(base);
        
        if(callbacks != null){
            callbacks.bindItems(items, index, index + size);
        }
    }
    
}
