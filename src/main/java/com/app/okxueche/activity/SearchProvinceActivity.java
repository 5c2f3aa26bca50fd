/*
 * Lets the user pick a city from a server list sorted by first pinyin letter, with a letter
 * sidebar for jumping and a search box that filters by name or spelling. The request callback
 * builds sourceDateList and the adapter, and the sidebar and filter do nothing until both exist.
 * Choosing a listed city after confirmation, or tapping the current-location city, writes the
 * choice to MyApplication.config and closes the screen. onDestroy cancels the pending city
 * request.
 */
package com.app.okxueche.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.PinYin;
import com.app.okxueche.view.sidebar.CharacterParser;
import com.app.okxueche.view.sidebar.PinyinComparator;
import com.app.okxueche.view.sidebar.SideBar;
import com.app.okxueche.view.sidebar.SortAdapter;
import com.app.okxueche.view.sidebar.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SearchProvinceActivity extends BaseActivity
{
	/**
	 * 顶部标题栏
	 */
	@ViewInject(R.id.nav_title_img) private RelativeLayout mNavTitleImgLayout;
	@ViewInject(R.id.nav_title) private TextView mNavTitle;
	@ViewInject(R.id.nav_text) private TextView mNavText;
	
	@ViewInject(R.id.nowcity_text) private TextView mNowCityText;
	
	@ViewInject(R.id.search_edit) private EditText mEdit;
	@ViewInject(R.id.search_listview) private ListView mListView;
	@ViewInject(R.id.search_sidebar) private SideBar mSideBar;
	@ViewInject(R.id.dialog) private TextView mDialog;
	
	private CharacterParser characterParser;
	private List<SortModel> sourceDateList;
	
	private PinyinComparator pinyinComparator;
	
	private SortAdapter adapter;
	
	@Override
	protected int getLayoutId() {
		return R.layout.searchprovince;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initView();
	}
	
	private void initView()
	{
		//设置标题栏文字及显示相应的内容
		mNavTitle.setText("选择城市");
		
		mNavText.setVisibility(View.GONE);
		// The current-city click is only wired when this text is non-empty.
		mNowCityText.setText(MyApplication.getNowCity());
		if(AppUtil.isNotEmpty(mNowCityText.getText().toString())){
			
			mNowCityText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 
					// Tapping the located city stores it with isSelectCity false, while a list
					// pick stores true; selectCityId is left unchanged here.
					SharedPreferences.Editor editor = MyApplication.config.edit();
					editor.putString("selectCity", MyApplication.getNowCity());
					editor.putBoolean("isSelectCity", false);
					editor.commit();
					
					popView();
				}
			});
		}
		
		mNavTitleImgLayout.setVisibility(View.GONE);
		
		characterParser = CharacterParser.getInstance();
		
		pinyinComparator = new PinyinComparator();
		
		mSideBar.setTextView(mDialog);
		
		//设置右侧触摸监听
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
			// 城市列表尚未加载
			if(adapter == null){
				return;
			}
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(0));
			// The check skips scrolling when getPositionForSection returns -1 for a letter with no
			// city.
			if(position != -1){
				mListView.setSelection(position);
				}
			}
		});
		
		
		mListView.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//获取当前position所对应的对象
						SortModel sortModel = (SortModel) mListView.getItemAtPosition(position);
						
						final String city = sortModel.getName();
						final String cityId = sortModel.getId();
						// 提示项"列表中暂无该城市哦！"没有 id，不是城市
						if(cityId == null){
							return;
						}
						// The choice is saved only after the user confirms. Both city names are
						// escaped before Html.fromHtml, and a null located city shows as "null".
						openDetermineAndCancelDialog(		
								Html.fromHtml("当前定位城市为" + htmlText(MyApplication.getNowCity()) + 
											"<br>确定要切换到<font color=\"#ee7700\">" + htmlText(city) + "</font>吗？"), 
								new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								 
								// commit writes the three keys synchronously before popView closes
								// the screen.
								SharedPreferences.Editor editor = MyApplication.config.edit();
								editor.putString("selectCity",city);
								editor.putString("selectCityId",cityId);
								editor.putBoolean("isSelectCity", true);
								editor.commit();
								
								popView();
							}
						});
					}
				});
		//根据输入框输入值的改变来过滤搜索
		mEdit.addTextChangedListener(new TextWatcher() {		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every change, including deleting back to empty, which restores the
				// full list.
				filterData(s.toString());
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		getCitys();
	}

	private GetTask task;
	
	private void getCitys(){
		
		task = GetTask.getInterface();
		// No parameters are sent, so the whole city list is requested.
		task.getString("http://app.example/jiaxiao/student/getCitys.do", null, getUiChange);
		
	}

	/**
	 * 取得城市列表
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
			
			// If the citys list is missing or empty, the adapter stays unset and the sidebar and
			// search remain inactive.
			List<Map<String, Object>> list = AppUtil.getJsonList(response, "citys");
			
			if(list != null && list.size() > 0)
			{
				sourceDateList = filledData(list);
				
				// 根据a-z进行排序源数据
				Collections.sort(sourceDateList, pinyinComparator);
				// The adapter is built over sourceDateList itself, so an empty query in filterData
				// hands the same list back.
				adapter = new SortAdapter(mContext, sourceDateList);
				mListView.setAdapter(adapter);
			}
							
		} 
	};
		
	
	/**
	* 为ListView填充数据
	* @param list
	*/
	private List<SortModel> filledData(List<Map<String,Object>> list){
	// Each map becomes one SortModel with city as name and cityId as id. Input order is kept here,
	// and the caller does the sorting.
	List<SortModel> mSortList = new ArrayList<SortModel>();
	
	if(list != null){
		for(int i=0; i<list.size(); i++){
			Map<String,Object> map = list.get(i);
			String cityName = AppUtil.getString(map, "city");
			
			SortModel sortModel = new SortModel();
			sortModel.setName(cityName);
			sortModel.setId(AppUtil.getString(map, "cityId"));
			//汉字转换成汉语拼音首字母
			String pinyin = PinYin.getPinYin(cityName);
			// The sort letter is the uppercased first pinyin character: a pinyin of "beijing"
			// gives B, and anything outside A–Z gives #. An empty pinyin leaves no sort letter
			// set.
			if(pinyin.length() > 0){
				String sortString = pinyin.substring(0, 1).toUpperCase();
				
				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]"))
					sortModel.setSortLetters(sortString);
				else
					sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
	}
	return mSortList;
	
}

	
	/**
	* 根据输入框中的值来过滤数据并更新ListView
	* @param filterStr
	*/
	private void filterData(String filterStr){
		// 城市列表尚未加载
		if(sourceDateList == null || adapter == null){
			return;
		}
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty query reuses sourceDateList, so the sort below reorders the source list in
		// place; the callback has already sorted it.
		if(AppUtil.isEmpty(filterStr)){
			filterDateList = sourceDateList;
		}else{
			filterDateList.clear();
		for(SortModel sortModel : sourceDateList){
			String name = sortModel.getName();
			// The match is case-insensitive: either the name contains the query anywhere, or the
			// characterParser spelling starts with it. For example, the query "sh" matches any
			// spelling beginning with SH.
			if(name.toUpperCase().indexOf(filterStr.toUpperCase()) != -1|| characterParser.getSelling(name).toUpperCase().startsWith(filterStr.toUpperCase())){
				filterDateList.add(sortModel);
				}
			}
		}
		// 无匹配结果时显示提示项
		if(filterDateList.size() <= 0){
			// The placeholder has no id, which the item click uses to ignore it, and gets # as its
			// letter.
			SortModel sortModel = new SortModel();
			sortModel.setName("列表中暂无该城市哦！");
			sortModel.setSortLetters("#");
			filterDateList.add(sortModel);
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// The existing adapter is updated in place rather than replaced.
		adapter.updateListView(filterDateList);
	}
	
	/**
	 * Escapes text for use inside Html.fromHtml; null yields the literal text "null".
	 */
	private static String htmlText(String text) {
		return text == null ? "null" : TextUtils.htmlEncode(text);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		
		// Cancels the city request started by getCitys before the activity is torn down.
		if(task != null){
			task.cancelTask();
		}
		
		super.onDestroy();
	}
}
