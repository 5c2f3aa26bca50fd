/*
 * Turns the device's cached position into a BDLocation. requestLocation starts a new thread for
 * each call, runs locate there, and posts the result to the listener through a main-looper
 * Handler, so the callback may touch views. locate reads the GPS provider's last known fix and
 * falls back to the network provider. It copies latitude, longitude and accuracy, then fills city,
 * district, street, number and address line from the first Geocoder match. It never asks for a
 * fresh fix, so a device with no cached fix gets no coordinates.
 */
package com.app.okxueche.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.app.okxueche.MyApplication;
import com.baidu.location.BDLocation;

import java.io.IOException;
import java.util.List;

/**
 * 定位: the device's last known fix (GPS, then network) and its address from Geocoder.
 * Like the location SDK it always answers; without a fix the BDLocation is empty.
 */
public class BaiduMapManager {
	private static BaiduMapManager instance;

	public static BaiduMapManager getInstance() {
		if (instance == null) {
			instance = new BaiduMapManager();
		}
		return instance;
	}

	/** Locates off the UI thread and answers on the main thread. */
	public void requestLocation(final LocationChangedListener listener) {
		final Context context = MyApplication.mContext;
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = locate(context);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onLocationChanged(location);
					}
				});
			}
		}.start();
	}

	private BDLocation locate(Context context) {
		BDLocation location = new BDLocation();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix;
		try {
			// A null GPS fix falls through to the network provider's cached fix.
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) { // 没有定位权限
			fix = null;
		}
		if (fix == null) {
			// Returning here also skips the Geocoder lookup.
			return location;
		}
		location.setLatitude(fix.getLatitude());
		location.setLongitude(fix.getLongitude());
		location.setRadius(fix.getAccuracy());
		try {
			// At most one match is requested. A null or empty list leaves the address fields unset
			// while the coordinates stay filled.
			List<Address> list = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (list != null && !list.isEmpty()) {
				Address address = list.get(0);
				location.setCity(address.getLocality());
				location.setDistrict(address.getSubLocality());
				location.setStreet(address.getThoroughfare());
				location.setStreetNumber(address.getSubThoroughfare());
				location.setAddrStr(address.getAddressLine(0));
			}
		} catch (IOException e) { // 无地址服务: 只有坐标
		}
		return location;
	}

	public interface LocationChangedListener {
		void onLocationChanged(BDLocation location);
	}
}
