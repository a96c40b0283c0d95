package cn.belrotor.launcher2;

/**
 * Intent actions the launcher puts on its own desktop items.
 */
public final class IntentActions {
    /** Launcher-internal entries; kept only inside a folder. */
    public static final String ACTION_INTERNAL = "mobi.ralvoto.launcher.action.INTERNAL";
    /** The launcher's home folder (RalvotoHomeFolderInfo). */
    public static final String ACTION_HOME_FOLDER = "mobi.ralvoto.launcher.action.HOME_FOLDER";
    /** Shortcuts with this action are never created. */
    public static final String ACTION_IGNORED_SHORTCUT = "mobi.ralvoto.launcher.action.IGNORED_SHORTCUT";
    /** Ending of the actions of custom items. */
    public static final String CUSTOM_ACTION_SUFFIX = ".CUSTOM";
    /** The one custom action that is allowed for custom items. */
    public static final String ACTION_CUSTOM_DEFAULT = "mobi.ralvoto.launcher.action.DEFAULT" + CUSTOM_ACTION_SUFFIX;
    /** Action of the current app-manager shortcut. */
    public static final String managerAction = "mobi.ralvoto.launcher.action.MANAGER";
    /** Intent URI of the current app-manager shortcut. */
    public static final String managerUri = "#Intent;action=" + managerAction + ";end";

    private IntentActions() {
    }
}
