/*
 * Group-purchase driving screen. It only works when the selected city is 杭州; for any other city a
 * dialog offers to close the screen. For that city it requests the user's group-purchase state,
 * and lateUiChange reads errorCode and then groupType to pick one of three fragments for
 * frame_layout and to set the title and the right-hand nav text. A "paysuccess.action" broadcast
 * closes the activity; the receiver is registered in initView on both branches and unregistered in
 * onDestroy.
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.FightCarMainFragment;
import com.app.okxueche.fragment.FightCarQueryPeopleFragment;
import com.app.okxueche.fragment.WebViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;

import org.json.JSONObject;

/**
 * 
* 类的描述:拼团学车
 */
public class FightCarMainActivity extends BaseActivity{
	
	@ViewInject(R.id.nav_title) private TextView mNavTitle ;//导航栏标题
	@ViewInject(R.id.nav_line)private View mNavLine;
	@ViewInject(R.id.nav_text)private TextView mNavText;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private FightCarMainFragment fightCarMainFragment;
	private FightCarQueryPeopleFragment fightCarQueryPeopleFragment;
	private WebViewFragment webViewFragment;
	private GetTask task;
	
	@Override
	protected int getLayoutId() {
		return R.layout.message_list_main;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	
	private void initView() {
		// fm is only assigned on this branch, before the request whose reply leads to the
		// set…Fragment methods that use it.
		if ("杭州".equals(MyApplication.getSelectCity())) {
			mNavText.setText("详");
			mNavText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			mNavLine.setVisibility(View.VISIBLE);
			mNavText.setVisibility(View.VISIBLE);
			fm = getFragmentManager();
			getData();
		} else {
			AppUtil.showCancelDialog(mContext, "亲~您所在城市暂未开通！",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popView();
				}
			});
		}
		// Registered whatever the city, so the unregister in onDestroy always has a matching
		// registration.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("paysuccess.action");
		this.registerReceiver(mReceiver, intentFilter);
	}

	private void getData() {
		task = new GetTask();
		// No parameters are sent. The reply comes back through getUiChange: preUiChange shows the
		// progress dialog, and lateUiChange hides it and parses the reply.
		task.getString("http://app.driving-school.example/jiaxiao/student/groupPurchase.do", null, getUiChange);
	}

	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("paysuccess.action")) {
				popView();
			}
		}
	};
	
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}
		
		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			// A reply that can't be read shows a failure message. The progress dialog is already
			// hidden, and no fragment is shown.
			String leaguerJson = (String) result;
			try {
				JSONObject leaguerObject = new JSONObject(leaguerJson);
				int errorCode = AppUtil.getJsonIntegerValue(leaguerObject, "errorCode");
				// errorCode -2 ends handling before groupType is read; the dialog's button closes
				// the screen.
				if (errorCode == -2) { //已报名 不能参与拼团学车活动
					AppUtil.showCancelDialog(mContext, "亲~您已报名，无法参加拼团学车活动", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							popView();
						}
					});
					return;
				}
				// groupType is read from the data object of the same reply. 0, 7 and 8 show the
				// main fragment with a price-list link; 5 shows a web page with the nav text
				// hidden. Any other value, for example 3, shows the query-people fragment, whose
				// nav text opens FightCarMainPriceActivity.
				JSONObject groupObject = AppUtil.getDataJson(leaguerJson);
				int groupType = AppUtil.getJsonIntegerValue(groupObject, "groupType");
				if (groupType == 0 || groupType == 7 || groupType == 8) {
					//创建拼团
					setFightCarMainFragment(groupType,leaguerJson);
					mNavTitle.setText("拼团学车");
					mNavLine.setVisibility(View.VISIBLE);
					mNavText.setVisibility(View.VISIBLE);
					mNavText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							pushView(PriceListMainActivity.class,null);
						}
					});
				} else if(groupType == 5) {
					mNavTitle.setText("现在就学车");
					mNavLine.setVisibility(View.GONE);
					mNavText.setVisibility(View.GONE);
					setWebViewFragment();
				} else {
					mNavTitle.setText("我的拼团学车");
					setQueryPeopleFragment(groupType,leaguerJson);
					mNavLine.setVisibility(View.VISIBLE);
					mNavText.setVisibility(View.VISIBLE);
					mNavText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							pushView(FightCarMainPriceActivity.class,null);
						}
					});
				}
			} catch (Exception e) {
				AppUtil.showShortMessage(mContext, "加载失败，请稍后重试！");
			}
		}
	};

	/**
	 * Each set…Fragment method replaces whatever is in frame_layout and commits at once. The
	 * transaction field is overwritten on every call.
	 */
	private void setFightCarMainFragment(int type ,String json) {
		transaction = fm.beginTransaction();
		fightCarMainFragment = new FightCarMainFragment(type,json);
		transaction.replace(R.id.frame_layout, fightCarMainFragment);
		transaction.commit();
	}
	
	private void setQueryPeopleFragment(int type ,String json) {
		transaction = fm.beginTransaction();
		fightCarQueryPeopleFragment = new FightCarQueryPeopleFragment(type,json);
		transaction.replace(R.id.frame_layout, fightCarQueryPeopleFragment);
		transaction.commit();
	}
	
	private void setWebViewFragment() {
		transaction = fm.beginTransaction();
		// The user id is appended to the query string unencoded.
		webViewFragment = new WebViewFragment("http://app.driving-school.example/groupon/startStudy.do?userId=" + MyApplication.getUserId());
		transaction.replace(R.id.frame_layout, webViewFragment);
		transaction.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the main fragment receives results. When groupType chose another fragment,
		// fightCarMainFragment is null and results go no further.
		if (fightCarMainFragment != null) {
			fightCarMainFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
}
