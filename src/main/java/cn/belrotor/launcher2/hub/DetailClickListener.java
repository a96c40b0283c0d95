/*
 * Handles the Detail button. It first dismisses the active DialogBuilder dialog, then takes the
 * notice at the stored position in the shared list and starts a view activity for that notice's
 * URL.
 */
package cn.belrotor.launcher2.hub;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;

import cn.belrotor.ioslikeui.DialogBuilder;

/**
 * The notice popup's Detail button: closes the popup and opens the notice's detailsUrl.
 */
class DetailClickListener implements View.OnClickListener {
    final NoticeManager manager;
    final List notices;
    final int position;
    final Context context;

    DetailClickListener(NoticeManager manager, List notices, int position, Context context) {
        this.manager = manager;
        this.notices = notices;
        this.position = position;
        this.context = context;
    }

    public void onClick(View v) {
        Dialog dialog = DialogBuilder.getActiveDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        // The list is raw, so the element is cast. A position past the end of the list throws.
        String url = ((NoticeItem) notices.get(position)).getDetailsUrl();
        // A notice without a URL only closes the popup.
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // This flag lets the activity start even when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
