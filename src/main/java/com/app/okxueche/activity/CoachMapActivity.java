/*
 * Shows a driving school's position on a Baidu map. The school's coordinates, name and address
 * arrive as Intent extras. initView, called once from onCreate after super.onCreate, centres the
 * map on those coordinates at zoom 15.5 and draws a marker built from an inflated layout. Tapping
 * the location icon repeats the same zoom-and-centre steps. The MapView receives onResume and
 * onDestroy so its lifecycle follows the activity's.
 */
package com.app.okxueche.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

/**
 * 
* 类的描述:驾校地址
 */
public class CoachMapActivity extends BaseActivity {

	@ViewInject(R.id.nav_title) private TextView mNavTitle ;//导航栏标题
	@ViewInject(R.id.top_layout) private RelativeLayout mTopLayout;//顶部title
	//定位
	@ViewInject(R.id.map_view) private MapView mMapView ;//地图布局
	@ViewInject(R.id.map_location_icon) private ImageView locationIcon ;//定位图标
	@ViewInject(R.id.map_location_text) private TextView locationText ;//位置说明
	private BDLocation locInfo;
	/**
	 * Never reassigned, so the custom marker in initView is always configured with NORMAL mode.
	 */
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL ;
	private BaiduMap mBaiduMap ;
	private MyLocationData locData ;
	
	/**
	 * Starts true and is cleared right after the first openGps call, so the GPS prompt appears at
	 * most once per activity instance.
	 */
	private boolean showOpenGps = true ;//是否显示打开GPS提示框
	
	private double latitude ;//驾校纬度
	private double longitude ;//驾校经度
	private String schoolName ;//学校名称
	private String address ;//学校地址
	
	@Override
	protected int getLayoutId() {
		return R.layout.mapview;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	public void initView() {
		mNavTitle.setText("驾校地址");
		mTopLayout.setVisibility(View.VISIBLE);
		// 去掉缩放块
		mMapView.showZoomControls(false);
		// 去掉比例尺
		mMapView.showScaleControl(false);
		
		// Missing extras give 0.0 for both coordinates and null for the name and address strings.
		latitude = mIntent.getDoubleExtra("latitude", 0d);
		longitude = mIntent.getDoubleExtra("longitude", 0d);
		schoolName = mIntent.getStringExtra("schoolName");
		address = mIntent.getStringExtra("schoolAddress");
		
		mBaiduMap = mMapView.getMap();
		if (mBaiduMap != null) {
			// 设置为普通状态
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			// 关闭自定义当前位置图标
			mBaiduMap.setMyLocationEnabled(false);
			// Only the accuracy radius comes from the app-wide last fix; the latitude and
			// longitude in this location data are the school's, not the device's.
			locInfo = MyApplication.location;
			locData = new MyLocationData.Builder()
					.accuracy(locInfo.getRadius()).direction(100).latitude(latitude)
					.longitude(longitude)
					.build();
			mBaiduMap.setMyLocationData(locData);
			// 修改为自定义marker
			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.map_locaton_img);
			MyLocationConfiguration config = new MyLocationConfiguration(mCurrentMode, false, mCurrentMarker);
			mBaiduMap.setMyLocationConfigeration(config);
			
			// The zoom is applied at once and the move is then animated, so the map ends on the
			// school at zoom 15.5.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.5f));
			LatLng ll = new LatLng(latitude,longitude);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
			mBaiduMap.animateMapStatus(u);
		}
		
		//显示位置
		locationText.setText("驾校地址："+address);
		//定位图标
		locationIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same steps as the end of the map setup, so a tap recentres the map on the school
				// after the user has panned or zoomed.
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15.5f));
				LatLng ll = new LatLng(latitude,longitude);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		});
		
		//设置学校图标
		setSchoolMap();
		
		//打开GPS，精确定位
		if (showOpenGps) {
			openGps("请打开GPS精确定位，以便为您搜索到最近的练车场！");
			showOpenGps = false ;
		}
	}
	
	/**
	 * 加驾校图标
	 * */
	private void setSchoolMap() {
		
		// Inflated with no parent and measured with UNSPECIFIED specs, so the view takes its
		// natural size; it is then laid out at the origin and its drawing cache is rendered.
		View view = LayoutInflater.from(MyApplication.mContext).inflate(R.layout.school_map_bg,null);
		TextView textView = (TextView) view.findViewById(R.id.map_school_text);
		// The name goes through Html.fromHtml, so any markup in it is rendered rather than shown
		// as text.
		textView.setText(Html.fromHtml(schoolName));
		//将自定义的View转换成位图
        Bitmap bitmap = null ;
		if (view != null) {
			view.setDrawingCacheEnabled(true);
	        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	        view.buildDrawingCache();
	        if (view.getDrawingCache() != null) {
	        	// A copy is taken because the drawing cache is released when caching is disabled
	        	// below; the copy keeps the pixels for the marker.
	        	bitmap = Bitmap.createBitmap(view.getDrawingCache());
			}
	        view.setDrawingCacheEnabled(false);
		}
		
        LatLng point = new LatLng(latitude,longitude);  
        //构建BitmapDescriptor,需要一个bitmap对象做参数  
        if (bitmap != null) {
        	BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        	  //构建MarkerOption，用于在地图上添加Marker  
            OverlayOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor);  
            //在地图上添加marker覆盖物  
            mBaiduMap.addOverlay(option);  
  
		}
	}

	@Override
	protected void onDestroy() {
		// The map's own resources are released before the base class tears down the activity.
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

}
