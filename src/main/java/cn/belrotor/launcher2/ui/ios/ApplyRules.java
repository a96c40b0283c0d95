package cn.belrotor.launcher2.ui.ios;

/**
 * Which items an icon design is applied to. The order is the row order of
 * icon_design_apply_rules_list (the screen marks the row at the ordinal); APPLY_INVALIDATE, the
 * designer's initial value, has no row.
 */
public enum ApplyRules {
    APPLY_CURRENT,
    APPLY_ALL,
    APPLY_ALL_APP,
    APPLY_ALL_SHORTCUT,
    APPLY_CURRENT_PAGE,
    APPLY_ALL_SYSTEM_APP,
    APPLY_NON_SYSTEM_APP,
    APPLY_INVALIDATE
}
