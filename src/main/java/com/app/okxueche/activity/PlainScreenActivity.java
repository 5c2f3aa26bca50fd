/*
 * Base for screens with nothing but a title bar. super.onCreate must run first, because it
 * inflates plain_screen and fills mNavTitle before the title is set. The empty subclasses inherit
 * all of this.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;

/**
 * 只有标题栏的页面，标题取自清单中的 android:label
 */
public abstract class PlainScreenActivity extends BaseActivity {

	@ViewInject(R.id.nav_title) private TextView mNavTitle;

	@Override
	protected int getLayoutId() {
		return R.layout.plain_screen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText(getTitle());
	}
}
