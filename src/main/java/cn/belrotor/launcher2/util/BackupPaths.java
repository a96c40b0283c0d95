package cn.belrotor.launcher2.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The launcher's storage folders. Index 0 is the base folder; 1 backups, 2 cache, 3 lock keys,
 * 4 downloads, 5 icons are inside it; 6 is the mirror of the base folder on shared storage, kept
 * across reinstalls.
 */
public class BackupPaths {
    private static final String[] NAMES = { "", "backup", "cache", "lock", "download", "icons" };
    private static BackupPaths instance;
    private final String basePath;

    private BackupPaths(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        basePath = dir.getAbsolutePath();
    }

    public static synchronized BackupPaths getInstance(Context context) {
        if (instance == null) {
            instance = new BackupPaths(context);
        }
        return instance;
    }

    public String getBasePath() {
        return basePath;
    }

    public String getPath(int index) {
        if (index == 6) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.ralvoto_launcher";
        }
        if (index <= 0 || index >= NAMES.length) {
            return basePath;
        }
        return basePath + "/" + NAMES[index];
    }

    /**
     * The folder with a trailing separator, for building file names.
     */
    public String getDirectoryPath(int index) {
        ensurePath(index);
        return getPath(index) + "/";
    }

    /**
     * Makes the folder when missing; true when it exists afterwards.
     */
    public boolean ensurePath(int index) {
        File dir = new File(getPath(index));
        return dir.isDirectory() || dir.mkdirs();
    }
}
