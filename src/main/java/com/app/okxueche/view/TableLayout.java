/*
 * Renders a price table below a fixed title. setTableContent clears earlier rows, reads the data
 * object through AppUtil, and adds a header row followed by one row per countyPriceList entry.
 * Each row has five equal-width cells: the county name, then the prices placed by groupType.
 */
package com.app.okxueche.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.okxueche.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拼团价格表：每个区域一行，列为各拼团类型(groupType 1..4)的价格
 */
public class TableLayout extends LinearLayout {

	private static final String[] HEADS = { "区域", "单人", "2人拼", "3人拼", "4人拼" };
	private TextView title;

	public TableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		title = new TextView(context);
		title.setText("拼团价格表");
		title.setTextSize(16);
		title.setTextColor(0xFF333333);
		addView(title);
	}

	public void setTitleLayoutParams(LinearLayout.LayoutParams lp) {
		title.setLayoutParams(lp);
	}

	public void setTableContent(String json) {
		// Keeps only child 0, the title, so repeated calls replace the table instead of appending
		// to it.
		removeViews(1, getChildCount() - 1);
		JSONObject data = AppUtil.getDataJson(json);
		if (!AppUtil.jsonIsNotEmpty(data)) {
			return;
		}
		// The header is added only after the data check, so empty data leaves just the title.
		addRow(HEADS, 0xFFEEEEEE);
		JSONArray counties = data.optJSONArray("countyPriceList");
		for (int i = 0; counties != null && i < counties.length(); i++) {
			JSONObject county = counties.optJSONObject(i);
			String[] cells = { county.optString("groupCountyName"), "", "", "", "" };
			JSONArray prices = county.optJSONArray("priceList");
			for (int j = 0; prices != null && j < prices.length(); j++) {
				JSONObject price = prices.optJSONObject(j);
				int type = price.optInt("groupType");
				// groupType doubles as the column index: type 3 fills cells[3], the "3人拼" column.
				// Other types are skipped and their cells stay empty, and a repeated type keeps
				// the last price.
				if (type >= 1 && type <= 4) {
					cells[type] = price.optString("price");
				}
			}
			addRow(cells, 0xFFFFFFFF);
		}
	}

	private void addRow(String[] cells, int color) {
		LinearLayout row = new LinearLayout(getContext());
		row.setBackgroundColor(color);
		for (String cell : cells) {
			TextView text = new TextView(getContext());
			text.setText(cell);
			text.setGravity(Gravity.CENTER);
			text.setPadding(0, 12, 0, 12);
			row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row);
	}
}
