/*
 * Marks first launch as done by storing "isFirst" as false, then opens MainActivity and finishes
 * itself so that Back does not return here. A layout id of 0 makes BaseActivity skip
 * setContentView.
 */
package com.app.okxueche.activity;

import android.os.Bundle;

import com.app.okxueche.MyApplication;
import com.app.okxueche.base.BaseActivity;

/**
 * 首次启动：清除首次标记后进入首页
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.config.edit().putBoolean("isFirst", false).commit();
		pushView(MainActivity.class, null);
		popView();
	}
}
