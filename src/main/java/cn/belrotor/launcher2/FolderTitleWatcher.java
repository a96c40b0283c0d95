/*
 * Keeps the folder title fitting its space as the user types by changing titleEdit's text size one
 * pixel at a time. It also sets pressedButton to -1 for an empty title and to 0 otherwise.
 */
package cn.belrotor.launcher2;

import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;

/**
 * 文件夹编辑时的监听器，当文件夹标题被修改时，做出相应的UI变化
 */
class FolderTitleWatcher implements TextWatcher {

	final FolderLayout folder;

	FolderTitleWatcher(FolderLayout folder) {
		this.folder = folder;
	}

	@Override
	public void afterTextChanged(Editable s) {
	    
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (folder.titleEdit.length() == 0) {
		    folder.pressedButton = -1;
		} else {
			folder.pressedButton = 0;
		}

		// tp is the edit's own paint, so each measurement after setTextSize reflects the new size.
		TextPaint tp = folder.titleEdit.getPaint();
		float input_width = tp.measureText(s.toString());
		// Width left for text is contentWidth minus four button widths. For contentWidth 400 and a
		// 40 px button that leaves 240 px.
		float tmp_width = folder.contentWidth - folder.editButtonBitmap.getWidth() * 4;
		if (input_width > tmp_width) {
			// Shrinks while the text is too wide, stopping once the size drops below the button
			// bitmap's height. An empty title measures 0 and leaves the size unchanged in both
			// loops.
			while (input_width > tmp_width && tmp_width > 0 && input_width > 0 
					&& folder.titleEdit.getTextSize() >= folder.editButtonBitmap.getHeight()) {
				folder.titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, folder.titleEdit.getTextSize() - 1);
				input_width = tp.measureText(s.toString());
			}
		} else {
			// Grows 1 px at a time until the space is filled or the size reaches titleTextSize; a
			// last step that overfills is undone.
			while (tmp_width > input_width && tmp_width > 0 && input_width > 0 
					&& folder.titleEdit.getTextSize() + 1 <= FolderLayout.titleTextSize) {
				folder.titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, folder.titleEdit.getTextSize() + 1);
				input_width = tp.measureText(s.toString());
			}
			if (input_width > tmp_width) {
				folder.titleEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, folder.titleEdit.getTextSize() - 1);
			}
		}
	}
}
