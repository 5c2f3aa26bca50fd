package com.app.okxueche.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.adapter.MainClassPageAdapter;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.entiy.User;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.MyImageSet;
import com.app.okxueche.util.PushUtil;
import com.app.okxueche.util.UpdateDialog;
import com.app.okxueche.view.MyImgScroll;
import com.app.okxueche.view.ViewFactoryImpl;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity{
	
	@ViewInject(R.id.regist_text) private TextView mRegistText;
	@ViewInject(R.id.location_layout) private RelativeLayout mLocationLayout;
	@ViewInject(R.id.location_city_name) private TextView mLocationCityName;
	@ViewInject(R.id.roll_vb) private LinearLayout mRollVb;
	@ViewInject(R.id.roll_viewPager) private MyImgScroll mRollViewPager;
	@ViewInject(R.id.message_red_point) private ImageView mRedPoint;  //红点
	
	@ViewInject(R.id.main_ttl_layout) private FrameLayout mMainTtlLayout;
	@ViewInject(R.id.main_tj_layout) private FrameLayout mMainTjLayout;
	@ViewInject(R.id.nearby_xlc) private FrameLayout mMainNearByXlc;
	
	@ViewInject(R.id.bottom_zx_textswitcher) private TextSwitcher mTextSwitcher;
	@ViewInject(R.id.personal_center_btn) private FrameLayout mPersoalCenterBtn;
	@ViewInject(R.id.bottom_zx) private RelativeLayout mBottomZx;   //在线咨询
	
	@ViewInject(R.id.main_arrow_left) private ImageView mArrowLeft;
	@ViewInject(R.id.main_arrow_right) private ImageView mArrowRight;

	@ViewInject(R.id.main_class_viewpager) private ViewPager mClassViewPager;
	
	private int zxIndex=0;  //在线咨询
	private Timer timer;  //在线咨询轮换，onDestroy 时取消
	private Handler handler=new Handler();

	private MainClassPageAdapter pageAdapter;
	//请求标签
	private GetTask getAreaTask,getBaseParamTask,activeTask,getClassNameTask,getUserInfoTask,getMessageCountTask;
	
	//轮播图片
	List<Map<String, Object>> bannerList = new ArrayList<Map<String, Object>>();
		
	//在线咨询
	List<String> zxList = new ArrayList<String>();
	
	List<View> classViewList=new ArrayList<View>();
	private long exitTime=0;
	
	private Runnable getMessagecount=new Runnable() {
		@Override
		public void run() {
			getCountData();
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.main;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
	}
	
	private void initView(){
		
		//帮助信息
		mTextSwitcher.setFactory(new ViewFactoryImpl());
		mTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));
		mTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));
		
		mLocationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pushView(SearchProvinceActivity.class, null);
			}
		});
		
		mMainNearByXlc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushView(NearByTrainingFieldActivity.class, null);
			}
		});
		//推荐学员
		mMainTjLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With a positive recommend count the list of recommended students opens;
				// otherwise the intro page opens.
				if (MyApplication.getRecommentCount() > 0) {
					pushView(RecommendStudentActivity.class, null);
				} else {
					pushView(RecommendStudentMainActivity.class, null);
				}
			}
		});
		//在线咨询
		mBottomZx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushChatActivity();
			}
		});
				
		mMainTtlLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				pushView(QuestionMainActivity.class, null);

			}
		});
		
		//个人中心
		mPersoalCenterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pushView(PersonalCenterActivity.class, null);
			}
		});
		
		getBaseParams(); //首页基础信息（轮播，在线咨询）
		setDefault(); //default 分类名称
		initUmeng();
		// A user id of zero or less means not registered. Such users are reported as active, and
		// the push alias uses the IMEI code instead of the user value.
		if (MyApplication.getUserId() <= 0) { //活跃用户或推送用户
			activeTask = GetTask.getInterface();
			activeTask.getString("http://app.drivingschool.example/jiaxiao/updateStudentActive.do", null, null);

			PushUtil.setPushUser(MyApplication.getImeiCode());
		} else {
			PushUtil.setPushUser(MyApplication.getUser_2());
		}
		//通知
		CustomPushNotificationBuilder builder=new CustomPushNotificationBuilder(this,R.layout.notitfication_layout,R.id.notify_icon,R.id.notify_title,R.id.notify_text);
		builder.statusBarDrawable=R.drawable.share_icon;
		builder.layoutIconDrawable=R.drawable.share_icon;
		JPushInterface.init(this);
		JPushInterface.setDefaultPushNotificationBuilder(builder);
		//检测apk安装文件并删除
		removeAPK();
	}
	
	private void setDefault() {
		List<Map<String, Object>> classeList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("classType", "普通班");
		classeList.add(map);
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("classType", "60天\n速成班");
		classeList.add(map1);
		
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("classType", "二人一车\n专享班");
		classeList.add(map2);
		
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("classType", "双休日\n无忧班");
		classeList.add(map3);
		setClassPager(classeList);
	}
	private void getBaseParams() {
		getBaseParamTask = GetTask.getInterface();
		getBaseParamTask.getString("http://app.drivingschool.example/jiaxiao/student/getHomePageImg.do", null, getBaseParamUiChange);
	}

	private void getClassParams() {
		Map<String, String> params = new HashMap<String, String>();
		// Every "市" character is stripped from the selected city before it is sent.
		params.put("city",MyApplication.getSelectCity().replace("市", ""));
		getClassNameTask=GetTask.getInterface();
		getClassNameTask.getString("http://app.drivingschool.example/jiaxiao/student/getHomePageClassInfo.do",params, getClassNameUiChange);
	}
	
	private GetTask.GetUiChange getBaseParamUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
		}

		@Override
		public void lateUiChange(Object result) {
			String res = (String) result;
			JSONObject json = AppUtil.getDataJson(res);
			if (AppUtil.jsonIsNotEmpty(json)) {
				bannerList=AppUtil.JsonArrayToList(AppUtil.getJsonArray(json,"rollList"));
				if(bannerList!=null&&bannerList.size()>0){
					// Only a non-empty banner list starts the pager.
					tophandler.sendEmptyMessage(0);
				}
				try {
					JSONArray questionArray=AppUtil.getJsonArray(json, "question");
					if(questionArray!=null&&questionArray.length()>0){
						// The raw question array is also kept in preferences under "questions" for
						// use elsewhere.
						SharedPreferences.Editor editor=MyApplication.config.edit();
						editor.putString("questions", questionArray.toString());
						editor.commit();
						for(int i=0;i<questionArray.length();i++){
							String question = questionArray.get(i).toString();
							zxList.add(question);
						}
					}
					//在线咨询处理
					if (zxList.size() > 0) {
						mTextSwitcher.setText(zxList.get(zxIndex));
						// TimerTask runs on a background thread, so each text change is posted
						// back to the UI thread. The first switch comes after 2000 ms, then one
						// every 2000 ms, and the index wraps with modulo the list size.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								thisActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mTextSwitcher.setText(zxList.get(++zxIndex % zxList.size()));
									}
								});
							}
						}, 2000, 2000);
					}
				} catch (Exception e) { }
			}
		}
	};
	
	private GetTask.GetUiChange getClassNameUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
		}
		@Override
		public void lateUiChange(Object result) {
			String res=(String) result;
			JSONObject json=AppUtil.getDataJson(res);
			if(AppUtil.jsonIsNotEmpty(json)){
				List<Map<String, Object>> classeList=AppUtil.JsonArrayToList(AppUtil.getJsonArray(json, "form"));
				if(classeList!=null&&classeList.size()>0){
					setClassPager(classeList);
				}else{
					setDefault();
				}
			}
		}
	};
		
	/**
	 * Banner views are built here, so this runs on the thread that owns the Handler, which is the
	 * main thread because the Handler is created with the activity. Each image's click sends its
	 * whole banner map as JSON to the push-extra handler.
	 */
	private Handler tophandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<View> listViews = new ArrayList<View>();
			if (bannerList != null) {
				for (int i = 0; i < bannerList.size(); i++) {
					final Map<String, Object> map = bannerList.get(i);
					final ImageView imageView = new ImageView(thisActivity);
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					String url = AppUtil.getString(map, "pic");
					imageView.setTag(url);
					MyImageSet.loadImage(url, imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							JSONObject json = new JSONObject(map);
							ParesePushExra(mContext,json.toString(), false);// 类型处理
						}
					});
					listViews.add(imageView);
				}
			}
			// The banner rolls every 3000 ms, and the dot indicators are drawn into mRollVb.
			mRollViewPager.start(thisActivity, listViews, 3000, mRollVb,R.layout.ad_bottom_item, R.id.ad_item_v,R.drawable.dot_focused, R.drawable.dot_normal);
		}
	};
	
	private GetTask.GetUiChange getAreaUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) {
		}
		@Override
		public void lateUiChange(Object result) {
			String res = (String) result;
			JSONObject json = AppUtil.getDataJson(res);
			if (AppUtil.jsonIsNotEmpty(json)) {
				JSONArray areas=AppUtil.getJsonArray(json, "countys");
				if(areas!=null&&areas.length()>0){
					SharedPreferences.Editor editor=MyApplication.config.edit();
					editor.putString("areajson", areas.toString());
					editor.commit();
				}
			}
		}
	};
	
	/**
	 * 用户信息
	 */
	private GetTask.GetUiChange getUserInfoUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) { }
		@Override
		public void lateUiChange(Object result) {
			String res = (String) result;
			JSONObject json = AppUtil.getDataJson(res);
			if (AppUtil.jsonIsNotEmpty(json)) {
				try {
					// The user is built from the whole response, not only its data part; the data
					// part is only checked for content first.
					JSONObject jsonObject=new JSONObject(res);
					User.constructUser(jsonObject);
				} catch (Exception e) { e.printStackTrace(); }
			}
		}
	};

	/**
	 * 个人中心数据刷新
	 */
	private GetTask.GetUiChange getPersonInfoUiChange = new GetTask.GetUiChange() {
		@Override
		public void preUiChange(String requestTag) { }
		@Override
		public void lateUiChange(Object result) {
			String res = (String) result;
			if (AppUtil.isNotEmpty(res)) {
				JSONObject resultJson=AppUtil.getDataJson(res);
				if(AppUtil.jsonIsNotEmpty(resultJson)){
					int courseCount=AppUtil.getJsonIntegerValue(resultJson, "courseCount");
					int couponCount=AppUtil.getJsonIntegerValue(resultJson, "couponCount");
					int messageCount=AppUtil.getJsonIntegerValue(resultJson, "messageCount");
					// The red point shows when any of course, coupon or message counts is
					// positive, and is hidden when all three sum to zero.
					if(couponCount+courseCount+messageCount>0){
						mRedPoint.setVisibility(View.VISIBLE);
					}else{
						mRedPoint.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * Rebuilds the class pager from the list, at most four classes per page. An empty list clears
	 * the page views but leaves the adapter, arrows and listeners untouched.
	 */
	private void setClassPager(List<Map<String,Object>> classeList) {
		classViewList.clear();
		if (classeList.size() > 0) {
			mClassViewPager.setPageMargin(AppUtil.convertDpToPx(4f));
			// Page count rounds up, so six classes give ceil(6 / 4.0) = 2 pages, and four give
			// exactly 1.
			final int pagecount = (int) Math.ceil( classeList.size()/ 4.0);
			int classIndex = 0;
			for (int i = 0; i < pagecount; i++) {
				final LinearLayout layout = new LinearLayout(mContext);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				layout.setLayoutParams(lp);
				
				// The inner loop may run past four. The break below is what ends each page, so the
				// first page of six classes gets indexes 0 to 3 and the second gets 4 and 5.
				int count = classeList.size() - classIndex;
				for (int j = 0; j < count; j++) {
					final View view = inflater.inflate(R.layout.main_classes_item, null);
					// Four items share the width that is left after three 4dp gaps and 20dp of
					// padding. At 3x density on a 1080px screen: (1080 - 3 * 12 - 60) / 4 = 246px
					// each.
					int itemWidth = (AppUtil.getScreenWidth(mContext) - AppUtil.convertDpToPx(4f) * 3 - AppUtil.convertDpToPx(20f)) / 4;
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
					llp.rightMargin = AppUtil.convertDpToPx(4f);
					view.setLayoutParams(llp);
					
					TextView className=(TextView) view.findViewById(R.id.class_name);
					ImageView vipImg=(ImageView) view.findViewById(R.id.vip_img);
					final Map<String, Object> map=classeList.get(classIndex++);
					className.setText(AppUtil.getString(map, "classType"));
					// Only the very first class on the first page hides its badge; every other
					// item shows it.
					if(i==0&&j==0){
						vipImg.setVisibility(View.INVISIBLE);
					}else{
						vipImg.setVisibility(View.VISIBLE);
					}
					
					layout.addView(view);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// A class without studentClassId cannot be opened. The toast then
							// depends on whether a city has been chosen, and with no city the user
							// is sent to pick one.
							if(AppUtil.isNotEmpty(AppUtil.getString(map, "studentClassId"))){
								Bundle bundle=new Bundle();
								bundle.putString("studentClassId", AppUtil.getString(map, "studentClassId"));
								pushView(SearchCoachActivity.class, bundle);
							}else{
								if(AppUtil.isNotEmpty(MyApplication.getSelectCity())){
									AppUtil.showShortMessage(mContext, "您所在的城市还未开通，敬请期待！");
								}else{
									AppUtil.showShortMessage(mContext, "亲～，您还未选择城市哦，请先选择城市!");
									pushView(SearchProvinceActivity.class, null);
								}
							}
						}
					});
					// 每页最多四个班型
					if (classIndex % 4 == 0) {
						break;
					}
				}
				
				classViewList.add(layout);
			}
			pageAdapter = new MainClassPageAdapter(classViewList);
			mClassViewPager.setAdapter(pageAdapter);
			pageAdapter.notifyDataSetChanged();
			mArrowLeft.setVisibility(View.GONE);
			if (pagecount > 1) {
				mArrowRight.setVisibility(View.VISIBLE);
			} else {
				mArrowRight.setVisibility(View.INVISIBLE);
			}
			// pagecount is captured per call, so the arrows always compare against the page count
			// of the latest list.
			mArrowRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mArrowLeft.setVisibility(View.VISIBLE);
					if (mClassViewPager.getCurrentItem() < pagecount - 1) {
						mClassViewPager.setCurrentItem(mClassViewPager.getCurrentItem() + 1);
					}
					if (mClassViewPager.getCurrentItem() == pagecount - 1) {
						mArrowRight.setVisibility(View.GONE);
					}
				}
			});
			mArrowLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mArrowRight.setVisibility(View.VISIBLE);
					if (mClassViewPager.getCurrentItem() != 0) {
						mClassViewPager.setCurrentItem(mClassViewPager.getCurrentItem() - 1);
					}
					if (mClassViewPager.getCurrentItem() == 0) {
						mArrowLeft.setVisibility(View.GONE);
					}
				}
			});
			// Keeps both arrows in step with swipes as well as arrow clicks: left hidden on the
			// first page, right hidden on the last. It replaces the listener of the previous list.
			mClassViewPager.clearOnPageChangeListeners();
			mClassViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					if (mClassViewPager.getCurrentItem() == 0) {
						mArrowLeft.setVisibility(View.GONE);
					} else {
						mArrowLeft.setVisibility(View.VISIBLE);
					}
					if (mClassViewPager.getCurrentItem() == pagecount - 1) {
						mArrowRight.setVisibility(View.GONE);
					} else {
						mArrowRight.setVisibility(View.VISIBLE);
					}
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
		}
	}
	/**
	 * 删除安装包
	 */
	private void removeAPK() {
		// Deletion runs off the main thread. On internal storage the file permission is widened
		// before deletion, and any exec failure is ignored.
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				File file = null;
				if (AppUtil.existSDCard()) {
					file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/okxueche.apk");
				} else {
					file = new File(mContext.getFilesDir() + "/okxueche.apk");
					String cmd = "chmod 666 " + file.getAbsolutePath();
					try {
						Runtime.getRuntime().exec(cmd);
					} catch (Exception e) { }
				}
				if (file != null) {
					AppUtil.deleteApkFile(file);
				}
			}
		});
		thread.start();
		
	}
	
	/**
	 * 升级更新
	 */
	private void initUmeng() {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// The update check runs on any network, and the built-in popup is off, so only the
		// listener below shows a dialog.
		UmengUpdateAgent.setUpdateCheckConfig(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
				// 0: 有可用更新
				if (updateStatus == 0) {
					UpdateDialog.showUpdateVersionDialog(mContext, updateInfo);
				}
			}
		});
		UmengUpdateAgent.update(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The register prompt is refreshed on every resume, and registered users reload their user
		// info each time.
		if (MyApplication.getUserId() <= 0) {
			mRegistText.setText("您未注册");
			mRegistText.setVisibility(View.VISIBLE);
			mRegistText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pushView(RegistActivity.class, null);
				}
			});
		} else {
			mRegistText.setVisibility(View.GONE);
			getUserInfo();
		}
		this.aliwukongRegist();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void getAreas() {
		Map<String, String> params = new HashMap<String, String>();
		// With no selected city, the city currently detected is used instead.
		if(AppUtil.isNotEmpty(MyApplication.getSelectCity())){
			params.put("city",MyApplication.getSelectCity());
		}else{
			params.put("city",MyApplication.getNowCity());
		}
		getAreaTask = GetTask.getInterface();
		getAreaTask.getString("http://app.drivingschool.example/jiaxiao/getCountys.do", params,getAreaUiChange);
	}

	private void getUserInfo() {
		if (MyApplication.getUserId() > 0) {
			getUserInfoTask = GetTask.getInterface();
			getUserInfoTask.getString("http://app.drivingschool.example/jiaxiao/student/getUserInfo.do", null, getUserInfoUiChange);
		}
	}
	
	/**
	 * Posts itself again after 120000 ms (two minutes), so the counts keep refreshing until
	 * onDestroy removes the pending runnable. A run that is already pending is replaced, so only
	 * one refresh chain exists however often the focus changes.
	 */
	private void getCountData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("messageLastTime",MyApplication.getMessagelasttime());
		params.put("couponLastTime",MyApplication.getCouponlasttime());
		params.put("courseLastTime",MyApplication.getCourselasttime());
		getMessageCountTask=GetTask.getInterface();
		getMessageCountTask.getString("http://app.drivingschool.example/jiaxiao/student/getPersonalInfo.do", params,getPersonInfoUiChange);
		handler.removeCallbacks(getMessagecount);
		handler.postDelayed(getMessagecount, 120000);
	}
	
	@Override 
    public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()== KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms exit. Since exitTime starts at 0, the first press
			// always shows the hint and records the time.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				AppUtil.showShortMessage(mContext, "再按一次退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				thisActivity.finish();
				mApp.onTerminate();
			}
			// Back key down is consumed here in both branches, so the default back handling never
			// runs for it.
			return true;
		} else return super.dispatchKeyEvent(event);
    }
	
	@Override
	protected void onDestroy() {
		// Tasks still pending when the activity is destroyed are cancelled so that their callbacks
		// do not touch views that are gone.
		if(getAreaTask!=null){getAreaTask.cancelTask();}
		if(getBaseParamTask!=null){getBaseParamTask.cancelTask();}
		if(getClassNameTask!=null){getClassNameTask.cancelTask();}
		if(getUserInfoTask!=null){getUserInfoTask.cancelTask();}
		if(handler!=null){handler.removeCallbacks(getMessagecount);}
		if(timer!=null){timer.cancel();}
		super.onDestroy();
	}
	
	/**
	 * Runs on every focus gain and loss, and each run reloads the city label, class list, counts
	 * and areas.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		if(AppUtil.isNotEmpty(MyApplication.getSelectCity())){
			mLocationCityName.setText(MyApplication.getSelectCity());
			this.getClassParams();
		}
		if(handler!=null){this.getCountData();}
		this.getAreas();
	}
}
