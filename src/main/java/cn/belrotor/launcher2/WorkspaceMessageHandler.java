/*
 * Handles workspace messages through a weak reference, and once the workspace is collected
 * messages only reach the base handler. Code 101 recomputes the cells for the view in message.obj
 * and refreshes its CellLayout. 102 tries to enter a drag target, 103 checks whether scrolling has
 * settled, and 104 applies pending item invalidations.
 */
package cn.belrotor.launcher2;

import android.os.Message;
import android.view.View;

import cn.belrotor.launcher2.util.WeakHandler;

class WorkspaceMessageHandler extends WeakHandler {
    public WorkspaceMessageHandler(Workspace workspace) {
        super(workspace);
    }

    @Override
    public void handleMessage(Message message) {
        Workspace workspace = (Workspace)this.getReference();
        if(workspace == null) {
            super.handleMessage(message);
        } else {
            switch(message.what) {
                case 101:
                    View view = (View)message.obj;
                    if(view != null) {
                        CellLayout parent = (CellLayout)view.getParent();
                        if(parent != null) {
                            parent.updateCellsForView(view);
                            parent.refresh();
                        }
                    }
                    break;
                case 102:
                    // arg1 is the target passed to tryEnterTarget, and the sensor flag ends true
                    // on both branches.
                    if(DragController.getInstance().dragging && !workspace.launcher.isWorkspaceLocked()) {
                        DragController.getInstance().tryEnterTarget(message.arg1);
                        workspace.sensorEnabled=true;
                    } else {
                        workspace.sensorEnabled=true;
                    }
                    break;
                case 103:
                    // A second check runs only when the first one reports that scrolling has not
                    // settled.
                    if(!workspace.checkScrollSettled()) {
                    workspace.checkScrollSettled();
                    }
                    break;
                case 104:
                    // only the latest pending request is applied
                    if(message.arg1 == workspace.pendingCount) {
                        Workspace.invalidateItems(workspace, workspace.pendingInfos);
                        workspace.pendingInfos.clear();
                    }
                    break;
                default:
                    break;
            }

            // Base handling runs after every case, unknown codes included.
            super.handleMessage(message);
        }
    }
}
