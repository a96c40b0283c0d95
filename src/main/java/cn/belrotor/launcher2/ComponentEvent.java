package cn.belrotor.launcher2;

import android.content.ComponentName;

/**
 * A plugin's new state (unread count) for one component.
 */
public class ComponentEvent {
    public final ComponentName component;
    public final int state;

    public ComponentEvent(ComponentName component, int state) {
        this.component = component;
        this.state = state;
    }
}
