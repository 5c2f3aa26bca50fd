/*
 * Shows driving schools as markers on a map; tapping a marker opens ScreeningResultActivity for
 * that school with "map" set to true. School data and the map can arrive in either order.
 * getSchoolData stores the list and draws it only if the map already exists, and onCreateView
 * draws any list stored earlier. Each marker carries its own school row, so the click handler
 * needs no lookup.
 */
package com.app.okxueche.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.okxueche.R;
import com.app.okxueche.activity.ScreeningResultActivity;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.util.AppUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教练列表地图: a marker per school; a tap lists the school's coaches.
 */
public class CoachFragment extends BaseFragment {
	private MapView mapView;
	private BaiduMap baiduMap;
	private List<Map<String, Object>> schoolList; // kept until the map exists

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coach_fragment, container, false);
		mapView = (MapView) view.findViewById(R.id.coach_map_view);
		baiduMap = mapView.getMap();
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				@SuppressWarnings("unchecked")
				Map<String, Object> school = (Map<String, Object>) marker.getExtraInfo().getSerializable("school");
				Bundle bundle = new Bundle();
				bundle.putBoolean("map", true);
				bundle.putString("fahrschuleId", AppUtil.getString(school, "fahrschuleId"));
				bundle.putString("classId", AppUtil.getString(school, "classId"));
				bundle.putString("title", AppUtil.getString(school, "schoolName"));
				baseActivity.pushView(ScreeningResultActivity.class, bundle);
				// Returning true marks the tap as handled.
				return true;
			}
		});
		if (schoolList != null) {
			showSchools();
		}
		return view;
	}

	/** 驾校位置: rows schoolName, fahrschuleId, classId, latitude, longitude. */
	public void getSchoolData(List<Map<String, Object>> list) {
		schoolList = list;
		if (baiduMap != null) {
			showSchools();
		}
	}

	private void showSchools() {
		// Clearing first keeps repeated calls from stacking duplicate markers.
		baiduMap.clear();
		for (Map<String, Object> school : schoolList) {
			Bundle extraInfo = new Bundle();
			// The row is copied into a HashMap because Bundle needs a Serializable value, and the
			// incoming Map type is not known to be one.
			extraInfo.putSerializable("school", new HashMap<String, Object>(school));
			// Missing or non-numeric coordinates read as 0.
			LatLng point = new LatLng(AppUtil.getDouble(school, "latitude"), AppUtil.getDouble(school, "longitude"));
			baiduMap.addOverlay(new MarkerOptions().position(point)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_locaton_img)).extraInfo(extraInfo));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapView must receive the fragment's lifecycle calls.
		mapView.onResume();
	}

	@Override
	public void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
