// Stand-in for the Baidu map SDK's Marker: a marker added to a BaiduMap.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final Bundle extraInfo;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		extraInfo = options.extraInfo;
	}

	public LatLng getPosition() { return position; }
	public BitmapDescriptor getIcon() { return icon; }
	public Bundle getExtraInfo() { return extraInfo; }
}
