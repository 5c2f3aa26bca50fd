/*
 * Shows a list of coaches for one class, loaded either by filter values (county, year, price) or,
 * when the intent flag "map" is true, by driving school. The chosen request's callback fills the
 * shared adapter and the summary text. Intent extras are read once in initView and kept in fields
 * that the requests and the row click use. A Timer rotates consultation questions from
 * MyApplication in the bottom IM button every five seconds, and onDestroy cancels it along with
 * the pending GetTask.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.SearchCoachListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.IMButtonLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreeningResultActivity extends BaseActivity {
	
	// 标题
	@ViewInject(R.id.nav_title) private TextView mNavTitle;
	
	// 结果数
	@ViewInject(R.id.result_count) private TextView mResultCount;
	
	// 列表
	@ViewInject(R.id.listview) private ListView mListView;
	
	/**
	 * Shared by both request callbacks, each of which replaces its whole data set; it is created
	 * before either request is sent.
	 */
	private SearchCoachListAdapter searchCoachListAdapter;
	@ViewInject(R.id.bottom_layout) private RelativeLayout mBottomZx;
	
	@ViewInject(R.id.im_button_layout) private IMButtonLayout mImButtonLayout;
	
	// 当前轮播的咨询问题下标
	private int zxIndex;
	// 咨询问题轮换，onDestroy 时取消
	private Timer timer;
	
	/**
	 * Intent extras read in initView; county, year and price are sent only by getDatas, while
	 * classId is sent by both requests and forwarded on row click.
	 */
	private String title;
	private String county;
	private String year;
	private String price;
	private String classId;
	@Override
	protected int getLayoutId() {
		return R.layout.screening_result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}

	private void initView(){
		// 图片加载类
		this.initImageFetcher(AppUtil.convertDpToPx(78));
		searchCoachListAdapter = new SearchCoachListAdapter(mImageFetcher);
		mListView.setAdapter(searchCoachListAdapter);
		
		title = mIntent.getStringExtra("title");
		// The title extra is rendered as HTML, so markup in it is styled rather than shown
		// literally.
		mNavTitle.setText(Html.fromHtml(title));
		county=mIntent.getStringExtra("county");
		year=mIntent.getStringExtra("year");
		price=mIntent.getStringExtra("price");
		classId=mIntent.getStringExtra("classId");
		
		mBottomZx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击咨询按钮	  
				 pushChatActivity();
			}
		});
		
		// Only one of the two requests runs; both store their GetTask in the task field that
		// onDestroy cancels.
		if(mIntent.getBooleanExtra("map", false))
			getNearByCoaches();
		else
			getDatas();
		
		JSONArray jsonArray = MyApplication.getQuestions();
		final List<String> list = AppUtil.JsonArrayToListString(jsonArray);
		if(list != null && list.size() > 0)
		{
			// zxIndex starts at 0, so the first question shows at once and the timer takes over
			// after the first 5 seconds.
			mImButtonLayout.getTextSwitcher().setText(list.get(zxIndex));
		
			timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run() {
					
					thisActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The timer thread is not the UI thread, so the update is posted with
							// runOnUiThread. Pre-increment then modulo wraps the index: with three
							// questions the shown indices go 1, 2, 0, 1, and so on.
							mImButtonLayout.getTextSwitcher().setText(list.get(++zxIndex % list.size()));
						}
					});
				}
			}, 5000L, 5000L	);
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are the maps built by AppUtil.JsonArrayToList, so coachesId is read from
				// that row's map and paired with this screen's classId.
				Map<String, Object> map = (Map<String, Object>) mListView.getItemAtPosition(position);
				
				Bundle bundle = new Bundle();
				bundle.putString("classId", classId);
				bundle.putString("coachesId", AppUtil.getString(map, "coachesId"));
				
				pushView(CoachInfoActivity.class, bundle);
					
			}
		});
	}
	// 获取教练列表
	private void getDatas(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("classId", classId);
		params.put("countyId", county);
		params.put("year", year);
		params.put("price", price);
		
		task = GetTask.getInterface();
		task.getString("http://app.example/jiaxiao/student/getOneClassCoachesInfo.do", params, getUiChange);
	}
	
	private void getNearByCoaches(){
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("classId", classId);
		Log.d("TAG", "classId=" + classId);
		params.put("fahrschuleId", mIntent.getStringExtra("fahrschuleId"));
		
		task = GetTask.getInterface();
		task.getString("http://app.example/jiaxiao/student/getCoachesList.do", params, mapUiChange);
	}

	@Override
	protected void onDestroy() {
		
		// The pending request and the question timer are cancelled before the activity is torn down.
		if(task != null){			
			task.cancelTask();
		}
		if(timer != null){
			timer.cancel();
		}
		
		super.onDestroy();
	}
	private GetTask task;
	/**
	 * 筛选教练列表UI回调
	 */
	private GetTask.GetUiChange getUiChange = new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String tag) {
			
			showDialog();
			
		}
		
		@Override
		public void lateUiChange(Object result) {
			
			hideDialog();
			
			String response = (String) result;
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			
			// An empty response, empty data JSON or empty coachesClassInfo array leaves both the
			// count text and the list unchanged.
			if(AppUtil.isNotEmpty(response)){
				JSONObject json = AppUtil.getDataJson(response);
				
				if(AppUtil.jsonIsNotEmpty(json)){
					JSONArray jsonArray = AppUtil.getJsonArray(json, "coachesClassInfo");
					
					list = AppUtil.JsonArrayToList(jsonArray);
					
					if(list != null && list.size() > 0){
						// The count is the list size; for example, 4 coaches gives 已为你筛选出 4
						// 位教练供你报名 with the 4 enlarged in blue.
						mResultCount.setText(Html.fromHtml("已为你筛选出&nbsp;<big><font color=\"#4b8ccb\">" + list.size() + "</font></big>&nbsp;位教练供你报名"));
						
						searchCoachListAdapter.refreshUIByReplaceData(list);
						
					}
				}
			}
			
		} 
	}; 
	/**
	 * 附近教练列表UI回调
	 */
	private GetTask.GetUiChange mapUiChange = new GetTask.GetUiChange() {
		
		@Override
		public void preUiChange(String tag) {
			
			showDialog();
			
		}
		
		@Override
		public void lateUiChange(Object result) {
			
			hideDialog();
			
			String response = (String) result;
			
			JSONObject json = AppUtil.getDataJson(response);
			
			if(AppUtil.jsonIsNotEmpty(json)){
				JSONArray jsonArray = AppUtil.getJsonArray(json, "coaches");
				List<Map<String, Object>> list = AppUtil.JsonArrayToList(jsonArray);
				// The list is replaced only when it has rows, but the summary below is written
				// whenever the data JSON is present, with count 0 if the list is null.
				if(list != null && list.size() > 0){
					searchCoachListAdapter.refreshUIByReplaceData(list);
				}
				
				// A missing or empty latitude or longitude becomes "0" before parsing, so
				// Double.valueOf always receives a string.
				double sLat = Double.valueOf(AppUtil.isEmpty(AppUtil.getJsonStringValue(json, "latitude")) ? "0" : AppUtil.getJsonStringValue(json, "latitude"));
				double sLng = Double.valueOf(AppUtil.isEmpty(AppUtil.getJsonStringValue(json, "longitude")) ? "0" : AppUtil.getJsonStringValue(json, "longitude"));
				
				double nLat = 0;
				double nLng = 0;
				String nowPosition = "";
				// Without a device location the current coordinates stay 0, 0 and the position
				// text stays empty.
				if( MyApplication.location != null)
				{
					nLat = MyApplication.location.getLatitude();
					nLng = MyApplication.location.getLongitude();
					nowPosition = MyApplication.location.getDistrict() + MyApplication.location.getStreet() + MyApplication.location.getStreetNumber();
				}
				
				int count = 0;
				if(list != null)
					count = list.size();
				// 计算相距
				String jl = AppUtil.gps2m(sLat, sLng, nLat, nLng);
				
				// Address, school name and current position go through htmlText so they cannot add
				// markup to Html.fromHtml; the gps2m result is inserted as is, followed by the
				// unit 公里.
				mResultCount.setText(Html.fromHtml("练车场地址：" + htmlText(AppUtil.getJsonStringValue(json, "address")) 
						+ "(" + htmlText(AppUtil.getJsonStringValue(json, "schoolName")) + ")" 
						+ "<br>您现在的位置：" + htmlText(nowPosition) 
						+ "<br><font color=\"#1e71b8\">相距<big><b>" + jl + "</b></big><small>公里</small></font>" 
						+ "<br>为你选择了<big><font color=\"#1e71b8\"><b>" + count + "</b></font></big>位教练供你报名"));
			}
			
		} 
	};

	/**
	 * Escapes text for use inside Html.fromHtml; null yields the literal text "null" instead of an
	 * empty string.
	 */
	private static String htmlText(String text) {
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
}
