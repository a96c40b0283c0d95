package cn.belrotor.launcher2;

/**
 * Which badge icons show in edit mode: DELETE on removable items only, CLOSE on every item (task
 * switcher).
 */
public enum FoldMode {
    DELETE, CLOSE
}
