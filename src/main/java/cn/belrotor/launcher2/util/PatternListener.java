package cn.belrotor.launcher2.util;

import java.util.List;

/**
 * Events of a LockPatternView; the lists hold PatternCells in drawing order.
 */
public interface PatternListener {
    void onPatternStart();
    void onPatternCleared();
    void onPatternCellAdded(List pattern);
    void onPatternDetected(List pattern);
}
