package cn.belrotor.launcher2;

import android.content.Context;

import cn.belrotor.launcher2.util.BackupPaths;

/**
 * First steps of the launcher process: the storage folders the launcher writes to exist.
 */
final class StartupInitializer {
    private StartupInitializer() {
    }

    static void init(Context context) {
        BackupPaths paths = BackupPaths.getInstance(context);
        paths.ensurePath(1);
        paths.ensurePath(2);
        paths.ensurePath(3);
    }
}
