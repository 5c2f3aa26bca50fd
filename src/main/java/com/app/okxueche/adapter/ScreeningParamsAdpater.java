/*
 * Builds centered TextView cells in code for a grid of filter options; each cell shows its row's
 * "text" value, or empty text when the key is absent.
 */
package com.app.okxueche.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.util.AppUtil;

import java.util.Map;

/**
 * 筛选条件格子：显示"text"
 */
public class ScreeningParamsAdpater extends MyBaseAdapter<Map<String, Object>> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(parent.getContext());
			textView.setTextSize(14);
			textView.setTextColor(0xFF333333);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 20, 0, 20);
			// The selector drawable gives the cell a background that depends on its state; it is
			// set only on new views, since recycled ones keep it.
			textView.setBackgroundResource(R.drawable.screen_item_textview_selector);
		}
		textView.setText(AppUtil.getString(dataList.get(position), "text"));
		return textView;
	}
}
