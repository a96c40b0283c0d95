/*
 * Adds nothing to FirstButtonListener, so a click dismisses the builder's dialog when one is set.
 */
package mobi.ralvoto.dialog;

class SecondButtonListener extends FirstButtonListener {
	SecondButtonListener(DialogBuilder2 builder) {
		super(builder);
	}
}
