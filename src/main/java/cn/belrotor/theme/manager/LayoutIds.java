package cn.belrotor.theme.manager;

/**
 * Fixed integer id that callers compare by value.
 */
public final class LayoutIds {
    public static final int pageLayoutId = 2131492888;
}
