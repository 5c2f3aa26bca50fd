/*
 * A tile that stacks an image above a price text, both centred horizontally. It carries two string
 * tags, type and countyId, which callers set and read back; the view itself never reads them.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 拼团类型选项：图片 + 价格
 */
public class FightCarItems extends RelativeLayout {

	private ImageView itemImg;
	private TextView priceText;
	private String type;
	private String countyId;

	public FightCarItems(Context context) {
		super(context);
		itemImg = new ImageView(context);
		// The id lets the price text be placed BELOW the image and only needs to be unique within
		// this layout.
		itemImg.setId(1);
		LayoutParams imgLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgLp.addRule(CENTER_HORIZONTAL);
		addView(itemImg, imgLp);
		priceText = new TextView(context);
		priceText.setTextColor(0xFFFF6600);
		priceText.setTextSize(16);
		LayoutParams textLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLp.addRule(CENTER_HORIZONTAL);
		textLp.addRule(BELOW, itemImg.getId());
		addView(priceText, textLp);
	}

	public void setItemImg(int resId) {
		itemImg.setImageResource(resId);
	}

	public void setPriceText(CharSequence text) {
		priceText.setText(text);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCountyId() {
		return countyId;
	}

	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}

	/**
	 * The image is disabled as well as the tile, because setEnabled on a ViewGroup does not reach
	 * its children.
	 */
	public void setItemEnabled(boolean enabled) {
		setEnabled(enabled);
		itemImg.setEnabled(enabled);
	}
}
