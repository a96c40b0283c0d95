/*
 * Handles licence events for the application: launch and expiry show an options dialog, remind and
 * notify build the same request and toast parts without showing them, and each of these four then
 * calls prepare and setup on TrialManager with false. onCheck does nothing. attach is expected to
 * run first, since the handlers pass the stored context, which starts as null.
 */
package mobi.ralvoto.licence.handler.receiver;

import android.content.Context;

import mobi.ralvoto.dialogs.DialogUtils;
import mobi.ralvoto.dialogs.Request;
import mobi.ralvoto.dialogs.ToastClickListener;
import mobi.ralvoto.licence.LicenceHandler;
import mobi.ralvoto.trial.ActionEvent;
import mobi.ralvoto.dialogs.trial.TrialManager;

/**
 * Application licence handler.
 */
public class ReceiverLicenceHandlerAlt implements LicenceHandler {

    /**
     * Set by attach to the application context rather than the caller's; null until attach runs.
     */
    private Context context = null;

    @Override
    public void attach(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onLaunch(ActionEvent action) {
        // Both options are Request objects on the same context that differ only in their first
        // number.
        DialogUtils.showThirdOptions(context,
                new Request(context, 10004, 0, 0),
                new Request(context, 10003, 0, 0));
        TrialManager.prepare();
        TrialManager.setup(context, false);
    }

    @Override
    public void onCheck(ActionEvent action) {
    }

    @Override
    public void onExpire(ActionEvent action) {
        // Unlike onLaunch, the second option is a toast listener carrying the event's message.
        DialogUtils.showSixthOptions(context,
                new Request(context, 10004, 0, 0),
                new ToastClickListener(context, action.message, true));
        // setup is static and takes the context itself, so no instance is kept.
        TrialManager.prepare();
        TrialManager.setup(context, false);
    }

    @Override
    public void onRemind(ActionEvent action) {
        Context context = this.context;
        // The dialog parts are built, but no dialog is shown.
        new Request(this.context, 10004, 0, 0);
        // Takes alternateMessage, not message as onExpire does.
        new ToastClickListener(this.context, action.alternateMessage, true);
        TrialManager.prepare();
        TrialManager.setup(this.context, false);
    }

    @Override
    public void onNotify(ActionEvent action) {
        Context context = this.context;
        // The dialog parts are built, but no dialog is shown.
        new Request(this.context, 10004, 0, 0);
        new ToastClickListener(this.context, action.alternateMessage, true);
        TrialManager.prepare();
        TrialManager.setup(this.context, false);
    }

}
