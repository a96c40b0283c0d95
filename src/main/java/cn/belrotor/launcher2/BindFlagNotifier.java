/*
 * Runnable that sets the bind flag on whatever callbacks the loader task resolves from the model,
 * and does nothing when that is null.
 */
package cn.belrotor.launcher2;

class BindFlagNotifier implements Runnable {

	final LoaderTask mTask;

	final boolean mFlag;

	BindFlagNotifier(LoaderTask task, boolean flag) {

		mTask = task;

		mFlag = flag;

	}

	public void run() {

		BindCallbacks callbacks = mTask
				.getCallbacks((BindCallbacks) mTask.model.mCallbacks.get());

		if (callbacks != null) {

			callbacks.setBindFlag(mFlag);

		}

	}

}
