package mobi.ralvoto.licence;

import android.content.Context;

import mobi.ralvoto.trial.ActionEvent;

/**
 * Reacts to the five licence events. attach must run before any event.
 */
public interface LicenceHandler {
	void attach(Context context);

	void onLaunch(ActionEvent event);

	void onCheck(ActionEvent event);

	void onExpire(ActionEvent event);

	void onRemind(ActionEvent event);

	void onNotify(ActionEvent event);
}
