/*
 * Dismisses the builder's dialog on a click, reading builder.dialog at click time; when no dialog
 * is set, the click does nothing.
 */
package mobi.ralvoto.dialog;

import android.view.View;

/**
 * Default button listener: closes the builder's dialog.
 */
class FirstButtonListener implements View.OnClickListener {
	final DialogBuilder2 builder;

	FirstButtonListener(DialogBuilder2 builder) {
		this.builder = builder;
	}

	@Override
	public void onClick(View view) {
		if (builder.dialog != null) {
			builder.dialog.dismiss();
		}
	}
}
