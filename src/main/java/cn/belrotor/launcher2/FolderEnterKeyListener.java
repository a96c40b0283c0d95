/*
 * Ends folder title editing when Enter is released, by setting edit state 4. Only that ACTION_UP
 * is reported as handled, so the Enter press and all other keys pass through.
 */
package cn.belrotor.launcher2;

import android.view.KeyEvent;
import android.view.View;

class FolderEnterKeyListener implements View.OnKeyListener {

    final FolderLayout folder;

	FolderEnterKeyListener(FolderLayout folder) {
		this.folder = folder;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				folder.setEditState(4);
				handled = true;
			}
		}
		return handled;
	}
}
