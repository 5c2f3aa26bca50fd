/*
 * A member tile built in code: a circular 50 dp head photo, a name centred below it, and a small
 * "团" badge pinned over the photo's top-right corner. Callers load the photo through getHeadPhoto,
 * set the name text and colour, and show or hide the badge by passing a View visibility constant.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.util.AppUtil;

/**
 * 拼团成员：头像、名字、团长"团"标
 */
public class FightCarPeopleHeadItem extends RelativeLayout {

	private CircleImageView headPhoto;
	private TextView nameText;
	private TextView tuanIcon;

	public FightCarPeopleHeadItem(Context context) {
		super(context);
		int size = AppUtil.convertDpToPx(50);
		headPhoto = new CircleImageView(context);
		// The id anchors the name (BELOW) and the badge (ALIGN_RIGHT, ALIGN_TOP). It only needs to
		// be unique within this layout.
		headPhoto.setId(1);
		headPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LayoutParams headLp = new LayoutParams(size, size);
		headLp.addRule(CENTER_HORIZONTAL);
		addView(headPhoto, headLp);
		nameText = new TextView(context);
		nameText.setTextSize(12);
		nameText.setGravity(Gravity.CENTER);
		LayoutParams nameLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameLp.addRule(BELOW, headPhoto.getId());
		nameLp.addRule(CENTER_HORIZONTAL);
		addView(nameText, nameLp);
		tuanIcon = new TextView(context);
		tuanIcon.setText("团");
		tuanIcon.setTextSize(10);
		tuanIcon.setTextColor(0xFFFFFFFF);
		tuanIcon.setBackgroundColor(0xFFFF6600);
		// This padding is in raw pixels, not dp.
		tuanIcon.setPadding(4, 0, 4, 0);
		LayoutParams tuanLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tuanLp.addRule(ALIGN_RIGHT, headPhoto.getId());
		tuanLp.addRule(ALIGN_TOP, headPhoto.getId());
		addView(tuanIcon, tuanLp);
	}

	public void setName(String name) {
		nameText.setText(name);
	}

	public void setNameColor(int color) {
		nameText.setTextColor(color);
	}

	public ImageView getHeadPhoto() {
		return headPhoto;
	}

	public void showTuanIcon(int visibility) {
		tuanIcon.setVisibility(visibility);
	}
}
