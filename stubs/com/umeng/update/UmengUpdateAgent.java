// Stand-in for the update SDK's UmengUpdateAgent: reports "no update" unless setUpdateResponse gave one; downloads nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	private static UpdateResponse response;
	private static UpdateResponse downloaded;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateCheckConfig(boolean checkConfig) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(response != null ? 0 : 1, response);
		}
	}

	public static void startDownload(Context context, UpdateResponse updateResponse) {
		downloaded = updateResponse;
	}

	/** The answer update() reports; null = no update. */
	public static void setUpdateResponse(UpdateResponse updateResponse) {
		response = updateResponse;
	}

	public static UpdateResponse getDownloaded() { return downloaded; }
}
