/*
 * Shows the coupon list. onCreate binds an empty CouponListAdapter and fires one GET request.
 * Before the request, the callback shows a progress dialog. Afterwards, on the main thread, it
 * hides the dialog and replaces the adapter's rows with the "couponList" array under the
 * response's "data". The task is cancelled in onDestroy so that a late response does not touch a
 * finished screen.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.adapter.CouponListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import java.util.List;
import java.util.Map;

/**
 * 优惠券列表
 */
public class CouponListActivity extends BaseActivity {

	@ViewInject(R.id.nav_title) private TextView mNavTitle;
	@ViewInject(R.id.listview) private ListView mListView;

	private CouponListAdapter couponListAdapter;
	private GetTask getCouponTask;

	@Override
	protected int getLayoutId() {
		return R.layout.coupon_list_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavTitle.setText("优惠券");
		couponListAdapter = new CouponListAdapter(thisActivity);
		mListView.setAdapter(couponListAdapter);
		getCouponTask = GetTask.getInterface();
		getCouponTask.getString("http://app.example/jiaxiao/student/getCouponList.do", null, getCouponUiChange);
	}

	private GetTask.GetUiChange getCouponUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			List<Map<String, Object>> list = AppUtil.getJsonList((String) result, "couponList");
			// A failed request gives a null result, which getJsonList turns into null, so the list
			// keeps whatever rows it already had.
			if (list != null) {
				couponListAdapter.refreshUIByReplaceData(list);
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (getCouponTask != null) {getCouponTask.cancelTask();}
		super.onDestroy();
	}
}
