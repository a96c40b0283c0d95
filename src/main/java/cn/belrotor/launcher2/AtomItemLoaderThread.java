/*
 * Runs AtomItemInfo.load on its own thread with the item's content, the context and the time
 * captured at construction; nothing runs until start is called.
 */
package cn.belrotor.launcher2;

import android.content.Context;

class AtomItemLoaderThread extends Thread {
    final AtomItemInfo item;
    final Context context;
    final long time;

    AtomItemLoaderThread(AtomItemInfo item, Context context, long time) {
        super();
        this.item = item;
        this.context = context;
        this.time = time;
    }

    @Override
    public void run() {
        AtomItemInfo.load(this.context, this.item.content, this.time);
    }
}
