/*
 * Base list adapter that keeps its rows in dataList. Subclasses supply only getView and read
 * dataList directly; the inflater comes from the application Context, and each row id is simply
 * its position.
 */
package com.app.okxueche.base;

import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.app.okxueche.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected List<T> dataList = new ArrayList<T>();
	protected LayoutInflater inflater = LayoutInflater.from(MyApplication.mContext);

	/** 替换数据并刷新 */
	public void refreshUIByReplaceData(List<T> list) {
		// Keeps the caller's list itself rather than a copy. The list must not be null, because
		// getCount calls size on it.
		dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public T getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
