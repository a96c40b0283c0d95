/*
 * Runs delayed folder messages against a weakly held FolderLayout; once the folder has been
 * collected, messages go straight to the base handler. Message 0 starts dragging the current
 * screen's drag view out of the folder after a long press.
 */
package cn.belrotor.launcher2;

import android.os.Message;
import android.view.View;

import cn.belrotor.launcher2.util.WeakHandler;

class FolderHandler extends WeakHandler {

    FolderHandler(FolderLayout app) {
        super(app);
    }

    @Override
    public void handleMessage(Message msg) {
        final FolderLayout folder = (FolderLayout)getReference();
        if (folder == null) {
            super.handleMessage(msg);
            return;
        }

        switch (msg.what) {
            case 0:
                // arg1 must equal the current touchCount, so a message posted for an earlier touch
                // is ignored. Task mode, a pending long press and touch state 0 must all still
                // hold.
                if (folder.touchCount != 0 && folder.touchCount == msg.arg1
                        && Launcher.isInTaskMode() && folder.isLongPressPending() && folder.getTouchState() == 0) {
                    View v = folder.getScreenView(folder.getCurrentScreen());
                    if (v instanceof CellLayout) {
                        v = ((CellLayout)v).getDragView();
                        if (v != null) {
                            folder.beginDragOut(v);
                        }
                    }
                }
                break;
        }
        super.handleMessage(msg);
    }
}
