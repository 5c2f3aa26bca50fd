/*
 * Draws the letters A–Z and # in equal vertical slots and turns touches into letter choices. While
 * a finger is down, the letter under it becomes choose, is drawn highlighted, goes to the
 * listener, and appears in the optional overlay TextView. Lifting or cancelling clears the
 * highlight and hides the overlay.
 */
package com.app.okxueche.view.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int choose = -1;
	private TextView textView;
	private OnTouchingLetterChangedListener listener;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float single = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xFFEE7700 : 0xFF666666);
			// The baseline sits half the spare height above the slot bottom. With an 810 px
			// height, each of the 27 slots is 30 px, so a 20 px text in slot 0 gets baseline 30 -
			// 5 = 25.
			canvas.drawText(LETTERS[i], getWidth() / 2f, single * (i + 1) - (single - paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.GONE);
			}
		} else {
			// Maps y to a slot: y 100 in an 810 px bar gives 100/810*27 = 3.33, truncated to 3,
			// which is "D".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			// The listener fires only when the letter changes, not on every move event, and
			// indexes outside the 27 letters are dropped.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				if (textView != null) {
					textView.setText(LETTERS[index]);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}
		invalidate();
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
