/*
 * Embeds one web page with JavaScript turned on. Each onCreateView builds a new WebView and loads
 * the url from the arguments.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示网页的Fragment
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends Fragment {

	public WebViewFragment() {}

	public WebViewFragment(String url) {
		// 系统重建时用空构造，url 从 arguments 取回
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(inflater.getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps link navigation inside this WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}
}
