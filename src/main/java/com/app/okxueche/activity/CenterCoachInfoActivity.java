/*
 * Shows the profile of the coach the current student has paid for. One parameterless request is
 * sent from onCreate, and its callback fills the screen from the first entry of the response's
 * coachesList. The same callback stores classId and coachesId, which the introduction rows later
 * forward to CoachIntroductionActivity. The school text opens a map screen with that coach's
 * school position, and the collection button opens the collected-coach list. The pending request
 * is cancelled in onDestroy.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CenterCoachInfoActivity extends BaseActivity implements
		OnClickListener {
	@ViewInject(R.id.center_coach_info_scroll)
	private ScrollView mScrollView;
	@ViewInject(R.id.nav_title)
	private TextView mNavTitle;

	@ViewInject(R.id.head_img)
	private CircleImageView mHeadImg;
	@ViewInject(R.id.coach_name)
	private TextView mCoachName;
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
	@ViewInject(R.id.class_price)
	private TextView mClassPrice;
	@ViewInject(R.id.class_name)
	private TextView mClassName;
	@ViewInject(R.id.coach_bottom_layout)
	private RelativeLayout mCoachBottomLayout;

	/**
	 * Kept as a field only so onDestroy can cancel the request started by getData.
	 */
	private GetTask task;

	@ViewInject(R.id.coach_js)
	private RelativeLayout mCoachJs;
	@ViewInject(R.id.coach_service)
	private RelativeLayout mCoachService;
	@ViewInject(R.id.coach_pj)
	private RelativeLayout mCoachPj;
	@ViewInject(R.id.sc_coach_btn)
	private Button mScCoachBtn;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Both ids come from the first coach in the response, so they stay null until lateUiChange has
	 * run, and an introduction tap before then forwards nulls.
	 */
	private String classId;
	private String coachesId;

	/**
	 * preUiChange shows the progress dialog before the request, and lateUiChange hides it and
	 * receives the raw response text, which it casts to String.
	 */
	private GetUiChange getUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			hideDialog();
			String dataStr = (String) result;
			JSONObject data = AppUtil.getDataJson(dataStr);
			// If the data object is empty, nothing is filled and the views keep their layout
			// state.
			if (AppUtil.jsonIsNotEmpty(data)) {
				int collectCount = AppUtil.getJsonIntegerValue(data,
						"collectCount");
				// The bottom layout is only ever made visible, never hidden, so a zero or missing
				// collectCount leaves it as the layout defines it.
				if (collectCount > 0) {
					mCoachBottomLayout.setVisibility(View.VISIBLE);
				}

				List<Map<String, Object>> coachesList = AppUtil.getJsonList(
						dataStr, "coachesList");
				// Only index 0 is read, and any further coaches in the list are ignored; an empty
				// or missing list leaves the scroll view untouched.
				if (coachesList != null && coachesList.size() > 0) {
					mScrollView.setVisibility(View.VISIBLE);
					final Map<String, Object> map = coachesList.get(0);
					// The first label is the default, and only sex == 1 switches to the second, so
					// 0, 2 or a missing value all show the first.
					String sexName = "男";
					int sex = AppUtil.getInteger(map, "sex");
					if (sex == 1) {
						sexName = "女";
					}

					classId = AppUtil.getString(map, "classId");
					coachesId = AppUtil.getString(map, "userId");
					String personalPhotoUrl = AppUtil.getString(map,
							"personalPhotoUrl");
					imageLoader.displayImage(personalPhotoUrl, mHeadImg,
							options);
					// The name is followed by two non-breaking spaces and a two-step smaller grey
					// suffix, rendered through Html.fromHtml.
					mCoachName.setText(Html.fromHtml(AppUtil.getString(map, "name")
							+ "&nbsp;&nbsp;<small><small><font color=\"#656464\">教练</font></small></small>"));
					mNavTitle.setText(AppUtil.getString(map, "name") + "教练");
					mSexText.setText(sexName);
					mAgeText.setText(AppUtil.getString(map, "age") + "岁");
					mWorkyearText.setText(AppUtil.getString(map, "workYear")
							+ "年");
					mCarModelText.setText(AppUtil.getString(map, "carModel"));
					mSchoolText.setText(AppUtil.getString(map, "schoolName"));
					// The currency sign is shrunk three levels while the price itself keeps the
					// normal size.
					mClassPrice
							.setText(Html.fromHtml("<small><small><small>￥</small></small></small>"
									+ AppUtil.getString(map, "price")));
					mClassName.setText(AppUtil.getString(map, "classType")
							+ "学费");
					// The listener captures this response's map, so a later tap uses these
					// coordinates and this address even if the view is reused.
					mSchoolText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putDouble("latitude",
									AppUtil.getDouble(map, "latitude"));
							bundle.putDouble("longitude",
									AppUtil.getDouble(map, "longitude"));
							bundle.putString("schoolName",
									AppUtil.getString(map, "schoolName"));
							bundle.putString("schoolAddress",
									AppUtil.getString(map, "address"));
							pushView(CoachMapActivity.class, bundle);
						}
					});
					mCertifNumText.setText(AppUtil.getString(map, "coachesno"));
				}
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.center_coach_info;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placeholder title; lateUiChange replaces it with the coach's name plus a suffix once
		// data arrives.
		mNavTitle.setText("我的教练");
		initView();
	}

	private void initView() {
		// Images are cached in memory and on disk and rotated according to their EXIF data.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
		initImageFetcher(AppUtil.convertDpToPx(85.0F));

		mCoachJs.setOnClickListener(this);
		mCoachService.setOnClickListener(this);
		mCoachPj.setOnClickListener(this);
		mScCoachBtn.setOnClickListener(this);

		getData();
	}

	private void getData() {
		task = GetTask.getInterface();
		task.getString("http://api.coachapp.example/jiaxiao/studentPayCoaches.do",
				null, getUiChange);
	}

	/**
	 * currentItem selects the starting page: 0 for the js row, 1 for the service row, 2 for the pj
	 * row.
	 */
	private void pushCoachIntroduction(int currentItem) {
		Bundle bundle = new Bundle();
		bundle.putString("coachesId", coachesId);
		bundle.putInt("currentItem", currentItem);
		bundle.putString("classId", classId);
		pushView(CoachIntroductionActivity.class, bundle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			pushView(PayInfoActivity.class, null);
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
		case R.id.sc_coach_btn:// 查看收藏的教练
			pushView(MyCollectionCoachListActivity.class, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the request if one was started; the null check covers a destroy that happens
		// before getData assigned the task.
		if (task != null) {
			task.cancelTask();
		}
	}
}
