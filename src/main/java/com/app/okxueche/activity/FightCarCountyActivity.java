/*
 * Lets the user pick a county of the selected city. onCreate fetches the city's county price list
 * and fills a simple text list with each entry's "groupCountyName". A tap returns that entry to
 * the caller with result code 1 and finishes the screen. countyArray holds the raw JSON entries in
 * the same order as the adapter rows, so a row position indexes straight into it. The request is
 * cancelled in onDestroy.
 */
package com.app.okxueche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择区域：点选后以 resultCode 1 返回 "countyName" 和 "countyGroupPrice"（该区价格表 JSON）
 */
public class FightCarCountyActivity extends BaseActivity {

	@ViewInject(R.id.nav_title) private TextView mNavTitle;
	@ViewInject(R.id.listview) private ListView mListView;

	private ArrayAdapter<String> countyAdapter;
	private JSONArray countyArray = new JSONArray();
	private GetTask getCountyTask;

	@Override
	protected int getLayoutId() {
		return R.layout.fight_car_county_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("选择区域");
		countyAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
		mListView.setAdapter(countyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject county = countyArray.optJSONObject(position);
				Intent intent = new Intent();
				intent.putExtra("countyName", county.optString("groupCountyName"));
				// String.valueOf renders the priceList array as JSON text for the extra; an entry
				// without that array gives the text "null".
				intent.putExtra("countyGroupPrice", String.valueOf(county.optJSONArray("priceList")));
				setResult(1, intent);
				popView();
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		// The city comes from the "selectCity" setting; an empty value is still sent, as "city=".
		params.put("city", MyApplication.getSelectCity());
		getCountyTask = GetTask.getInterface();
		getCountyTask.getString("http://app.example/jiaxiao/student/group/getGroupCityCountyPrice.do", params, getCountyUiChange);
	}

	private GetTask.GetUiChange getCountyUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			// A null or unparseable result leaves list null, so the screen stays empty.
			JSONArray list = AppUtil.getJsonArray(AppUtil.getDataJson((String) result), "countyPriceList");
			if (list != null) {
				// Names are appended rather than replaced; this screen issues a single request, so
				// each county appears once.
				countyArray = list;
				for (int i = 0; i < countyArray.length(); i++) {
					countyAdapter.add(countyArray.optJSONObject(i).optString("groupCountyName"));
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (getCountyTask != null) {getCountyTask.cancelTask();}
		super.onDestroy();
	}
}
