package mobi.ralvoto.dialogs;

import android.content.Context;

import mobi.ralvoto.dialogs.trial.TrialManager;

/**
 * First-time set-up of the trial module: records the first use.
 */
public class ImhStarter {
	public static void start(Context context) {
		if (!TrialManager.isInitialized(context)) {
			TrialManager.setup(context, false);
		}
	}
}
