/*
 * Draws the user's group-buy in code: a title with the group size, then a horizontal row with one
 * head item per slot. The JSON given to the constructor travels in the arguments; it is reduced to
 * its "data" object and parsed into a GroupPurchase when the view is built. Slots are filled from
 * members in order, and any leftover slots show a placeholder head named 小伙伴. For example,
 * itemType 3 with one member gives that member's item followed by two placeholders.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.okxueche.R;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.entiy.GroupPurchase;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.FightCarPeopleHeadItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 我的拼团：显示已有拼团的成员
 */
@SuppressLint("ValidFragment")
public class FightCarQueryPeopleFragment extends BaseFragment {

	public FightCarQueryPeopleFragment() {}

	public FightCarQueryPeopleFragment(int groupType, String json) {
		// 系统重建时用空构造，json 从 arguments 取回
		Bundle args = new Bundle();
		args.putString("json", json);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		GroupPurchase groupPurchase = GroupPurchase.constructGroupPurchase(AppUtil.getDataJson(getArguments().getString("json")));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(0, AppUtil.convertDpToPx(20), 0, 0);
		TextView title = new TextView(context);
		title.setText("您的" + groupPurchase.itemType + "人拼团");
		title.setTextSize(16);
		title.setTextColor(0xFF4B4848);
		layout.addView(title);
		LinearLayout peoples = new LinearLayout(context);
		peoples.setPadding(0, AppUtil.convertDpToPx(20), 0, 0);
		layout.addView(peoples);
		List<Map<String, Object>> members = groupPurchase.members;
		// itemType sets the number of slots: members past that count are not drawn, and an
		// itemType of 0 draws an empty row.
		for (int i = 0; i < groupPurchase.itemType; i++) {
			FightCarPeopleHeadItem item = new FightCarPeopleHeadItem(context);
			if (i < members.size()) {
				Map<String, Object> member = members.get(i);
				item.setName(AppUtil.getString(member, "name"));
				item.setNameColor(0xFF4B4848);
				String photoUrl = AppUtil.getString(member, "headPortraitUrl");
				// An empty URL uses the bundled head image instead of going through ImageLoader.
				if (AppUtil.isNotEmpty(photoUrl)) {
					ImageLoader.getInstance().displayImage(photoUrl, item.getHeadPhoto());
				} else {
					item.getHeadPhoto().setImageResource(R.drawable.fight_car_head_head);
				}
				// The leader badge shows only for memberType 1; getInteger truncates, so "1.0"
				// also counts as 1.
				item.showTuanIcon(AppUtil.getInteger(member, "memberType") == 1 ? View.VISIBLE : View.GONE);
			} else {
				item.getHeadPhoto().setImageResource(R.drawable.fight_car_members_head);
				item.setName("小伙伴");
				item.setNameColor(0xFF9F9FA0);
				item.showTuanIcon(View.GONE);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every item after the first gets a 22dp gap on its left.
			if (i != 0) {
				lp.leftMargin = AppUtil.convertDpToPx(22);
			}
			peoples.addView(item, lp);
		}
		return layout;
	}
}
