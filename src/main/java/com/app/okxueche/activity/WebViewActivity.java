/*
 * Shows one web page full screen from the "title" and "url" extras, which pushChatActivity and
 * ParesePushExra supply.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;

/**
 * 网页：标题取 extra "title"，加载 extra "url"
 */
public class WebViewActivity extends BaseActivity {

	@ViewInject(R.id.nav_title) private TextView mNavTitle;
	@ViewInject(R.id.webview) private WebView mWebView;

	@Override
	protected int getLayoutId() {
		return R.layout.webview_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing "title" extra leaves the bar empty, because setText treats null as empty text.
		mNavTitle.setText(mIntent.getStringExtra("title"));
		// 链接在本页内打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(mIntent.getStringExtra("url"));
	}
}
