package cn.belrotor.launcher2.garden;

/**
 * The page holder behind the garden lock; told when the lock has been passed.
 */
public interface PageContainer {
    void dismissGuard();
}
