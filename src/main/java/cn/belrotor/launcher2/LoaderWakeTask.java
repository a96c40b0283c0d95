/*
 * Marks the loader task finished and wakes one thread waiting on it. It then tells the database
 * helper that loading has finished.
 */
package cn.belrotor.launcher2;

class LoaderWakeTask implements Runnable {

	final LoaderTask mTask;

	LoaderWakeTask(LoaderTask task) {

		mTask = task;

	}

	public void run() {

		synchronized (mTask) {

			mTask.finished = true;

			mTask.notify();

			mTask.model.mDbHelper.onLoadFinished();

		}

	}

}
