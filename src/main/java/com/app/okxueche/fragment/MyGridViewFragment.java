/*
 * Shows a three-column GridView, built in code around the adapter passed to the constructor, and
 * forwards item taps to an optional listener.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * 显示一个GridView的Fragment（筛选条件）
 */
@SuppressLint("ValidFragment")
public class MyGridViewFragment extends Fragment {

	private BaseAdapter adapter;
	private OnGrideViewItemClickListener listener;

	public MyGridViewFragment() {}

	/**
	 * The adapter is kept only in this field, so a fragment re-created through the empty
	 * constructor shows an empty grid.
	 */
	public MyGridViewFragment(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GridView gridView = new GridView(inflater.getContext());
		gridView.setNumColumns(3);
		gridView.setHorizontalSpacing(20);
		gridView.setVerticalSpacing(20);
		gridView.setPadding(20, 20, 20, 20);
		gridView.setBackgroundColor(0xFFFFFFFF);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The field is read at tap time, so a listener set after the view is built still
				// receives taps; when none is set, taps are ignored.
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
		return gridView;
	}

	public void setOnGrideViewItemClickListener(OnGrideViewItemClickListener listener) {
		this.listener = listener;
	}

	public interface OnGrideViewItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
