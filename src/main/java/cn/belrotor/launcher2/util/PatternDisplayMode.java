package cn.belrotor.launcher2.util;

/**
 * How a LockPatternView shows the drawn pattern: Correct while drawing or accepted, Wrong in red.
 */
public enum PatternDisplayMode {
    Correct, Wrong
}
