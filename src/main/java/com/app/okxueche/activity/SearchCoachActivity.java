/*
 * Shows the coaches for one driving class in the selected city, on a list page and a map page held
 * in a ViewFlipper. On create it requests class info; the reply sets the title, builds a row of
 * filter tabs from "paramsMap" and then requests the coach list. Filter tabs, the name search box
 * and the C1/C2 popup all write into the shared params map and call setListUi, which re-sends the
 * whole map as the coach query. Each coach reply replaces the adapter data and passes
 * "coachesClassMap" to the map fragment. The showDialog flag decides whether an empty result shows
 * the "under review" dialog (the first time) or the "no match" dialog (later times).
 */
package com.app.okxueche.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.PopWindowAdapter;
import com.app.okxueche.adapter.ScreeningParamsAdpater;
import com.app.okxueche.adapter.SearchCoachListAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.fragment.CoachFragment;
import com.app.okxueche.fragment.MyGridViewFragment;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.ClassPopupWindow;
import com.app.okxueche.view.sidebar.CharacterParser;
import com.app.okxueche.view.sidebar.PinyinComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchCoachActivity extends BaseActivity implements OnClickListener
{

	
	// 标题
	@ViewInject(R.id.nav_title_img)
	private RelativeLayout	mNavTitleImg;
	@ViewInject(R.id.nav_title_class)
	private TextView		mNavTitleClass;
	@ViewInject(R.id.top_layout)
	private RelativeLayout	mTopLayout;
	@ViewInject(R.id.nav_icon)
	private ImageView		mNavIcon;
	@ViewInject(R.id.popupwindow_bg)
	private View			mPopupwindowBg;
	
	@ViewInject(R.id.nav_line)
	private View			mNavLine;

	@ViewInject(R.id.nav_text)
	private TextView		mNavText;

	@ViewInject(R.id.nav_title)
	private TextView		mNavTitle;
	@ViewInject(R.id.nav_age_layout)
	private RelativeLayout	mNavAgeLayout;
	@ViewInject(R.id.nav_age_class)
	private TextView		mNavAgeClass;
	@ViewInject(R.id.nav_age_icon)
	private ImageView		mNavAgeIcon;

	// 教练列表地图
	@ViewInject(R.id.coach_list_btn)
	private Button			mCoachList;
	@ViewInject(R.id.coach_map)
	private Button			mCoachMap;
	@ViewInject(R.id.coach_viewflipper)
	private ViewFlipper		mCoachViewFlipper;
	// 教练列表
	private View			coachListView;
	private EditText		mNameEditText;
	private View			searchLine;
	private Button			searchButton;
	private HorizontalScrollView	mScreenScrollLayout;

	/**
	 * Filter tab views in the order they were added; used to clear the selection on every tab
	 * before another tab's grid opens.
	 */
	private List<View>		screenItems	= new ArrayList<View>();
	
	// 筛选框
	private View			mScreenBg;

	/**
	 * Grid fragment created by the most recent showScreenFragment call; hideScreenFragment removes
	 * this one.
	 */
	private MyGridViewFragment	mScreenFragment;

	// 教练列表
	private View				mapView;
	private ListView			listView;
	private SearchCoachListAdapter	searchCoachListAdapter;

	private String				title;
	/**
	 * True until the map page is first opened, so the GPS prompt appears at most once per
	 * activity.
	 */
	private boolean				showOpenGps	= true;

	private FragmentManager		fm;

	private CharacterParser		characterParser;
	private PinyinComparator	pinyinComparator;

	// 教练列表地图
	private CoachFragment		coachFragment;

	/**
	 * Either "c1" or "c2"; picks which option list in nowMap supplies classId. It starts as "c1"
	 * to match the "(C1手动挡)" suffix put on the title.
	 */
	private String				nowTitleType	= "c1";
	private Map<String, List<Map<String, Object>>>	allMap			= new HashMap<String, List<Map<String, Object>>>();
	/**
	 * Holds the "c1" and "c2" option lists copied from the classId filter entry in
	 * createScreenItem; read when the popup switches type.
	 */
	private Map<String, Object>	nowMap			= new HashMap<String, Object>();
	/**
	 * Query sent with every coach request. Keys are the filter entries' "paramsName" values plus
	 * "name"; the classId value is also handed to CoachInfoActivity.
	 */
	private Map<String, String>	params			= new HashMap<String, String>();
	private String				studentClassId;
	/**
	 * Text view of the classId tab, kept so a C1/C2 switch can show the new first option; null
	 * until createScreenItem meets a classId entry.
	 */
	private TextView classText;

	/**
	 * Stays true until a reply brings coaches or the under-review dialog has been shown once.
	 */
	private boolean								showDialog	= true;
	private List<Map<String, Object>>									coacheList	= new ArrayList<Map<String, Object>>();
	private GetTask								getClassTask;
	/**
	 * Handles the class-info reply: sets the title, builds the filter tabs and triggers the first
	 * coach query.
	 */
	private GetTask.GetUiChange							getClassesUichange		= new GetTask.GetUiChange()
	{
		
		@Override
		public void preUiChange(String url)
		{
			showDialog();
		}
		@Override
		public void lateUiChange(Object object)
		{
			hideDialog();
			String json = (String) object;
			JSONObject dataJson = AppUtil.getDataJson(json);
			if (AppUtil.jsonIsNotEmpty(dataJson))
			{
				JSONObject jsonObject = AppUtil.getJsonObject(dataJson, "coachesClassInfo");
				title = AppUtil.getJsonStringValue(jsonObject, "title");
				if(AppUtil.isNotEmpty(title))
				{
					mNavTitleClass.setText(Html.fromHtml(title+"<small><small>(C1手动挡)</small></small>"));
				}
				// paramsList is read from the whole reply, not from dataJson. The coach list is
				// requested only when this list is non-empty, so a missing or empty "paramsMap"
				// leaves the list unloaded.
				List<Map<String , Object>> paramsList=AppUtil.getJsonList(json, "paramsMap");
				if(paramsList!=null&&paramsList.size()>0)
				{
					createScreenItem(paramsList);
					setListUi();
				}
			}
		}
	};
	
	private GetTask getCoachsTask;

	/**
	 * Every empty outcome (empty body, empty data object or empty coach array) ends in the same
	 * dialog choice and resets the hint to the short form.
	 */
	private GetTask.GetUiChange				getCoachsUiChange	= new GetTask.GetUiChange()
		{
			@Override
			public void preUiChange(String url)
			{
				showDialog();
			}

			@Override
			public void lateUiChange(Object object)
			{
				hideDialog();
				String json = (String) object;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				if (AppUtil.isNotEmpty(json))
				{
					JSONObject dataJson = AppUtil.getDataJson(json);
					if (AppUtil.jsonIsNotEmpty(dataJson))
					{
						list = AppUtil.JsonArrayToList(AppUtil.getJsonArray(dataJson, "coachesClassInfo"));

						if (list != null && list.size() > 0)
						{
							// Cleared once coaches arrive, so any later empty result shows the "no
							// match" dialog instead of "under review".
							showDialog = false;
							coacheList = list;
							searchCoachListAdapter.refreshUIByReplaceData(list);
							// The long hint describes the default ordering. Example: params
							// {classId} has size 1 and gets the long hint; {classId, name} has
							// size 2 and gets "搜姓名".
							if(params.size()>1)
							{
								mNameEditText.setHint("搜姓名");
							}
							else
							{
								mNameEditText.setHint("搜姓名         优先最近3所驾校前4名｜价格低到高");	
							}
						}
						else
						{
							// On the first empty result the list is not cleared, and the message
							// names the class title.
							if (showDialog)
							{
								showDialog = false;
								AppUtil.showCancelDialog(mContext, "该城市" + title + "教练正在审核中！", new OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
									}
								});
							}
							else
							{
								// On later empty results the previous coaches are cleared before
								// the dialog shows.
								searchCoachListAdapter.refreshUIByReplaceData(new ArrayList<Map<String, Object>>());
								AppUtil.showCancelDialog(mContext, "目前没有符合条件的教练", new OnClickListener()
								{
									
									@Override
									public void onClick(View v)
									{
										
									}
								});
							}
							mNameEditText.setHint("搜姓名");
						}
						// Runs for both the filled and the empty coach list, as long as the data
						// object itself is non-empty.
						List<Map<String, Object>> schoolList = AppUtil.JsonArrayToList(AppUtil.getJsonArray(dataJson, "coachesClassMap"));
						getSchoolData(schoolList);
					}
					else
					{
						if (showDialog)
						{
							showDialog = false;
							AppUtil.showCancelDialog(mContext, "该城市" + title + "教练正在审核中！", new OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
								}
							});
						}
						else
						{
							searchCoachListAdapter.refreshUIByReplaceData(new ArrayList<Map<String, Object>>());
							AppUtil.showCancelDialog(mContext, "目前没有符合条件的教练", new OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									
								}
							});
						}
						mNameEditText.setHint("搜姓名");
					}
				}
				else
				{
					if (showDialog)
					{
						showDialog = false;
						AppUtil.showCancelDialog(mContext, "该城市" + title + "教练正在审核中！", new OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
							}
						});
					}
					else
					{
						searchCoachListAdapter.refreshUIByReplaceData(new ArrayList<Map<String, Object>>());
						AppUtil.showCancelDialog(mContext, "目前没有符合条件的教练", new OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								
							}
						});
					}
					mNameEditText.setHint("搜姓名");
				}
			}


		};

	@Override
	protected int getLayoutId()
	{
		return R.layout.search_coach;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * fm must be set before setDefaultFragment at the end. The class-info reply handler uses
	 * coachListView, mNameEditText and searchCoachListAdapter, which are created further down, so
	 * that handler must not run before this method finishes.
	 */
	private void initView()
	{
		fm = getFragmentManager();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mNavTitle.setVisibility(View.GONE);
		mNavTitleImg.setVisibility(View.VISIBLE);
		mNavText.setText("详");
		mNavText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f);
		mNavText.setVisibility(View.VISIBLE);
		mNavLine.setVisibility(View.VISIBLE);
		mNavText.setOnClickListener(this);
		studentClassId = mIntent.getStringExtra("studentClassId");
		// The age selector is shown only for studentClassId "1".
		if(!studentClassId.equals("1"))
		{
			mNavAgeLayout.setVisibility(View.GONE);
		}
		getClasses();
		mNavTitleImg.setOnClickListener(this);
		mNavAgeLayout.setOnClickListener(this);

		mCoachList.setOnClickListener(this);
		mCoachMap.setOnClickListener(this);
		// The list page is child 0 and is shown first, so its button starts selected.
		mCoachList.setSelected(true);
		// 教练列表
		coachListView = inflater.inflate(R.layout.search_coach_list, null);
		searchLine = coachListView.findViewById(R.id.search_line);
		searchButton = (Button) coachListView.findViewById(R.id.search_button);
		mNameEditText = (EditText) coachListView.findViewById(R.id.search_edit);
		mScreenScrollLayout = (HorizontalScrollView) coachListView.findViewById(R.id.screen_scroll_layout);
		mScreenBg = coachListView.findViewById(R.id.screen_bg);
		listView = (ListView) coachListView.findViewById(R.id.coach_list);
		// coachListView is added first (child 0) and mapView second (child 1); onClick switches
		// pages by these indexes.
		mCoachViewFlipper.addView(coachListView);

		searchCoachListAdapter = new SearchCoachListAdapter(mImageFetcher);
		listView.setAdapter(searchCoachListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Opens the coach detail, passing the currently selected classId from params
				// together with the tapped coach's id.
				Map<String, Object> map = (Map<String, Object>) listView.getItemAtPosition(position);
				Bundle bundle = new Bundle();
				bundle.putString("classId", params.get("classId"));
				bundle.putString("coachesId", AppUtil.getString(map, "coachesId"));
				pushView(CoachInfoActivity.class, bundle);
			}
		});
		mNameEditText.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				hideScreen();
			}
		});

		mNameEditText.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Clearing the text only removes "name" and hides the button; the list reloads
				// without the name at the next query, such as a filter change.
				if (s.length() <= 0)
				{
					params.remove("name");
					searchLine.setVisibility(View.GONE);
					searchButton.setVisibility(View.GONE);
				}
				else
				{
					searchLine.setVisibility(View.VISIBLE);
					searchButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		searchButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Non-empty text becomes the "name" parameter, and empty text removes it. The list
				// reloads either way.
				if (mNameEditText != null && mNameEditText.getText().length() > 0)
				{
					params.put("name", mNameEditText.getText().toString());
					setListUi();
				}
				else
				{
					params.remove("name");
					setListUi();
				}
			}
		});

		mNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean isGo = false;
				// The IME send action or an Enter key runs the same search as the button.
				// Returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					if (mNameEditText != null && mNameEditText.getText().length() > 0)
					{
						params.put("name", mNameEditText.getText().toString());
						setListUi();
					}
					else
					{
						params.remove("name");
						setListUi();
					}
					isGo = true;
				}
				return isGo;
			}
		});

		// 地图视图
		mapView = inflater.inflate(R.layout.nearby_trainingfield, null);
		RelativeLayout mapViewTitle = (RelativeLayout) mapView.findViewById(R.id.top_layout);
		// The activity's own nav bar is used, so the map layout's top bar is hidden.
		mapViewTitle.setVisibility(View.GONE);
		mCoachViewFlipper.addView(mapView);

		mCoachViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
		mCoachViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_out));

		setDefaultFragment();
	}

	/**
	 * 获取教练在地图上大概位置
	 */
	private void getSchoolData(List<Map<String, Object>> list)
	{
		coachFragment.getSchoolData(list);
	}

	/**
	 * Puts the CoachFragment into map_framelayout, which sits inside mapView on the flipper's
	 * second page.
	 */
	private void setDefaultFragment()
	{
		FragmentTransaction transaction = fm.beginTransaction();
		coachFragment = new CoachFragment();
		transaction.replace(R.id.map_framelayout, coachFragment);
		transaction.commit();
	}
	
	/**
	 * Requests class info for the selected city and the studentClassId taken from the intent.
	 */
	private void getClasses()
	{
		Map<String, String> cparams = new HashMap<String, String>();
		cparams.put("city", MyApplication.getSelectCity());
		cparams.put("studentClassId", studentClassId);
		getClassTask = GetTask.getInterface();
		getClassTask.getString("http://app.jiaxiao.example/jiaxiao/student/getClassComparisonInfo.do", cparams, getClassesUichange);
	}
	

	/**
	 * 设置加载列表
	 */
	private void setListUi()
	{
		getCoachs(params);
	}

	/**
	 * 根据搜索条件，获取教练信息
	 */
	private void getCoachs(Map<String, String> params)
	{
		
		// Each call replaces getCoachsTask, so onDestroy cancels only the most recent coach
		// request.
		getCoachsTask = GetTask.getInterface();
		getCoachsTask.getString("http://app.jiaxiao.example/jiaxiao/student/getClassCoachesInfoScreen.do", params , getCoachsUiChange);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v)
	{
		// hideScreen runs first, so any click handled here closes an open filter grid.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		PopWindowAdapter adapter = new PopWindowAdapter();
		hideScreen();
		switch (v.getId())
		{
		case R.id.coach_list_btn: // 列表视图按钮
			mCoachList.setSelected(true);
			mCoachMap.setSelected(false);
			// Switches only when the page is not already shown, so the fade animation does not
			// replay.
			if (mCoachViewFlipper.getDisplayedChild() != 0)
			{
				mCoachViewFlipper.setDisplayedChild(0);
			}
			break;
		case R.id.coach_map: // 地图按钮
			mCoachMap.setSelected(true);
			mCoachList.setSelected(false);
			if (mCoachViewFlipper.getDisplayedChild() != 1)
			{
				mCoachViewFlipper.setDisplayedChild(1);
				if (showOpenGps)
				{
					openGps("请打开GPS精确定位，以便为您搜索到最近的练车场！");
					showOpenGps = false;
				}
			}
			break;
		case R.id.nav_title_img:
			// The popup lists only the other type. Example: with nowTitleType "c1" it shows one
			// entry, type "c2", labelled title + "(C2自动档)".
			mNavIcon.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow_up));
			Map<String, Object> otherTypeMap = new HashMap<String, Object>();
			String smallTitle;
			if(nowTitleType.equals("c1"))
			{
				smallTitle = "C2自动档";
				otherTypeMap.put("type","c2");
			}
			else
			{
				smallTitle = "C1手动挡";
				otherTypeMap.put("type","c1");
			}
			otherTypeMap.put("name",title+"<small><small>("+smallTitle+")</small></small>");
			list.add(otherTypeMap);
			
			final ClassPopupWindow window = ClassPopupWindow.getInterface(inflater, mTopLayout);
			adapter.refreshUIByReplaceData(list);
			window.setAdapter(adapter);
			window.show();
			showPopwindowBg();
			// On dismiss the dim backdrop is hidden and the arrow points down again.
			window.getWindow().setOnDismissListener(new PopupWindow.OnDismissListener()
			{
				
				@Override
				public void onDismiss()
				{
					mPopupwindowBg.setVisibility(View.GONE);
					mNavIcon.setImageDrawable(getResources().getDrawable(R.drawable.white_arrow_down));
				}
			});

			window.setOnItemClick(new ClassPopupWindow.PopupWindowItemClickListener()
			{
				
				@Override
				public void onclick(ListView parent, AdapterView<?> view, View itemView, int position, long id)
				{
					Map<String,Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
					String type = AppUtil.getString(map, "type"); 
					nowTitleType = type;
					mNavTitleClass.setText(Html.fromHtml(AppUtil.getString(map, "name")));
					// The new type's first class option becomes classId and the classId tab text.
					// If the type has no options, classId is dropped from the query. The list then
					// reloads.
					List<Map<String, Object>> classList = AppUtil.getList(nowMap, nowTitleType);
					if(classList.isEmpty())
					{
						params.remove("classId");
					}
					else
					{
						params.put("classId", AppUtil.getString(classList.get(0), "param"));
						if(classText!=null)
						{
							classText.setText(AppUtil.getString(classList.get(0), "text"));
						}
					}
					setListUi();
					window.dismiss();
				}
			});
			break;
		case R.id.nav_text:
			Bundle bundle = new Bundle();
			bundle.putString("title", title+"介绍");
			// Intro page URL built from studentClassId, with the class title plus "介绍" as the page
			// title.
			bundle.putString("url", "http://app.jiaxiao.example/classIntroduction.do?studentClassId="+studentClassId);
			pushView(WebViewActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	private void showPopwindowBg()
	{
		mPopupwindowBg.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
		mPopupwindowBg.setVisibility(View.VISIBLE);
	}
	/**
	 * Cancels the latest class-info and coach requests, whichever were started.
	 */
	protected void onDestroy()
	{
		if(getClassTask!=null)
		{
			getClassTask.cancelTask();
		}
		if(getCoachsTask!=null)
		{
			getCoachsTask.cancelTask();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Builds one tab per filter entry; each entry has "title" and "paramsName", plus either "list"
	 * or "c1"/"c2" option lists. k counts only the tabs actually added, and tab k sits
	 * k*(80dp+4dp) from the left, so the third added tab (k=2) starts at 168dp.
	 */
	@SuppressWarnings("unchecked")
	private void createScreenItem(List<Map<String , Object>> list)
	{
		int k = 0;
		RelativeLayout screenLayout = (RelativeLayout) coachListView.findViewById(R.id.screen_layout);
		for (int i = 0; i < list.size(); i++)
		{
			final Map<String, Object> map = list.get(i);
			View screenItem = inflater.inflate(R.layout.screen_item, null);
			final TextView text = (TextView) screenItem.findViewById(R.id.screen_item_text);
			text.setText(AppUtil.getString(map, "title"));
			final ImageView img = (ImageView) screenItem.findViewById(R.id.screen_item_img);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtil.convertDpToPx(80), RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.leftMargin = AppUtil.convertDpToPx(80) * k + AppUtil.convertDpToPx(4) * k;
			screenItem.setLayoutParams(lp);
			// For classId the default value is the first option of the current type, set before
			// the size check. With fewer than 3 options the tab is skipped (no addView, k
			// unchanged) but classId stays in params. Example: 2 options means no tab and classId
			// fixed to the first.
			if(AppUtil.getString(map,"paramsName").equals("classId"))
			{
				nowMap.put("c1", AppUtil.getList(map, "c1"));
				nowMap.put("c2", AppUtil.getList(map, "c2"));
				
				classText = text;
				List<Map<String , Object>> classList =  AppUtil.getList(map, nowTitleType);
				if(classList.size()>0)
				{
					params.put(AppUtil.getString(map, "paramsName"), AppUtil.getString(classList.get(0), "param"));
				}
				if(classList.size()<3)
				{
					continue;
				}
				
				// With 3 or more options the tab starts out showing the first option as already
				// chosen.
				text.setText(AppUtil.getString(classList.get(0), "text"));
				img.setVisibility(View.VISIBLE);
				screenItem.setSelected(false);
				text.setSelected(false);
				text.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.screen_item_isselect));
			}
			screenLayout.addView(screenItem);
			screenItems.add(screenItem);
			k++;
			screenItem.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// If the tab's parameter is already set, a classId tab toggles its grid of
					// options for the current type. Any other tab clears its filter, restores its
					// title and reloads. An unset tab toggles a grid built from the entry's
					// "list".
					if(params.get(AppUtil.getString(map, "paramsName"))!=null)
					{
						if(AppUtil.getString(map, "paramsName").equals("classId"))
						{
							if(v.isSelected())
							{
								v.setSelected(false);
								hideScreenFragment();
								mScreenBg.setVisibility(View.GONE);
							}
							else
							{
								showScreenBg();
								// Deselects any other open tab and removes its grid before this
								// tab's grid is shown.
								for (int i = 0; i < screenItems.size(); i++)
								{
									if (screenItems.get(i).isSelected())
									{
										screenItems.get(i).setSelected(false);
										hideScreenFragment();
									}
								}
								v.setSelected(true);
								showScreenFragment(AppUtil.getList(map, nowTitleType), map , v);
							}
						}
						else
						{
							params.remove(AppUtil.getString(map, "paramsName"));
							text.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.screen_item_textview_selector));
							text.setText(AppUtil.getString(map, "title"));
							img.setVisibility(View.GONE);
							for (int i = 0; i < screenItems.size(); i++)
							{
								if (screenItems.get(i).isSelected())
								{
									screenItems.get(i).setSelected(false);
									hideScreenFragment();
								}
							}
							mScreenBg.setVisibility(View.GONE);
							setListUi();
						}
					}
					else
					{
						if (v.isSelected())
						{
							v.setSelected(false);
							hideScreenFragment();
							mScreenBg.setVisibility(View.GONE);
						}
						else
						{
							showScreenBg();
							for (int i = 0; i < screenItems.size(); i++)
							{
								if (screenItems.get(i).isSelected())
								{
									screenItems.get(i).setSelected(false);
									hideScreenFragment();
								}
							}
							v.setSelected(true);
							showScreenFragment(AppUtil.getList(map, "list"), map , v);
						}
					}
				
				}
				
			});
			
			// Set again on every iteration, so the last listener wins. Dragging the tab row closes
			// any open grid, and returning false lets the scroll proceed.
			mScreenScrollLayout.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (MotionEvent.ACTION_MOVE == event.getAction())
					{
						hideScreen();
					}
					return false;
				}
			});

			mScreenBg.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					hideScreen();
				}
			});
		}
	
	}
	
	

	/**
	 * Resets selection on every tab, removes the grid and hides the backdrop, without changing
	 * params or reloading.
	 */
	private void hideScreen()
	{
		for (int i = 0; i < screenItems.size(); i++)
		{
			if (screenItems.get(i).isSelected())
			{
				screenItems.get(i).setSelected(false);
			}
		}

		hideScreenFragment();

		mScreenBg.setVisibility(View.GONE);
	}

	/**
	 * Builds a new grid fragment from the options list. Picking an option writes its "param" under
	 * the tab's paramsName, shows its "text" on the tab, closes the grid and reloads. The enter
	 * animation is used for both enter and exit.
	 */
	private void showScreenFragment(List<Map<String, Object>> list, final Map<String, Object> item, final View parentView)
	{
		ScreeningParamsAdpater screeningListAdpater = new ScreeningParamsAdpater();
		screeningListAdpater.refreshUIByReplaceData(list);
		FragmentTransaction transaction = fm.beginTransaction();
		mScreenFragment = new MyGridViewFragment(screeningListAdpater);
		mScreenFragment.setOnGrideViewItemClickListener(new MyGridViewFragment.OnGrideViewItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				TextView textView = (TextView) parentView.findViewById(R.id.screen_item_text);
				ImageView imageView = (ImageView) parentView.findViewById(R.id.screen_item_img);
				textView.setText(AppUtil.getString(map, "text"));
				imageView.setVisibility(View.VISIBLE);
				parentView.setSelected(false);
				textView.setSelected(false);
				hideScreenFragment();
				mScreenBg.setVisibility(View.GONE);
				params.put(AppUtil.getString(item, "paramsName"),AppUtil.getString(map, "param"));
				textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.screen_item_isselect));
				setListUi();
			}
		});
		transaction.setCustomAnimations(R.anim.fragment_bottom_enter , R.anim.fragment_bottom_enter);
		transaction.replace(R.id.screen_framelayout, mScreenFragment);
		transaction.commit();
	}

	/**
	 * Does nothing before the first grid has been shown.
	 */
	private void hideScreenFragment()
	{
		if (mScreenFragment != null)
		{
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.remove(mScreenFragment);
			transaction.commit();
		}
	}

	private void showScreenBg()
	{
		mScreenBg.setVisibility(View.VISIBLE);
	}

}
