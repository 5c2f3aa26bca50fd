/*
 * Turns a ViewPager into an auto-advancing carousel with a dot indicator. start builds one dot per
 * page, sets the adapter, and keeps the focused dot in step with the selected page. When there is
 * more than one page, it posts a self-repeating Runnable on the main looper that advances one page
 * every ms milliseconds and wraps back to the first. Detaching from the window removes the pending
 * Runnable.
 */
package com.app.okxueche.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.app.okxueche.adapter.MainClassPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的ViewPager，带圆点指示
 */
public class MyImgScroll extends ViewPager {

	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable roll;

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start(Activity activity, List<View> views, final int ms, LinearLayout dotsLayout, int dotLayout,
			int dotViewId, final int focusedRes, final int normalRes) {
		final List<View> dots = new ArrayList<View>();
		dotsLayout.removeAllViews();
		for (int i = 0; i < views.size(); i++) {
			View item = activity.getLayoutInflater().inflate(dotLayout, dotsLayout, false);
			View dot = item.findViewById(dotViewId);
			dot.setBackgroundResource(i == 0 ? focusedRes : normalRes);
			dotsLayout.addView(item);
			dots.add(dot);
		}
		setAdapter(new MainClassPageAdapter(views));
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setBackgroundResource(i == position ? focusedRes : normalRes);
				}
			}
		});
		// Stops the loop left by an earlier start, so two loops never advance the pager at once.
		handler.removeCallbacks(roll);
		if (views.size() > 1) {
			roll = new Runnable() {
				@Override
				public void run() {
					// With 3 pages the order is 0→1→2→0, because the modulo by the adapter count
					// wraps back to the start.
					setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
					handler.postDelayed(this, ms);
				}
			};
			handler.postDelayed(roll, ms);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(roll);
		super.onDetachedFromWindow();
	}
}
