package com.SolriRel.roster.interfaces;

import android.view.View;

/**
 * Callbacks of the settings rows (widgets.item).
 */
public interface ItemSettingInterface {

	/** A settings row: its value changed, or it was clicked. */
	interface ItemSettingListenner {
		void onUpdateDescription(String data, View view);

		void onItemClick(ItemSettingListenner listener, View view);
	}

	/** Shows the row's own dialog instead of the row's default one. */
	interface OnInitDialog {
		void onCreateDialog(View view);
	}

	/** Shapes and checks the text that an input row shows and stores. */
	interface OnCustomText {
		String onCustomText(String text, View view);

		boolean validInputText(String text, View view);

		void doInvalid(View view);
	}
}
