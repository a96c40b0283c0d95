package cn.belrotor.launcher2.garden;

/**
 * What the garden lock shows: the prompt, the prompt after a wrong try, or the lockout countdown.
 */
public enum UnlockStage {
    NeedToUnlock, NeedToUnlockWrong, LockedOut
}
