/*
 * Inserts every item whose id is still -1 into the favorites table through the silent URI, all
 * within one database transaction. When themes are enabled, it then asks the application's folder
 * host, if any, to bind the model's launcher.
 */
package cn.belrotor.launcher2;

import android.content.ContentResolver;
import android.content.ContentValues;

import java.util.ArrayList;

class ItemSaveTask implements Runnable {

	final LoaderTask mTask;

	final ArrayList<ItemInfo> mItems;

	final ContentResolver mResolver;

	ItemSaveTask(LoaderTask task, ArrayList<ItemInfo> items,
			ContentResolver resolver) {

		mTask = task;

		mItems = items;

		mResolver = resolver;

	}

	public void run() {

		LauncherProvider.getDatabase().beginTransaction();

		// One ContentValues object is reused and cleared after each insert, so fields from one
		// item don't carry into the next.
		ContentValues values = new ContentValues();

		for (ItemInfo info : mItems) {

			// only items not yet stored in the database
			if (info.getItemId() != -1L) {

				continue;

			}

			synchronized (LauncherModel.class) {

				info.fillValues(values, info.getContainer(), info.getScreen(),
						info.getCellX());

				mResolver.insert(FavoritesContract.CONTENT_URI_SILENT, values);

				values.clear();

			}

		}

		// Marking success before endTransaction commits the inserts; without it they would be
		// rolled back.
		LauncherProvider.getDatabase().setTransactionSuccessful();

		LauncherProvider.getDatabase().endTransaction();

		if (LauncherApplication.isThemeEnabled()) {

			FolderHost binder = LauncherModel.application.getBinder();

			if (binder != null) {

				binder.bind(mTask.model.launcher);

			}

		}

	}

}
