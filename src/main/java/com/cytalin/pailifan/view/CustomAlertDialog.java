/*
 * A Builder inflates the dialog layout once and fills the title, message and buttons through
 * setText; create() then wraps that layout in a dialog. Subclass builders pass their own layout to
 * the protected constructor and may override newDialog() to change the dialog class. The button
 * handlers reach the dialog through the dialog field that create() sets.
 */
package com.cytalin.pailifan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cytalin.pailifan.R;

/**
 * 带标题、内容和至多两个按钮的提示框；其他提示框的基类
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		protected final Context context;
		protected final View layout;
		protected Dialog dialog;

		public Builder(Context context) {
			this(context, R.layout.dialog_alert_layout);
		}

		protected Builder(Context context, int layoutRes) {
			this.context = context;
			layout = LayoutInflater.from(context).inflate(layoutRes, null);
		}

		public Builder setTitle(String title) {
			setText(R.id.title, title);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			setText(R.id.message, message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			setButton(R.id.positiveButton, text, listener, DialogInterface.BUTTON_POSITIVE);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			setButton(R.id.negativeButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
			return this;
		}

		protected void setText(int id, CharSequence text) {
			TextView view = (TextView) layout.findViewById(id);
			if (view != null) {
				view.setText(text);
				// A view becomes visible only once text is set for it; ids missing from the layout
				// are skipped.
				view.setVisibility(View.VISIBLE);
			}
		}

		private void setButton(int id, String text, final DialogInterface.OnClickListener listener,
				final int which) {
			setText(id, text);
			layout.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, closing the dialog is left to that listener; without one,
					// the click just dismisses the dialog.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}

		protected CustomAlertDialog newDialog() {
			return new CustomAlertDialog(context, R.style.Dialog);
		}

		public CustomAlertDialog create() {
			CustomAlertDialog d = newDialog();
			// The field is assigned here because the button handlers read it on click to pass or
			// dismiss the dialog.
			dialog = d;
			d.setContentView(layout);
			return d;
		}
	}
}
