/*
 * Handles the same licence callbacks as DefaultLicenceHandler, but only logs a failed check and
 * shows an expiry dialog only when the trial is both active and expired. Every callback reads the
 * application context stored by attach, so attach must be called first. Check and expiry events
 * are recorded before any TrialManager query. Launch, remind and notify prepare the trial and call
 * setup with false.
 */
package mobi.ralvoto.licence.handler.impl;

import android.content.Context;

import mobi.ralvoto.dialogs.DialogUtils;
import mobi.ralvoto.dialogs.Analytics;
import mobi.ralvoto.dialogs.Request;
import mobi.ralvoto.dialogs.ToastClickListener;
import mobi.ralvoto.licence.LicenceHandler;
import mobi.ralvoto.trial.ActionEvent;
import mobi.ralvoto.dialogs.trial.TrialManager;

public class ExtendedLicenceHandler implements LicenceHandler {

    private Context context = null;

    @Override
    public void attach(Context context) {
        // Storing the application context avoids holding on to a shorter-lived context passed by
        // the caller.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onLaunch(ActionEvent e) {
        DialogUtils.showThirdOptions(context,
                new Request(context, 10004, 0, 0),
                new Request(context, 10003, 0, 0));

        TrialManager.prepare();
        TrialManager.setup(context, false);
    }

    @Override
    public void onCheck(ActionEvent e) {
        TrialManager.record(e);
        // A failed check is only tracked here: no notice is shown and setup is not rerun.
        if (!TrialManager.isValid(context)) {
            Analytics.getInstance(context).track(10006, 0, 0);
        }
        // This test does not depend on the validity result, so an active trial is cleared on every
        // check, valid or not.
        if (TrialManager.isActive(context)) {
            TrialManager.clear(context);
        }
    }

    @Override
    public void onExpire(ActionEvent e) {
        // Recording comes before the active test here, while DefaultLicenceHandler records only
        // after its dialog.
        TrialManager.record(e);
        if (TrialManager.isActive(context)) {
            Analytics.getInstance(context).track(10005, 0, 0);
            // The dialog and markShown need both tests to pass, so an active trial that has not
            // expired is still cleared but gets no dialog.
            if (TrialManager.isExpired(context)) {
                DialogUtils.showNinthOptions(context,
                        new Request(context, 10000, 0, 0),
                        new ToastClickListener(context, e.message, false));
                TrialManager.markShown(context);
            }
            TrialManager.clear(context);
        } else {
            // An inactive trial logs a different analytics event and is not cleared.
            Analytics.getInstance(context).track(10009, 0, 0);
        }
    }

    @Override
    public void onRemind(ActionEvent e) {
        Context context = this.context;
        // Built but never shown
        new Request(this.context, 10004, 0, 0);
        new ToastClickListener(this.context, e.alternateMessage, true);
        // This is the same prepare then setup(false) sequence as onLaunch, without its dialog.
        TrialManager.prepare();
        TrialManager.setup(this.context, false);
    }

    @Override
    public void onNotify(ActionEvent e) {
        Context context = this.context;
        // Built but never shown
        new Request(this.context, 10004, 0, 0);
        new ToastClickListener(this.context, e.alternateMessage, true);
        TrialManager.prepare();
        TrialManager.setup(this.context, false);
    }

}
