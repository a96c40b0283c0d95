/*
 * Click listener that, for whichever view is clicked, calls pickShortcut on the Launcher passed to
 * its constructor.
 */
package cn.belrotor.launcher2;

import android.view.View;

class LauncherClickListener implements View.OnClickListener {
    
    final Launcher launcher;
    LauncherClickListener(Launcher l) {
        launcher = l;
    }

    @Override
    public void onClick(View v) {
        launcher.pickShortcut();
    }
    
}
