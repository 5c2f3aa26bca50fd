/*
 * Binds coach rows from data maps, reusing recycled rows through a ViewHolder stored as the view's
 * tag. Each bind fills the name, teaching years and price, a recommended badge and background, an
 * optional distance from MyApplication.location, a rating and follower line, an optional star icon
 * and the head photo. Images load asynchronously through the shared ImageLoader instance. Because
 * rows are reused, each optional element is explicitly shown or hidden on every bind.
 */
package com.app.okxueche.adapter;

import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.MyBaseAdapter;
import com.app.okxueche.imageutil.ImageFetcher;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

public class SearchCoachListAdapter extends MyBaseAdapter<Map<String, Object>> {

	/**
	 * Options for the head photo: cache in memory and on disk, show white_radius_bg while loading,
	 * and honor EXIF orientation. The star icon is loaded without them.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageFetcher mImageFetcher;
	
	public SearchCoachListAdapter(ImageFetcher mImageFetcher) {
		super();
		this.mImageFetcher = mImageFetcher;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.white_radius_bg).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means a new row, so its views are looked up once and cached in the
		// tag. Recycled rows get them back with getTag, which relies on the tag always being a
		// ViewHolder.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.coach_list_item, null);
			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.coach_list_item_layout);
			viewHolder.headPhoto = (CircleImageView) convertView.findViewById(R.id.coach_head_photo);
			viewHolder.name = (TextView) convertView.findViewById(R.id.coach_name);
			viewHolder.workYear = (TextView) convertView.findViewById(R.id.coach_age);
			viewHolder.gz = (TextView) convertView.findViewById(R.id.coach_gz);
			viewHolder.price = (TextView) convertView.findViewById(R.id.coach_price);
			viewHolder.distance = (TextView) convertView.findViewById(R.id.coach_distance);
			viewHolder.recommendText = (RelativeLayout) convertView.findViewById(R.id.recommend_coaches_layout);
			viewHolder.excellentCoachIcon = (ImageView) convertView.findViewById(R.id.excellent_coach);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> map = dataList.get(position);
		
		viewHolder.name.setText(AppUtil.getString(map, "name"));
		viewHolder.workYear.setText("教龄:"+AppUtil.getString(map, "workYear")+"年");
		viewHolder.price.setText(Html.fromHtml("<small><small><small>￥</small></small></small>"+AppUtil.getString(map, "price")));
		
		// Recommended coaches (flag equal to 1) get the badge and coach_bg_selector. Every other
		// row is reset to the white selector so a recycled row does not keep the badge.
		if(AppUtil.getInteger(map, "recommendCoaches") == 1){
			viewHolder.recommendText.setVisibility(View.VISIBLE);
			viewHolder.layout.setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.coach_bg_selector));
		}else{
			viewHolder.recommendText.setVisibility(View.GONE);
			viewHolder.layout.setBackgroundDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.white_bg_selector));
		}
		
		// Distance appears only when at least one coordinate is above zero and a current location
		// is known, so a coach whose two coordinates are both zero or below gets no distance line.
		// The AppUtil.gps2m result is shown with a km suffix.
		if((AppUtil.getDouble(map, "latitude") > 0.0 || AppUtil.getDouble(map, "longitude") > 0.0) && MyApplication.location != null){
			viewHolder.distance.setText("距离:"+AppUtil.gps2m(AppUtil.getDouble(map, "latitude"), AppUtil.getDouble(map, "longitude"),MyApplication.location.getLatitude(), MyApplication.location.getLongitude())+"km");
			viewHolder.distance.setVisibility(View.VISIBLE);
		}else{
			viewHolder.distance.setVisibility(View.GONE);
		}
		
		// With good ratings, such as hpcount 12 and attentionCount 30, the line reads 12好评
		// followed by a smaller grey (30关注). With none, it shows only the smaller grey 30关注.
		if(AppUtil.getInteger(map, "hpcount") > 0){
			viewHolder.gz.setText(Html.fromHtml(AppUtil.getInteger(map, "hpcount")+"好评<small><font color=\"#656464\">("+AppUtil.getInteger(map, "attentionCount")+"关注)</font></small>"));
		}else{
			viewHolder.gz.setText(Html.fromHtml("<small><font color=\"#656464\">"+AppUtil.getInteger(map, "attentionCount")+"关注</font></small>"));
		}
		
		Log.d("TAG", "starIconUrl="+AppUtil.isNotEmpty(AppUtil.getString(map, "starIconUrl")));
		
		// The star icon is loaded and shown only when starIconUrl is non-empty. Otherwise it is
		// hidden, so a reused row does not show the previous coach's icon.
		if(AppUtil.isNotEmpty(AppUtil.getString(map, "starIconUrl"))){
			imageLoader.displayImage(AppUtil.getString(map, "starIconUrl"),viewHolder.excellentCoachIcon);
			viewHolder.excellentCoachIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.excellentCoachIcon.setVisibility(View.GONE);
		}
		
		if(AppUtil.isNotEmpty(AppUtil.getString(map, "personalPhotoUrl"))){
			// Every listener callback below is empty, so loading, failure and cancellation are
			// handled only by the options, including the loading placeholder.
			imageLoader.displayImage(AppUtil.getString(map, "personalPhotoUrl"), viewHolder.headPhoto, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {

				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}else{
			// 复用的行不保留上一位教练的头像
			imageLoader.cancelDisplayTask(viewHolder.headPhoto);
			viewHolder.headPhoto.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	class ViewHolder{
		RelativeLayout layout, recommendText;
		CircleImageView headPhoto;
		TextView name, workYear, gz, price, distance;
		ImageView excellentCoachIcon;
	}
}
