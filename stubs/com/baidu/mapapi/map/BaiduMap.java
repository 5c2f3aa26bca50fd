// Stand-in for the Baidu map SDK's BaiduMap: keeps centre, zoom, location data, markers and the marker tap listener; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private LatLng center;
	private float zoom;
	private MyLocationData myLocationData;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener onMarkerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	/**
	 * The map type is ignored here, while the Baidu SDK switches the map's layer.
	 */
	public void setMapType(int mapType) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.center != null) center = update.center;
		if (update.zoom != null) zoom = update.zoom;
	}

	/**
	 * Applies the update at once, unlike the Baidu SDK, which animates the map to it.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		markers.add(marker);
		return marker;
	}

	public void clear() {
		markers.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public LatLng getMapCenter() { return center; }
	public float getZoom() { return zoom; }
	public MyLocationData getMyLocationData() { return myLocationData; }
	public List<Marker> getMarkers() { return markers; }
	public OnMarkerClickListener getOnMarkerClickListener() { return onMarkerClickListener; }
}
