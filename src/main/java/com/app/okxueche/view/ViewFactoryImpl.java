/*
 * Supplies the single-line, end-ellipsized, vertically centred TextViews that a TextSwitcher flips
 * between. The no-argument constructor uses MyApplication.mContext.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.app.okxueche.MyApplication;

/**
 * TextSwitcher的文字视图工厂
 */
public class ViewFactoryImpl implements ViewSwitcher.ViewFactory {

	private Context context;

	public ViewFactoryImpl() {
		this(MyApplication.mContext);
	}

	public ViewFactoryImpl(Context context) {
		this.context = context;
	}

	/**
	 * ViewSwitcher calls this for each of its two children, so both text views share this style.
	 */
	@Override
	public View makeView() {
		TextView textView = new TextView(context);
		textView.setTextSize(14);
		textView.setTextColor(0xFF666666);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}
}
