/*
 * Hosts a full-size TextSwitcher whose two text views come from ViewFactoryImpl. Callers get it
 * through getTextSwitcher and call setText to roll to the next line with the push animations.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import com.app.okxueche.R;

/**
 * 在线咨询栏：轮换显示问题
 */
public class IMButtonLayout extends LinearLayout {

	private TextSwitcher textSwitcher;

	public IMButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSwitcher = new TextSwitcher(context);
		textSwitcher.setFactory(new ViewFactoryImpl(context));
		// New text enters with push_bottom_in and the old text leaves with push_top_in.
		textSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
		textSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
		addView(textSwitcher, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public TextSwitcher getTextSwitcher() {
		return textSwitcher;
	}
}
