/*
 * Handler holding its GardenView weakly that turns a delayed message 100 into a drag start for the
 * item touched on the current screen, if that touch is still live.
 */
package cn.belrotor.launcher2.garden;

import android.os.Message;
import android.view.View;

import cn.belrotor.launcher2.CellLayout;
import cn.belrotor.launcher2.Launcher;
import cn.belrotor.launcher2.util.WeakHandler;

class GardenViewHandler extends WeakHandler {


    public GardenViewHandler(GardenView view) {
        super(view);
    }

    @Override
    public void handleMessage(Message msg) {
        GardenView preview = (GardenView) getReference();

        if (preview == null) {
            super.handleMessage(msg);
            return;
        }
        switch (msg.what) {
            case 100:

                // A drag starts only if the touch that posted the message is still the latest
                // (arg1 equals a nonzero touchCount), the launcher is in task mode, no movement
                // past the slop has cleared longPressPending, and no scroll is under way (touch
                // state 0).
                if (preview.touchCount != 0 && preview.touchCount == msg.arg1 && (Launcher.isInTaskMode()) && preview.isLongPressPending() && preview.getTouchState() == 0) {
                    View c = preview.getScreenView(preview.getCurrentScreen());
                    if (c instanceof CellLayout) {
                        View itemView = ((CellLayout) c).getTouchedView();
                        if (itemView != null) {
                            preview.startDrag(itemView);
                        }
                    }
                }
                break;

            default:
                break;
        }
        super.handleMessage(msg);
    }
}
