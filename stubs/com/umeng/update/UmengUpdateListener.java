package com.umeng.update;

// Stand-in for the update SDK's UmengUpdateListener: status 0 = update available, 1 = no update.
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
