/*
 * Builds a title-less dialog in code. The builder collects a message and up to two labelled
 * buttons with their listeners. create() lays out the message above a single row of buttons and
 * returns the dialog without showing it.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The library's message dialog: a text and up to two buttons. */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * The negative button is added before the positive one, so when both are set the negative
		 * button sits on the left.
		 */
		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(40, 40, 40, 20);
			TextView text = new TextView(context);
			text.setText(message);
			text.setTextSize(16);
			layout.addView(text);
			LinearLayout buttons = new LinearLayout(context);
			addButton(buttons, dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			addButton(buttons, dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			layout.addView(buttons);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A null label skips the button, so a button whose setter was never called is left out.
		 * Each added button has width 0 and weight 1, so the buttons present split the row evenly.
		 */
		private void addButton(LinearLayout buttons, final CustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				return;
			}
			Button button = new Button(context);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the dialog and its BUTTON_* constant to the listener. This code does
					// not dismiss the dialog, so closing it is left to the listener.
					listener.onClick(dialog, which);
				}
			});
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
