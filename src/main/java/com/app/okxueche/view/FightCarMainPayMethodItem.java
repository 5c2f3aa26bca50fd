/*
 * Builds a selectable payment-method row in code: a padded horizontal row of icon, label and check
 * mark above a 1 px divider. setSelected shows the check mark only while the row is selected.
 * payMethodType is a tag carried for callers, and setShowLine lets them hide the divider.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.util.AppUtil;

/**
 * 支付方式选项：图标、名称、选中勾、底线
 */
public class FightCarMainPayMethodItem extends LinearLayout {

	private ImageView icon;
	private TextView text;
	private ImageView check;
	private View line;
	private String payMethodType;

	public FightCarMainPayMethodItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// 12 dp is converted once and reused for the row padding and for the gap before the label.
		int pad = AppUtil.convertDpToPx(12);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		icon = new ImageView(context);
		row.addView(icon);
		text = new TextView(context);
		text.setTextSize(15);
		text.setTextColor(0xFF333333);
		text.setPadding(pad, 0, 0, 0);
		// Width 0 with weight 1 makes the label take all remaining space, which pushes the check
		// mark to the right end.
		row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		check = new ImageView(context);
		check.setImageResource(R.drawable.red_checked);
		// INVISIBLE rather than GONE keeps the mark's space, so the label width does not change
		// when the selection toggles.
		check.setVisibility(INVISIBLE);
		row.addView(check);
		addView(row);
		line = new View(context);
		line.setBackgroundColor(0xFFE5E5E5);
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		check.setVisibility(selected ? VISIBLE : INVISIBLE);
	}

	public void setIcon(int resId) {
		icon.setImageResource(resId);
	}

	public void setText(String str) {
		text.setText(str);
	}

	public String getPayMethodType() {
		return payMethodType;
	}

	public void setPayMethodType(String payMethodType) {
		this.payMethodType = payMethodType;
	}

	public void setShowLine(int visibility) {
		line.setVisibility(visibility);
	}
}
