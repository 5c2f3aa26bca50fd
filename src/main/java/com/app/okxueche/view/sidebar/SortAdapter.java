/*
 * Shows SortModel items as rows with a letter header above a name, each row built in code on first
 * use and then reused. A row's header is visible only when it is the first item whose sortLetters
 * starts with the same char. The list therefore has to be grouped by letter, as sorting with
 * PinyinComparator does, for each group to get exactly one header.
 */
package com.app.okxueche.view.sidebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.okxueche.base.MyBaseAdapter;

import java.util.List;

/**
 * 按字母分组的城市列表，每组第一行显示字母
 */
public class SortAdapter extends MyBaseAdapter<SortModel> {

	private Context context;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		// dataList is the field inherited from MyBaseAdapter, and both getView and the section
		// lookup read it.
		this.dataList = list;
	}

	public void updateListView(List<SortModel> list) {
		refreshUIByReplaceData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			TextView letter = new TextView(context);
			letter.setBackgroundColor(0xFFEEEEEE);
			letter.setTextColor(0xFF999999);
			letter.setPadding(30, 6, 0, 6);
			row.addView(letter);
			TextView name = new TextView(context);
			name.setTextSize(16);
			name.setTextColor(0xFF333333);
			name.setPadding(30, 24, 0, 24);
			row.addView(name);
			convertView = row;
		}
		SortModel model = dataList.get(position);
		TextView letter = (TextView) ((ViewGroup) convertView).getChildAt(0);
		TextView name = (TextView) ((ViewGroup) convertView).getChildAt(1);
		// sortLetters must be non-empty, because charAt(0) is read here. The lookup scans from the
		// top on every bind.
		letter.setVisibility(position == getPositionForSection(model.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
		letter.setText(model.getSortLetters());
		name.setText(model.getName());
		return convertView;
	}

	/**
	 * 首字母为section的第一行的位置，没有则-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < dataList.size(); i++) {
			if (dataList.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}
