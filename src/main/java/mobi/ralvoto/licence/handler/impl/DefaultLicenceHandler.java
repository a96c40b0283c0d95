/*
 * Responds to licence events by showing dialogs, logging analytics events and driving TrialManager
 * state. attach must run first, because every other callback reads the application context it
 * stores, and that field is null until then. Launch, remind and notify each end by preparing the
 * trial and calling setup with false. A failed check and an expiry both end with setup(true)
 * followed by clear.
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

public class DefaultLicenceHandler implements LicenceHandler {

    private Context context = null;

    @Override
    public void attach(Context context) {
        // Storing the application context instead of the one passed in keeps the handler from
        // holding a shorter-lived context such as an Activity.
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
        // The event is recorded whether or not the trial is valid; only an invalid result leads to
        // the notice and the reset below.
        TrialManager.record(e);
        if (!TrialManager.isValid(context)) {
            Analytics.getInstance(context).track(10006, 0, 0);
            DialogUtils.showDateNotice(context, new ToastClickListener(context,
                    TrialManager.getMessage(context), false));
            // setup(true) comes before clear, the same order that onExpire uses.
            TrialManager.setup(context, true);
            TrialManager.clear(context);
        }
    }

    @Override
    public void onExpire(ActionEvent e) {
        // The expiry is tracked before the active test, so it is logged in both branches.
        Analytics.getInstance(context).track(10005, 0, 0);
        // Both branches pass the same request and event message; the active state picks only the
        // dialog variant.
        if (TrialManager.isActive(context)) {
            DialogUtils.showNinthOptions(context,
                    new Request(context, 10000, 0, 0),
                    new ToastClickListener(context, e.message, false));
        } else {
            DialogUtils.showEighthOptions(context,
                    new Request(context, 10000, 0, 0),
                    new ToastClickListener(context, e.message, false));
        }
        // These four steps run after either dialog.
        TrialManager.markShown(context);
        TrialManager.record(e);
        TrialManager.setup(context, true);
        TrialManager.clear(context);
    }

    @Override
    public void onRemind(ActionEvent e) {
        Context context = this.context;
        // Built but never shown
        new Request(this.context, 10004, 0, 0);
        new ToastClickListener(this.context, e.alternateMessage, true);
        // This is the same prepare then setup(false) sequence as onLaunch, but without a dialog.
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
