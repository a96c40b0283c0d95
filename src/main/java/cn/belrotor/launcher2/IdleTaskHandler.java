package cn.belrotor.launcher2;

import android.os.Handler;
import android.os.Message;
import android.os.MessageQueue;

/**
 * Acts as both message handler and idle handler, so either path runs the head task.
 */
class IdleTaskHandler extends Handler implements MessageQueue.IdleHandler {
    
    final IdleTaskQueue owner;
    
    IdleTaskHandler(IdleTaskQueue owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleMessage(Message msg) {
        Runnable task = null;
        
        synchronized (IdleTaskQueue.lock) {
            if (owner.pending.size() == 0) {
                return;
            } else {
                Object obj = owner.pending.getFirst();
                task = (Runnable)obj;
            }
        }
        
        // Runs outside the lock, so other threads can post while it runs. It stays at the head
        // until it has run, so a post meanwhile doesn't schedule a second run.
        task.run();
        
        synchronized (IdleTaskQueue.lock) {
            owner.pending.removeFirst();
            owner.scheduleNext();
        }
    }

    @Override
    public boolean queueIdle() {
        // handleMessage never reads msg, so null is passed.
        this.handleMessage(null);
        // false drops this idle handler after one run. scheduleNext adds it again for the next
        // idle task.
        return false;
    } 
}
