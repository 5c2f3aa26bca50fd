/*
 * Builds one coupon row per data map, choosing a layout and its styling from the map's couponType
 * (1, 2 or 3) and, when couponType is 1, from a nested type field. Each call inflates a fresh row
 * instead of reusing convertView, so nothing carries over from one row to the next. For couponType
 * 1 with type 1, the row gets a button that sends the coupon id through GetTask. The shared
 * userZeroUiChange callback then shows a progress dialog on the owning activity, parses the reply
 * and reports success or failure in a dialog.
 */
package com.app.okxueche.adapter;

import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.DateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CouponListAdapter extends MyBaseAdapter<Map<String, Object>> {

	/**
	 * Activity that hosts the progress and result dialogs and is popped after a successful use;
	 * userZeroUiChange reads it on every reply.
	 */
	private BaseActivity baseActivity;
	
	public CouponListAdapter(BaseActivity baseActivity) {
		super();
		this.baseActivity = baseActivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is only a local bag of views here; it is never set as the row's tag and is
		// dropped when the call returns.
		ViewHolder viewHolder = new ViewHolder();
		// Declared final so the click listener below can read this row's id when the button is
		// pressed.
		final Map<String, Object> map = dataList.get(position);
		int couponType = AppUtil.getInteger(map, "couponType");
		// A couponType other than 1, 2 or 3 matches no branch, so the method returns convertView
		// exactly as it was passed in, which may be null.
		if(couponType == 1){
			convertView = inflater.inflate(R.layout.coupon_other_list_item, null);
			int type = AppUtil.getInteger(map, "type");
			// If couponType is 1 but type is neither 1 nor 2, the inflated row is returned with
			// its layout defaults and no data filled in.
			if(type == 1){
				viewHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_right_layout);
				viewHolder.rightButton = (Button) convertView.findViewById(R.id.coupon_right_btn);
				viewHolder.price = (TextView) convertView.findViewById(R.id.coupon_right_text);
				viewHolder.leftText = (TextView) convertView.findViewById(R.id.coupon_left_text_other);
				viewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_other_out_layout);
				viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_other_left_date);
				
				// A type 1 row shows only the centered message, with no date and no price, plus a
				// red action button.
				viewHolder.date.setVisibility(View.GONE);
				viewHolder.leftLayout.setGravity(Gravity.CENTER);
				
				viewHolder.leftText.setText(AppUtil.getString(map, "msg"));
				
				viewHolder.leftLayout.setBackgroundResource(R.drawable.coupon_left_bg_four);
				viewHolder.rightLayout.setBackgroundResource(R.drawable.coupon_right_bg_four);
				viewHolder.price.setVisibility(View.GONE);
				viewHolder.rightButton.setBackgroundResource(R.drawable.red_coupon_btn_selector);
				
				// Each click sends a new request carrying this row's id, and the reply goes to the
				// single userZeroUiChange shared by all rows.
				viewHolder.rightButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", AppUtil.getString(map, "id"));
						GetTask getTask = GetTask.getInterface();
						getTask.getString("http://api.example/jiaxiao/student/userZeroCoupon.do", params, userZeroUiChange);
					}
				});
			}else if(type == 2){
				viewHolder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_right_layout);
				viewHolder.rightButton = (Button) convertView.findViewById(R.id.coupon_right_btn);
				viewHolder.price = (TextView) convertView.findViewById(R.id.coupon_right_text);
				viewHolder.leftText = (TextView) convertView.findViewById(R.id.coupon_left_text_other);
				viewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_other_out_layout);
				viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_other_left_date);
				
				
				viewHolder.leftLayout.setBackgroundResource(R.drawable.coupon_left_bg_three);
				viewHolder.leftLayout.setGravity(Gravity.CENTER);
				viewHolder.leftText.setText(AppUtil.getString(map, "msg"));
				viewHolder.rightLayout.setBackgroundResource(R.drawable.coupon_right_bg_three);
				// Unlike type 1, this row shows the expiry date formatted as yyyy-MM-dd and the
				// price, and its orange button gets no click listener.
				viewHolder.date.setVisibility(View.VISIBLE);
				viewHolder.price.setVisibility(View.VISIBLE);
				viewHolder.date.setText("有效期：截止 "+DateUtil.format(AppUtil.getString(map, "validityTime"), "yyyy-MM-dd"));
				// The currency sign is wrapped in two small tags so it renders smaller than the
				// amount; for example, price 30 shows a reduced ￥ followed by 30.
				viewHolder.price.setText(Html.fromHtml("<small><small>￥</small></small>"+AppUtil.getString(map, "price")));
				viewHolder.rightButton.setBackgroundResource(R.drawable.orange_coupon_btn_selector);
			}
		}else if(couponType == 2){
			convertView = inflater.inflate(R.layout.coupon_list_item, null);
			viewHolder.couponLeftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_layout);
			viewHolder.price = (TextView) convertView.findViewById(R.id.coupon_right_text);
			viewHolder.leftText = (TextView) convertView.findViewById(R.id.coupon_left_text);
			viewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_other_layout);
			viewHolder.leftText.setVisibility(View.VISIBLE);
			viewHolder.leftLayout.setVisibility(View.GONE);
			viewHolder.price.setBackgroundResource(R.drawable.coupon_right_bg);
			viewHolder.couponLeftLayout.setBackgroundResource(R.drawable.coupon_left_bg);
			viewHolder.leftText.setText(AppUtil.getString(map, "msg"));
			viewHolder.price.setText(Html.fromHtml("<small><small>￥</small></small>"+AppUtil.getString(map, "price")));
		}else if(couponType == 3){
			convertView = inflater.inflate(R.layout.coupon_list_item, null);
			viewHolder.couponLeftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_layout);
			viewHolder.price = (TextView) convertView.findViewById(R.id.coupon_right_text);
			viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_left_date_other);
			viewHolder.leftText = (TextView) convertView.findViewById(R.id.coupon_left_text);
			viewHolder.leftLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_left_other_layout);
			viewHolder.leftTextOther = (TextView) convertView.findViewById(R.id.coupon_left_text_other);
			viewHolder.leftPeopleCount = (TextView) convertView.findViewById(R.id.coupon_left_people_count);
			viewHolder.leftPriceOther = (TextView) convertView.findViewById(R.id.coupon_left_price);
			viewHolder.date = (TextView) convertView.findViewById(R.id.coupon_left_date_other);
			viewHolder.date.setVisibility(View.VISIBLE);
			// couponType 3 hides the single message and shows the alternate left block with the
			// message, unit price, head count and expiry date.
			viewHolder.leftText.setVisibility(View.GONE);
			viewHolder.leftLayout.setVisibility(View.VISIBLE);
			viewHolder.price.setBackgroundResource(R.drawable.coupon_right_bg_two);
			viewHolder.couponLeftLayout.setBackgroundResource(R.drawable.coupon_left_bg_two);
			
			viewHolder.leftTextOther.setText(AppUtil.getString(map, "msg"));
			viewHolder.leftPeopleCount.setText(AppUtil.getString(map, "count"));
			// The left side reads as unit price times count; for example, price 50 and count 3
			// show "50元 x " beside "3".
			viewHolder.leftPriceOther.setText(AppUtil.getString(map, "price")+"元 x ");
			viewHolder.date.setText("有效期：截止 "+DateUtil.format(AppUtil.getString(map, "validityTime"), "yyyy-MM-dd"));
			// The right side shows the integer product of price and count, so price 50 and count 3
			// display ￥150.
			viewHolder.price.setText(Html.fromHtml("<small><small>￥</small></small>"+(AppUtil.getInteger(map, "price") * AppUtil.getInteger(map, "count"))));
			
		}
		
		return convertView;
	}

	class ViewHolder {
		RelativeLayout couponLeftLayout;
		TextView price, leftPeopleCount, leftPriceOther, date;
		RelativeLayout leftLayout;
		TextView leftText, leftTextOther;
		Button rightButton;
		RelativeLayout rightLayout;
	}
	
	/**
	 * GetTask calls preUiChange before the request and lateUiChange with the raw reply, and each
	 * call toggles the activity's progress dialog.
	 */
	private GetTask.GetUiChange userZeroUiChange = new GetTask.GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			baseActivity.showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			baseActivity.hideDialog();
			// The reply must arrive as a String; this cast sits outside the try block below.
			final String resultStr = (String)result;
			try {
				JSONObject json = new JSONObject(resultStr);
				// An errorCode of 0 means success, and the message to show is then read from the
				// reply's data object through AppUtil.getDataJson, which works on the raw string.
				int errorCode = AppUtil.getJsonIntegerValue(json, "errorCode");
				if(errorCode == 0){
					JSONObject dataJson = AppUtil.getDataJson(resultStr);
					String msg = AppUtil.getJsonStringValue(dataJson, "msg");
					AppUtil.showCancelDialog(baseActivity, msg, new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Confirming the success dialog closes the current view through
							// popView.
							baseActivity.popView();
						}
					});
				}else{
					// Any nonzero errorCode shows a fixed retry message, and its listener adds no
					// action of its own.
					AppUtil.showCancelDialog(baseActivity, "使用失败，请稍后重试！", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}
			} catch (Exception e) {
				// 回复无法读取时同样提示失败
				AppUtil.showCancelDialog(baseActivity, "使用失败，请稍后重试！", new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		}
	};
}
