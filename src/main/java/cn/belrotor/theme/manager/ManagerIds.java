/*
 * Holds four fixed integer constants that callers refer to by name instead of value.
 */
package cn.belrotor.theme.manager;

public final class ManagerIds {
    public static final int buttonId = 2131230767;
    public static final int emptyViewId = 2131230768;
    public static final int headerId = 2131230770;
    public static final int listId = 2131230769;
}
