/*
 * A callback that is handed one File per call.
 */
package cn.belrotor.lib;

import java.io.File;

public interface FileListener {
    void onFile(File file);
}
