/*
 * Holds a single integer constant, iconId, for use by other code.
 */
package mobi.ralvoto.dialogs;

public final class IconIds {

    public final static int iconId = 2131230722;
}
