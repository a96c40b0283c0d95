package cn.belrotor.launcher2.apkinstaller;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views of one apk_install_row and the app it shows.
 */
class ViewHolder {
    ApkItem app;
    ImageView icon;
    TextView name;
    TextView version;
    IPhoneButton installButton;
    ProgressBar progress;
    LinearLayout infoLayout;
    View rowView;
}
