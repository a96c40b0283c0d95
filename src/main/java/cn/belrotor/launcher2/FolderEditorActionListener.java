/*
 * Ends folder title editing when the keyboard's Done action fires, by moving the folder to edit
 * state 4. It returns true for every action id, so the editor consumes all of them.
 */
package cn.belrotor.launcher2;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FolderEditorActionListener implements TextView.OnEditorActionListener {

    final FolderLayout folder;

    FolderEditorActionListener(FolderLayout fl) {
        folder = fl;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                folder.setEditState(4);
                break;
        }
        return true;
    }
}
