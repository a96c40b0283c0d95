/*
 * A ToastThread whose text is the restarting notice, with the settings activity as both owner and
 * context.
 */
package cn.belrotor.launcher2.ui.ios;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * Tells the user the launcher restarts.
 */
class RestartThread extends ToastThread {
    RestartThread(AdvanceSettingsActivity activity, String name) {
        super(activity, name, activity, activity.getString(R.string.settings_restarting));
    }
}
