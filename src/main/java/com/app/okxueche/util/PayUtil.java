/*
 * Runs a two-step payment. pay sends params to the server URL through GetTask and shows the
 * activity's dialog while the request is out. It then reads orderNum from a JSON reply whose
 * errorCode is 0 and passes it, with the chosen paymentMethod, to PaymentStandIn.pay. The listener
 * gets false when no order number comes back, otherwise the boolean that call returns.
 * onActivityResult routes results that arrive in an Intent to the same listener.
 */
package com.app.okxueche.util;

import android.content.Intent;

import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.task.GetTask;
import com.pay.standin.PaymentStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 支付: asks the server at url for the order, then pays it with the chosen "paymentMethod".
 */
public class PayUtil {
	private BaseActivity activity;
	private String url;
	private PayCallbackListener listener;

	public PayUtil(BaseActivity activity, String url, PayCallbackListener listener) {
		this.activity = activity;
		this.url = url;
		this.listener = listener;
	}

	public void pay(Map<String, String> params) {
		// Read before the request so the callback can use it. The key stays in params and is sent
		// to the server as well.
		final String paymentMethod = params.get("paymentMethod");
		GetTask.getInterface().getString(url, params, new GetTask.GetUiChange() {
			@Override
			public void preUiChange(String url) {
				activity.showDialog();
			}

			@Override
			public void lateUiChange(Object result) {
				activity.hideDialog();
				String orderNum = null;
				if (result != null) {
					try {
						JSONObject json = new JSONObject(result.toString());
						// A missing errorCode reads as -1, so only an explicit 0 yields an order
						// number.
						if (json.optInt("errorCode", -1) == 0) {
							orderNum = json.getJSONObject("data").optString("orderNum");
						}
					} catch (JSONException e) {
					}
				}
				if (AppUtil.isEmpty(orderNum)) { // 没有订单
					listener.callback(false);
				} else {
					listener.callback(PaymentStandIn.pay(paymentMethod, orderNum));
				}
			}
		});
	}

	/** A payment result that comes back as an activity result: extra "pay_result" = "success". */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null || !data.hasExtra("pay_result")) {
			return;
		}
		listener.callback("success".equals(data.getStringExtra("pay_result")));
	}

	public interface PayCallbackListener {
		void callback(boolean isSuccess);
	}
}
