/*
 * Listener for the icon download started by AppInfo.getIcon. Only onFinished does any work; the
 * other callbacks are empty.
 */
package cn.belrotor.launcher2.apkinstaller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import cn.belrotor.launcher2.service.AppDownloadTask;
import cn.belrotor.launcher2.service.DownloadListener;

class IconLoadCallback implements DownloadListener {
        final AppInfo appInfo;
        IconLoadCallback(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
        @Override
        public void onPrepare() {}
        @Override
        public void onStart(String url) {}
        @Override
        public void onFinished(String url, int result) {
            // Only result 0 leads to decoding. The file is read from the path
            // AppDownloadTask.getFilePath derives from the URL and set as the AppInfo icon. Any
            // other result leaves icon null, so the next getIcon call downloads again.
            if(result==0) {
                String path = AppDownloadTask.getFilePath(url);
                Bitmap b = BitmapFactory.decodeFile(path);
                appInfo.icon = new BitmapDrawable(b);
            }
        }
        @Override
        public void onProgress(String url, int progress) {}
        @Override
        public void onCancelled(String url) {}
    }
