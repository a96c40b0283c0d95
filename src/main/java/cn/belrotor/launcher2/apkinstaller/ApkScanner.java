package cn.belrotor.launcher2.apkinstaller;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Finds the APK files directly inside a folder.
 */
class ApkScanner {
    /**
     * File name to full path of every *.apk file in dir, sorted by name; empty when dir cannot be
     * listed.
     */
    static Map<String, String> findApkFiles(File dir) {
        Map<String, String> result = new TreeMap<String, String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().toLowerCase().endsWith(".apk")) {
                    result.put(f.getName(), f.getAbsolutePath());
                }
            }
        }
        return result;
    }
}
