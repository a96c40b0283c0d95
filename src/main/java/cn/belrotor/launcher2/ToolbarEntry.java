package cn.belrotor.launcher2;

/**
 * Entry of a toolbar shortcut: uri, component and label resource name.
 */
class ToolbarEntry {
    /**
     * Both component fields stay null when the component string has no slash.
     */
    String className;
    String labelResName;
    String packageName;
    String uri;

    ToolbarEntry() {
    }
}
