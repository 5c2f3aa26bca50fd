// Stand-in for the update SDK's UmengUpdateListener: status 0 = update available, 1 = no update.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
