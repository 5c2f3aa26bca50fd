/*
 * Shows a dialog titled with the new version and the update log from the Umeng response. The
 * positive button starts Umeng's download of that same response, and the negative button only
 * closes the dialog.
 */
package com.app.okxueche.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

/**
 * 版本更新提示
 */
public class UpdateDialog {

	public static void showUpdateVersionDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本" + response.version)
				.setMessage(response.updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UmengUpdateAgent.startDownload(context, response);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
