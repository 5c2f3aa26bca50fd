/*
 * Shows one coach's class offer, identified by the classId and coachesId intent extras. onCreate
 * sends one info request with those ids and the user id, and its callback fills the profile, the
 * price, a coupon line built from two recommendation objects, and the collected state. Tapping the
 * collect area sends either a collect or a cancel request, chosen by isCollectInt, which the info
 * callback and both collect callbacks update. Users whose id is not positive are sent to
 * registration instead. The other rows open introduction pages, the coupon list or payment,
 * forwarding both ids.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CoachInfoActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.coache_info_layout)
	private RelativeLayout mCoacheInfoLayout;

	@ViewInject(R.id.head_pic)
	private CircleImageView mHeadPic;
	@ViewInject(R.id.sex_text)
	private TextView mSexText;
	@ViewInject(R.id.age_text)
	private TextView mAgeText;
	@ViewInject(R.id.workyear_text)
	private TextView mWorkyearText;
	@ViewInject(R.id.carmodel_text)
	private TextView mCarModelText;
	@ViewInject(R.id.school_text)
	private TextView mSchoolText;
	@ViewInject(R.id.certif_num_text)
	private TextView mCertifNumText;
	@ViewInject(R.id.bottom_text)
	private TextView mBottomText;
	@ViewInject(R.id.coach_coupon_text)
	private TextView mCoachCouponText;

	@ViewInject(R.id.class_price)
	private TextView mClassPrice;
	@ViewInject(R.id.class_name)
	private TextView mClassName;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	@ViewInject(R.id.confirm_btn)
	private Button mConfirmBtn;
	@ViewInject(R.id.coupon_layout)
	private RelativeLayout mCouponLayout;

	/**
	 * Holds the info request so onDestroy can cancel it.
	 */
	private GetTask getInfoTask;
	@ViewInject(R.id.coach_js)
	private RelativeLayout mCoachJs;
	@ViewInject(R.id.coach_service)
	private RelativeLayout mCoachService;
	@ViewInject(R.id.coach_pj)
	private RelativeLayout mCoachPj;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private String classId;
	private String coachesId;

	/**
	 * Handles the info response: the dialog is shown before the request and hidden on arrival, and
	 * the views are filled only when both the data object and its oneCoachesClassInfo map are
	 * non-empty.
	 */
	private GetUiChange getInfoUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String dataStr = (String) result;
			JSONObject data = AppUtil.getDataJson(dataStr);
			if (AppUtil.jsonIsNotEmpty(data)) {
				JSONObject coachInfo = AppUtil.getJsonObject(data,
						"oneCoachesClassInfo");
				final Map<String, Object> coacheInfoMap = AppUtil
						.JsonToMap(coachInfo);
				if (coacheInfoMap != null) {
					if (!coacheInfoMap.isEmpty()) {
						mNavTitle.setText(AppUtil.getString(coacheInfoMap,
								"name") + "教练");
						mSexText.setText(AppUtil.getString(coacheInfoMap,
								"sexName"));// 性别
						mAgeText.setText(AppUtil.getString(coacheInfoMap, "age")
								+ "岁");// 年龄
						mWorkyearText.setText(AppUtil.getString(coacheInfoMap,
								"workYear") + "年");// 工作时间
						mCarModelText.setText(AppUtil.getString(coacheInfoMap,
								"carModel"));// 汽车型号
						mSchoolText.setText(AppUtil.getString(coacheInfoMap,
								"schoolName"));// 驾校名称
						// The listener captures coacheInfoMap, so the map screen gets this
						// response's latitude, longitude, school name and address.
						mSchoolText.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putDouble("latitude",
										AppUtil.getDouble(coacheInfoMap,
												"latitude"));
								bundle.putDouble("longitude",
										AppUtil.getDouble(coacheInfoMap,
												"longitude"));
								bundle.putString("schoolName",
										AppUtil.getString(coacheInfoMap,
												"schoolName"));
								bundle.putString("schoolAddress",
										AppUtil.getString(coacheInfoMap,
												"address"));
								pushView(CoachMapActivity.class, bundle);
							}
						});

						mCertifNumText.setText(AppUtil.getString(coacheInfoMap,
								"coachesno"));// 驾驶证号
						// The banner highlights attentionCount in a larger orange font and names
						// the coach, all rendered from one HTML string.
						mBottomText
								.setText(Html
										.fromHtml("当前已有<big><font color=\"#ec6c1f\">"
												+ AppUtil
														.getString(
																coacheInfoMap,
																"attentionCount")
												+ "</font></big>位学员关注"
												+ AppUtil
														.getString(
																coacheInfoMap,
																"name")
												+ "教练，快去抢名额吧！"));// 几位学员收藏
						String personalPhotoUrl = AppUtil.getString(
								coacheInfoMap, "personalPhotoUrl");
						imageLoader.displayImage(personalPhotoUrl, mHeadPic,
								options);
						// A missing or empty classType leaves just the bare fee label rather than
						// a prefix of empty text.
						if (AppUtil.isNotEmpty(
								AppUtil.getString(coacheInfoMap, "classType"))) {
							mClassName.setText(AppUtil.getString(coacheInfoMap,
									"classType") + "学费"); // 课目类型
						} else {
							mClassName.setText("学费");
						}
						mClassPrice
								.setText(Html
										.fromHtml("<small><small>￥</small></small>"
												+ AppUtil.getString(
														coacheInfoMap, "price")));// 课目价格

						// Accumulates HTML for the coupon line. The coach part always prints a
						// quantity of 1 followed by price and msg, then a line break. The student
						// part prints its own count, for example count 3 and price 20 give the
						// highlighted text 3张x20元 followed by msg. A part is added only when its
						// count is above 0.
						String coachesRecommendStr = "";
						Map<String, Object> coachesRecommendMap = AppUtil
								.JsonToMap(AppUtil.getJsonObject(data,
										"coachesRecommend"));// 教练推荐码
						if (coachesRecommendMap != null) {
							if (AppUtil.getInteger(coachesRecommendMap, "count") > 0) {
								coachesRecommendStr += "<font color=\"#ec6c1f\">1张x"
										+ AppUtil.getString(
												coachesRecommendMap, "price")
										+ "元</font>"
										+ AppUtil.getString(
												coachesRecommendMap, "msg")
										+ "<br>";
							}
						}
						Map<String, Object> studentRecommendMap = AppUtil
								.JsonToMap(AppUtil.getJsonObject(data,
										"studentRecommend"));// 学员推荐码
						if (studentRecommendMap != null) {
							if (AppUtil.getInteger(studentRecommendMap, "count") > 0) {
								coachesRecommendStr += "<font color=\"#ec6c1f\">"
										+ AppUtil.getString(studentRecommendMap,
												"count")
										+ "张x"
										+ AppUtil.getString(
												studentRecommendMap, "price")
										+ "元</font>"
										+ AppUtil.getString(
												studentRecommendMap, "msg");
							}
						}

						// An empty string, meaning neither count was positive, hides the coupon
						// row entirely.
						if (coachesRecommendStr.length() > 0) {
							mCouponLayout.setVisibility(View.VISIBLE);
							mCoachCouponText.setText(Html
									.fromHtml(coachesRecommendStr));
						} else {
							mCouponLayout.setVisibility(View.GONE);
						}
						// Only a positive isCollect marks the coach as collected; 0 or a missing
						// value leaves the uncollected icon and isCollectInt at 0.
						int isCollect = AppUtil.getJsonIntegerValue(data,
								"isCollect");
						if (isCollect > 0) {
							isCollectInt = isCollect;
							mScIcon.setImageDrawable(getResources()
									.getDrawable(R.drawable.sc_icon_down));
							mScText.setText("已收藏");
						}
						// The info layout is revealed only after every field above has been set.
						mCoacheInfoLayout.setVisibility(View.VISIBLE);
					}
				}
			}

		}
	};

	/**
	 * Shared by the collect and cancel requests; each new request overwrites the reference, so
	 * onDestroy can cancel only the most recent one.
	 */
	private GetTask collectionCoacheTask;
	@ViewInject(R.id.sc_icon)
	private ImageView mScIcon;
	@ViewInject(R.id.sc_layout)
	private RelativeLayout mScLayout;
	@ViewInject(R.id.sc_text)
	private TextView mScText;
	/**
	 * 0 means not collected. It is set by the info response, becomes 1 after a successful collect
	 * and 0 after a successful cancel, and decides which request a tap on sc_layout sends.
	 */
	private int isCollectInt = 0;

	/**
	 * On errorCode 0 it switches the icon and text to the collected state and sets isCollectInt to
	 * 1; any other code shows a failure toast. An empty response, or text that fails to parse, is
	 * ignored and the state stays unchanged.
	 */
	private GetUiChange collectionCoacheUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String dataStr = (String) result;
			if (AppUtil.isNotEmpty(dataStr)) {
				try {
					JSONObject json = new JSONObject(dataStr);
					int errorCode = AppUtil.getJsonIntegerValue(json,
							"errorCode");
					if (errorCode == 0) {
						mScIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.sc_icon_down));
						mScText.setText("已收藏");
						isCollectInt = 1;
					} else {
						AppUtil.showShortMessage(mContext, "收藏失败");
					}
				} catch (Exception e) {
				}
			}
		}
	};
	/**
	 * Mirror of the collect callback: success restores the uncollected icon and text and resets
	 * isCollectInt to 0.
	 */
	private GetUiChange cancelCollectionCoacheUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String dataStr = (String) result;
			if (AppUtil.isNotEmpty(dataStr)) {
				try {
					JSONObject json = new JSONObject(dataStr);
					int errorCode = AppUtil.getJsonIntegerValue(json,
							"errorCode");
					if (errorCode == 0) {
						mScIcon.setImageDrawable(getResources().getDrawable(
								R.drawable.sc_icon_up));
						mScText.setText("收藏教练");
						isCollectInt = 0;
					} else {
						AppUtil.showShortMessage(mContext, "提交失败");
					}
				} catch (Exception e) {
				}
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.coach_info_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
		initImageFetcher(AppUtil.convertDpToPx(75.0F));
		// mIntent comes from BaseActivity; both extras may be absent, in which case getInfoTask
		// sends nothing.
		classId = mIntent.getStringExtra("classId");
		coachesId = mIntent.getStringExtra("coachesId");

		mCouponLayout.setOnClickListener(this);
		mCoachJs.setOnClickListener(this);
		mCoachService.setOnClickListener(this);
		mCoachPj.setOnClickListener(this);
		mScLayout.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);

		getInfoTask();
	}

	private void getInfoTask() {
		// Both ids must be non-empty, otherwise no request is sent and the info layout is never
		// revealed.
		if (AppUtil.isNotEmpty(classId) && AppUtil.isNotEmpty(coachesId)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("classId", classId);
			params.put("coachesId", coachesId);
			// The numeric user id is turned into a string by concatenation, and is sent even when
			// the user is not logged in.
			params.put("studentId", MyApplication.getUserId() + "");
			getInfoTask = GetTask.getInterface();
			getInfoTask.getString(
					"http://api.coachapp.example/jiaxiao/student/getOneCoachAndClassPriceInfo.do",
					params, getInfoUiChange);
		}
	}

	/**
	 * Unlike the info request, no studentId is sent; the request carries only coachesId and
	 * classId.
	 */
	private void collectionCoache() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("coachesId", coachesId);
		params.put("classId", classId);
		collectionCoacheTask = GetTask.getInterface();
		collectionCoacheTask.getString(
				"http://api.coachapp.example/jiaxiao/CollectionCoaches.do",
				params, collectionCoacheUiChange);
	}

	private void cancelCollect() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("coachesId", coachesId);
		params.put("classId", classId);
		collectionCoacheTask = GetTask.getInterface();
		collectionCoacheTask.getString(
				"http://api.coachapp.example/jiaxiao/CancelCollectCoaches.do",
				params, cancelCollectionCoacheUiChange);
	}

	private void pushCoachIntroduction(int currentItem) {
		Bundle bundle = new Bundle();
		bundle.putString("coachesId", coachesId);
		bundle.putInt("currentItem", currentItem);
		bundle.putString("classId", classId);
		// Debug log of the classId being forwarded, which is null or empty if the extra was
		// missing.
		Log.d("TAG", "classId=" + classId);
		pushView(CoachIntroductionActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			Bundle bundle = new Bundle();
			bundle.putString("coachesId", coachesId);
			bundle.putString("classId", classId);
			pushView(PayInfoActivity.class, bundle);
			break;
		case R.id.coach_js:
			pushCoachIntroduction(0);
			break;
		case R.id.coach_service:
			pushCoachIntroduction(1);
			break;
		case R.id.coach_pj:
			pushCoachIntroduction(2);
			break;
		case R.id.sc_layout:
			// 收藏此教练
			if (MyApplication.getUserId() > 0) {
				if (isCollectInt == 0) {
					collectionCoache();
				} else {
					cancelCollect();
				}
			} else {
				pushView(RegistActivity.class, null);
			}
			break;
		case R.id.coupon_layout:
			// 优惠券领取
			pushView(CouponListActivity.class, null);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Both requests are cancelled before the base class is torn down.
		if (getInfoTask != null) {
			getInfoTask.cancelTask();
		}
		if (collectionCoacheTask != null) {
			collectionCoacheTask.cancelTask();
		}
		super.onDestroy();
	}

}
