package com.app.okxueche.util;

import com.app.okxueche.MyApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送
 */
public class PushUtil {

	/** Sets the push alias of this device. */
	public static void setPushUser(String alias) {
		JPushInterface.setAlias(MyApplication.mContext, alias);
	}
}
