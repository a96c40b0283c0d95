/*
 * Holds a single integer constant, buttonId, for use by other code.
 */
package mobi.ralvoto.dialogs;

public final class ButtonIds {

    public final static int buttonId = 2131296256;
}
