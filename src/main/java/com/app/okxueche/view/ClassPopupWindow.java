/*
 * Wraps a focusable PopupWindow holding one ListView, which drops down below a fixed anchor at
 * full width. Callers get an instance from getInterface, set the adapter and item listener, then
 * call show. Item clicks reach the listener together with the ListView. The click handler reads
 * the listener field on every click, so the listener may be set or replaced at any time.
 */
package com.app.okxueche.view;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 标题栏下方弹出的列表
 */
public class ClassPopupWindow {

	private View anchor;
	private ListView listView;
	private PopupWindow window;
	private PopupWindowItemClickListener itemClickListener;

	private ClassPopupWindow(LayoutInflater inflater, View anchor) {
		this.anchor = anchor;
		listView = new ListView(inflater.getContext());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onclick(listView, parent, view, position, id);
				}
			}
		});
		// The true flag makes the window focusable. Together with the background drawable and
		// outside touchability set here, a touch outside the popup dismisses it.
		window = new PopupWindow(listView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		window.setOutsideTouchable(true);
	}

	public static ClassPopupWindow getInterface(LayoutInflater inflater, View anchor) {
		return new ClassPopupWindow(inflater, anchor);
	}

	public void setAdapter(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public PopupWindow getWindow() {
		return window;
	}

	public void setOnItemClick(PopupWindowItemClickListener listener) {
		itemClickListener = listener;
	}

	public void dismiss() {
		window.dismiss();
	}

	public interface PopupWindowItemClickListener {
		void onclick(ListView parent, AdapterView<?> view, View v, int position, long id);
	}
}
