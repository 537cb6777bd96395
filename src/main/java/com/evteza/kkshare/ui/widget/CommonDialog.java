/*
 * The Builder collects text, listeners and flags; create inflates the common_dialog layout, fills
 * or hides each part and wires it all to a new CommonDialog. Parts left unset are hidden: the
 * message, the check box and any button with no text are made GONE. A content view is added to the
 * frame below the message. Key presses reach the OnKeyDown callback before the default Dialog
 * handling, and a button with no listener just dismisses.
 */
package com.evteza.kkshare.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.evteza.kkshare.R;

/**
 * The app's dialog: a title, a message or a content view, an optional check box and up to two
 * buttons, built with its Builder.
 */
public class CommonDialog extends Dialog {

	/**
	 * Called through setOnShowListener once the dialog is shown.
	 */
	public interface OnShow {
		void OnShow();
	}

	public interface OnDismiss {
		void OnDismiss();
	}

	public interface OnKeyDown {
		void onKeyDown(int keyCode, KeyEvent event);
	}

	/**
	 * Receives the check box state: once at create with its starting value, then on each change.
	 */
	public interface OnChkBox {
		void OnChkBox(boolean choiced);
	}

	/**
	 * Only create sets this; when it is null, keys go straight to Dialog.
	 */
	private OnKeyDown keyDown;

	public CommonDialog(Context context) {
		super(context);
		// Must come before setContentView, which create calls later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyDown != null) {
			keyDown.onKeyDown(keyCode, event);
		}
		// The callback cannot consume the key, so the default handling, such as back cancelling,
		// still runs.
		return super.onKeyDown(keyCode, event);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private View contentView;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private CharSequence chkBoxText;
		private OnChkBox chkBoxListener;
		private boolean chkBoxChecked;
		private boolean cancelable = true;
		private OnShow show;
		private OnDismiss dismiss;
		private OnKeyDown keyDown;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = context.getText(text);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getText(text);
			this.negativeListener = listener;
			return this;
		}

		public Builder setChkBoxStr(int text, OnChkBox listener) {
			this.chkBoxText = context.getText(text);
			this.chkBoxListener = listener;
			return this;
		}

		public Builder setChkBox(boolean checked) {
			this.chkBoxChecked = checked;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setShow(OnShow show) {
			this.show = show;
			return this;
		}

		public Builder setDismiss(OnDismiss dismiss) {
			this.dismiss = dismiss;
			return this;
		}

		public Builder setKeyDown(OnKeyDown keyDown) {
			this.keyDown = keyDown;
			return this;
		}

		public CommonDialog create() {
			final CommonDialog dialog = new CommonDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			TextView messageView = (TextView) layout.findViewById(R.id.dialog_message);
			if (message != null) {
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);
			}
			if (contentView != null) {
				((FrameLayout) layout.findViewById(R.id.dialog_content)).addView(contentView);
			}
			CheckBox chkBox = (CheckBox) layout.findViewById(R.id.dialog_checkbox);
			if (chkBoxText != null) {
				chkBox.setText(chkBoxText);
				chkBox.setChecked(chkBoxChecked);
				// setChecked ran before the listener was attached and fired nothing, so the
				// starting state is reported here; with no setChkBox call, that is false.
				if (chkBoxListener != null) chkBoxListener.OnChkBox(chkBoxChecked);
				chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						if (chkBoxListener != null) chkBoxListener.OnChkBox(checked);
					}
				});
			} else {
				chkBox.setVisibility(View.GONE);
			}
			bindButton(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			// The keyDown field is private, but the nested Builder can still set it.
			dialog.keyDown = keyDown;
			if (show != null) {
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					public void onShow(DialogInterface d) {
						show.OnShow();
					}
				});
			}
			if (dismiss != null) {
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						dismiss.OnDismiss();
					}
				});
			}
			return dialog;
		}

		private void bindButton(final CommonDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			// With no text the button is hidden, so a dialog built with only setPositiveButton
			// shows a single button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// When a listener is given, it must dismiss the dialog itself, as the OK
					// handlers in DialogsHelper do.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
