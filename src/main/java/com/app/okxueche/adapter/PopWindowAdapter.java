/*
 * Row adapter for a popup list: it builds plain TextViews in code and renders each row's "name"
 * value as HTML, so tags in it are formatted.
 */
package com.app.okxueche.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

/**
 * 弹出列表的行：显示"name"(HTML)
 */
public class PopWindowAdapter extends MyBaseAdapter<Map<String, Object>> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows already carry the styling, so only new views are styled; the text size is
		// in sp and the padding is in raw pixels.
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(parent.getContext());
			textView.setTextSize(16);
			textView.setTextColor(0xFF333333);
			textView.setPadding(30, 24, 30, 24);
		}
		textView.setText(Html.fromHtml(AppUtil.getString(dataList.get(position), "name")));
		return textView;
	}
}
