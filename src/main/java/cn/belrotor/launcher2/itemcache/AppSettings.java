package cn.belrotor.launcher2.itemcache;

/**
 * Marks the store of the launcher's desktop items and their icons.
 */
public interface AppSettings {
}
