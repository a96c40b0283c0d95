/*
 * Calls owner.dispatchScreen with owner.pendingScreen as it stands when run, not when constructed.
 */
package cn.belrotor.launcher2;

class DelayedDispatchRunnable implements Runnable {

	final FolderHost owner;

	DelayedDispatchRunnable(FolderHost owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.dispatchScreen(owner.pendingScreen);
	}
}
