/*
 * Splash screen with no layout. Before the base onCreate runs, it replaces the location listener
 * with one whose startLocation returns false. On the first resume a worker thread waits, opens the
 * guide or the main screen, and closes this one. When destroyed, it posts a location request for
 * 300 ms later and saves the result to MyApplication.config and MyApplication.location.
 */
package com.app.okxueche.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.app.okxueche.MyApplication;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.BaiduMapManager;
import com.baidu.location.BDLocation;

/**
 * 起始页面
 */
public class LoadingActivity extends BaseActivity {
	private boolean started; // 跳转线程只启动一次
	@Override
	protected int getLayoutId() {
		// 0 means there is no layout resource.
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the listener is already in place while the base class
		// runs its onCreate.
		locationListener = new BaseActivity.LocationListener() {

			@Override
			public boolean startLocation() {
				return false;
			}
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread starts on the first resume only. It waits 300 ms, then navigates.
		if (!started) {
			started = true;
			new Thread(new MyRunnable()).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The Handler uses the calling thread's looper, so the request runs 300 ms after this
		// activity is destroyed.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				BaiduMapManager.getInstance().requestLocation(new BaiduMapManager.LocationChangedListener() {
					
					@Override
					public void onLocationChanged(BDLocation location) {
						String city = location.getCity();
						// The 市 suffix is stripped only while no city is selected. For example, on
						// first install 北京市 becomes 北京, and that value is also stored as
						// selectCity.
						if (!AppUtil.isNotEmpty(MyApplication.getSelectCity()) && AppUtil.isNotEmpty(city)) {
							city = city.replace("市", "");//北京市
						}
						SharedPreferences.Editor editor = MyApplication.config.edit();
						editor.putString("latitude", String.valueOf(location.getLatitude()));
						editor.putString("longitude", String.valueOf(location.getLongitude()));
						editor.putString("address", location.getAddrStr());
						editor.putString("district", location.getDistrict());
						editor.putString("city", city);
						if(AppUtil.isEmpty(MyApplication.getSelectCity())) { //第一次安装 设置初始城市
							editor.putString("selectCity", city);
						}
						editor.commit();
						
						MyApplication.location = location;
					}
				});
			}
		}, 300);

		super.onDestroy();
	}

	class MyRunnable implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A first launch goes to GuideActivity and later launches go to MainActivity. Either
			// way the splash is popped afterwards, from this worker thread.
			if (MyApplication.getIsFirst()) {
				pushView(GuideActivity.class,null);
			} else {
				pushView(MainActivity.class,null);
			}
			popView();
		}
	}
}
