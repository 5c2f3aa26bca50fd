/*
 * A two-button confirm dialog set up in steps. AlertDialogView stores the context, message and
 * listener, and the optional setters change the button labels from their defaults. show builds and
 * shows a new AlertDialog each time, so AlertDialogView has to run before show.
 */
package com.app.okxueche.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确定/取消两个按钮的对话框
 */
public class VerDoubleButtonDialog {

	private Context context;
	private String msg;
	private DialogChoiceBtnClickListener listener;
	private String positiveText = "确定";
	private String negativeText = "取消";

	public void AlertDialogView(Context context, String msg, DialogChoiceBtnClickListener listener) {
		this.context = context;
		this.msg = msg;
		this.listener = listener;
	}

	public void setPositiveBtnText(String text) {
		positiveText = text;
	}

	public void setNegativeBtnText(String text) {
		negativeText = text;
	}

	public void show() {
		// One listener serves both buttons, and any button other than the positive one counts as
		// negative.
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					listener.onPositiveBtnClickListener();
				} else {
					listener.onNegativeBtnClickListener();
				}
			}
		};
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(positiveText, click)
				.setNegativeButton(negativeText, click).show();
	}

	public interface DialogChoiceBtnClickListener {
		void onPositiveBtnClickListener();
		void onNegativeBtnClickListener();
	}
}
