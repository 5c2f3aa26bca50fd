package com.app.okxueche.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;

/**
 * 拼团价格
 */
public class FightCarMainPriceActivity extends BaseActivity {

	@ViewInject(R.id.nav_title) private TextView mNavTitle;

	@Override
	protected int getLayoutId() {
		return R.layout.plain_screen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("拼团价格");
	}
}
