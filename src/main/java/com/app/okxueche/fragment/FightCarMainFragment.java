/*
 * Drives a group-purchase screen: it loads group prices for a county, lets the user pick one price
 * item and a payment method, checks name and phone, and hands the order to PayUtil.
 * onActivityCreated restores groupType and data from the arguments, parses data into a
 * GroupPurchase and shows four placeholder items. It then picks the member-head row, the price
 * table or the payment form by groupType, and only after that requests prices. Price responses and
 * the county picker result both rebuild the items through setItems, which writes tuanType and
 * countyId; payOrder reads those with payMethodType, name and phone.
 */
package com.app.okxueche.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.activity.FightCarCountyActivity;
import com.app.okxueche.activity.FightCarQueryPeopleActivity;
import com.app.okxueche.base.BaseFragment;
import com.app.okxueche.entiy.GroupPurchase;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.task.GetTask.GetUiChange;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.util.PayUtil;
import com.app.okxueche.util.PayUtil.PayCallbackListener;
import com.app.okxueche.view.FightCarItems;
import com.app.okxueche.view.FightCarMainPayMethodItem;
import com.app.okxueche.view.FightCarPeopleHeadItem;
import com.app.okxueche.view.TableLayout;
import com.app.okxueche.view.VerDoubleButtonDialog;
import com.app.okxueche.view.VerDoubleButtonDialog.DialogChoiceBtnClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FightCarMainFragment extends BaseFragment {

	private RelativeLayout cityLayout;
	private TextView cityText;
	private LinearLayout peopleOutLayout;
	private LinearLayout otherPeopleLayout;
	private EditText nameEdit;
	private EditText phoneText;
	private LinearLayout itemsLayout;
	private LinearLayout payMethodLayout;
	private Button sendButton;
	
	/**
	 * 1-based position of the item the user last tapped, taken from that item's type text; null
	 * until a tap, so setItems falls back to the second item.
	 */
	private Integer selectType = null;
	/**
	 * Every item view setItems has added, used by the click handler to clear the selection on all
	 * items but the tapped one.
	 */
	private List<RelativeLayout> fightLists = new ArrayList<RelativeLayout>();
	private List<FightCarMainPayMethodItem> payMethodItems = new ArrayList<FightCarMainPayMethodItem>();
	/**
	 * Payment type key sent as paymentMethod; setPayMethodLayout sets it to the first entry, so it
	 * is filled once the payment form is built.
	 */
	private String payMethodType;
	/**
	 * Group type text sent as groupType by payOrder, set either by setItems' preselection or by an
	 * item tap.
	 */
	private String tuanType;
	private GroupPurchase groupPurchase;
	private ImageLoader imageLoader;
	private String countyName;
	private String cityName;
	private String data;
	private int groupType;
	private GetTask getPriceTask;
	private LinearLayout payInfoLayout;
	private TableLayout priceLayout;
	private String cityString;
	private String phone;
	private String name;
	/**
	 * County id sent with the order; null means no county is chosen, and the send button then asks
	 * for one.
	 */
	private String countyId;
	private GetTask getCityPriceTask;
	private GetTask payOrderTask;
	private PayListener payListener;
	private PayUtil payUtil;
	private GetTask createOrderTask;
	/**
	 * The system uses this constructor when it recreates the fragment, so onActivityCreated reads
	 * its values back from the arguments.
	 */
	public FightCarMainFragment(){}
	
	public FightCarMainFragment(int groupType, String data){
		this.groupType = groupType;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		// 系统重建时用空构造，参数从 arguments 取回
		Bundle args = new Bundle();
		args.putInt("groupType", groupType);
		args.putString("data", data);
		setArguments(args);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fight_car_main, container, false);
		cityLayout = (RelativeLayout) view.findViewById(R.id.city_layout);
		cityText = (TextView) view.findViewById(R.id.city_text);
		peopleOutLayout = (LinearLayout) view.findViewById(R.id.fight_car_main_other_layout);
		otherPeopleLayout = (LinearLayout) view.findViewById(R.id.fight_car_main_other_head_layout);
		nameEdit = (EditText) view.findViewById(R.id.fight_car_main_name_edit);
		phoneText = (EditText) view.findViewById(R.id.fight_car_main_phone_edit);
		itemsLayout = (LinearLayout) view.findViewById(R.id.fight_car_main_items);
		payMethodLayout = (LinearLayout) view.findViewById(R.id.fight_car_main_paymethod);
		sendButton = (Button) view.findViewById(R.id.fight_car_main_button);
		priceLayout = (TableLayout) view.findViewById(R.id.table);
		payInfoLayout = (LinearLayout) view.findViewById(R.id.pay_info_layout);
		return view;
	}
	
	
	/**
	 * Parses the raw data string into groupPurchase; it must run before setItems or
	 * setPeoplesLayout, which read itemType, members and dialogMsg from it.
	 */
	public void priseData(){
		JSONObject json = AppUtil.getDataJson(data);
		groupPurchase = GroupPurchase.constructGroupPurchase(json);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fields are re-read from the arguments so both constructors end in the same state; views
		// exist by now because onCreateView has run.
		groupType = getArguments().getInt("groupType");
		data = getArguments().getString("data");
		imageLoader = ImageLoader.getInstance();
		priseData();
		// Four empty maps act as placeholders until the price request answers: they carry no price
		// or type, so they show an icon only and can't be selected.
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		for(int i = 0; i < 4; i++ ){
			Map<String, Object> map = new HashMap<String, Object>();
			list.add(map);
		}
		setItems(list);
		// Default label for the confirm dialog, replaced by the county name from the price
		// response or from the picker.
		cityString = MyApplication.getNowDistrict();
		cityLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 0 is the one onActivityResult treats as the county picker's answer.
				baseActivity.pushForResultView(FightCarCountyActivity.class,null, 0);
			}
		});
		
		// For groupType 8 only a message from the parsed purchase is shown; its button does
		// nothing else.
		if(groupType == 8) {
			AppUtil.showCancelDialog(baseActivity.mContext, groupPurchase.dialogMsg, new OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
		if(groupType == 7){
			setPeoplesLayout();
		}else{
			peopleOutLayout.setVisibility(View.GONE);
		}
		// groupType -1 shows the read-only price table; every other value shows the order form
		// with name, phone and payment methods.
		if(groupType == -1){
			setPriceLayout();
		}else{
			setPayInfoLayout();
		}
		getPriceData();
		
	}
	
	/**
	 * Builds the order form: the phone is prefilled from the stored user phone, and the send
	 * button runs the checks below in order, stopping at the first that fails.
	 */
	private void setPayInfoLayout(){
		payInfoLayout.setVisibility(View.VISIBLE);
		priceLayout.setVisibility(View.GONE);
		phoneText.setText(MyApplication.getUserPhone());
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				name = nameEdit.getText().toString();
				phone = phoneText.getText().toString();
				// No county id means no priced item is selected (placeholders and a fresh county
				// both leave it null), so the dialog offers the county picker instead of paying.
				if(AppUtil.isEmpty(countyId)){
					AppUtil.showCancelDialog(baseActivity.mContext, "亲~请先选择学车区域！", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							baseActivity.pushForResultView(FightCarCountyActivity.class,null, 0);
						}
					});
					return;
				}
				if(AppUtil.isEmpty(name)){
					AppUtil.showShortMessage(baseActivity.mContext, "请输入您的姓名");
				}else if(AppUtil.isEmpty(phone)){
					AppUtil.showShortMessage(baseActivity.mContext, "请输入您的手机号");
				}else if(phone.length() < 11){
					AppUtil.showShortMessage(baseActivity.mContext, "请正确输入您的手机号");
				}else if(AppUtil.isNotEmpty(cityString)){
					VerDoubleButtonDialog dialog = new VerDoubleButtonDialog();
					dialog.AlertDialogView(baseActivity.mContext, "您确定选择" + cityString + "学车吗？",
							new DialogChoiceBtnClickListener() {

								@Override
								public void onPositiveBtnClickListener() {
									// Confirming goes straight to payment with the fields read
									// above.
									payOrder();
								}

								@Override
								public void onNegativeBtnClickListener() {
									baseActivity.pushForResultView(FightCarCountyActivity.class,null, 0);
								}
							});
					dialog.setPositiveBtnText("确 定");
					dialog.setNegativeBtnText("重新选择区域");
					dialog.show();
				}
			}
		});
		setPayMethodLayout();
	}
	
	/**
	 * Shows the price table instead of the form and asks for prices with a fixed city parameter;
	 * the answer is handed whole to the table by getCityPriceUiChange.
	 */
	private void setPriceLayout(){
		payInfoLayout.setVisibility(View.GONE);
		priceLayout.setVisibility(View.VISIBLE);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLp.topMargin = AppUtil.convertDpToPx(10);
		titleLp.gravity = Gravity.LEFT;
		priceLayout.setTitleLayoutParams(titleLp);
		Map<String, String> params = new HashMap<String, String>();
		params.put("city", "杭州");
		getCityPriceTask = GetTask.getInterface();
		getCityPriceTask.getString("http://app.drivecoach.example/jiaxiao/student/group/getGroupCityCountyPrice.do", params, getCityPriceUiChange);
		
	}
	
	/**
	 * Rebuilds the item row from a price list: the first pass adds an icon and an HTML price
	 * suffix to each map, the second builds one view per map, picks the preselected item and sets
	 * tuanType and countyId from it.
	 */
	private void setItems(List<Map<String, Object>> list){
		itemsLayout.removeAllViews();
		for(int i = 0; i < list.size(); i++){
			Map<String, Object> map = list.get(i);
			int img = -1;
			// Only the first four positions have icons; a fifth entry would keep -1.
			if(i == 0){
				img = R.drawable.fight_car_one_selector;
			}else if(i == 1){
				img = R.drawable.fight_car_two_selector;
			}else if(i == 2){
				img = R.drawable.fight_car_three_selector;
			}else if(i == 3){
				img = R.drawable.fight_car_four_selector;
			}
			map.put("icon", img);
			// A price of "120" becomes "120" followed by a smaller per-person suffix, rendered by
			// Html.fromHtml below; placeholders with no price are left alone.
			if(AppUtil.isNotEmpty(AppUtil.getString(map, "price"))){
				map.put("price",AppUtil.getString(map, "price") + "<small><small>元/人</small></small>");
			}
		}
		for(int i = 0; i < list.size(); i++){
			Map<String, Object> map = list.get(i);
			FightCarItems fightCarItems = new FightCarItems(baseActivity.mContext);
			fightCarItems.setItemImg(AppUtil.getInteger(map, "icon"));
			fightCarItems.setPriceText(Html.fromHtml(AppUtil.getString(map, "price")));
			fightCarItems.setType(AppUtil.getString(map, "groupType"));
			fightCarItems.setCountyId(AppUtil.getString(map, "countyId"));
			LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
			fightCarItems.setLayoutParams(lp);
			fightCarItems.setGravity(Gravity.CENTER_VERTICAL);
			if(groupType == 7){ // 如果是组团，判断选择团员加入的是几几拼
				if(groupPurchase.itemType == AppUtil.getInteger(map, "groupType")){
					fightCarItems.setSelected(true);
					tuanType = groupPurchase.itemType + "";
					countyId = AppUtil.getString(map, "countyId");
				}else{
					fightCarItems.setItemEnabled(false);
				}
			}else{
				// selectType is 1-based, so a previous tap on type 3 reselects index 2 when the
				// list is rebuilt.
				if(selectType != null){
					if(i == selectType-1){
						fightCarItems.setSelected(true);
						tuanType = AppUtil.getString(map, "groupType");
						countyId = AppUtil.getString(map, "countyId");
					}
				}else if(i == 1){
					fightCarItems.setSelected(true);
					tuanType = AppUtil.getString(map, "groupType");
					countyId = AppUtil.getString(map, "countyId");
				}
			}
			fightCarItems.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FightCarItems item = (FightCarItems) v;
					// Placeholder items have no type, so tapping them changes nothing.
					if(AppUtil.isEmpty(item.getType())){ // 没有价格的占位项不能选
						return;
					}
					for(int i = 0; i < fightLists.size(); i++){
						if(v != fightLists.get(i)){
							RelativeLayout view = fightLists.get(i);
							view.setSelected(false);
						}
					}
					item.setSelected(true);
					// The type must be numeric text, since Integer.valueOf parses it to remember
					// the choice across rebuilds.
					selectType = Integer.valueOf(item.getType());
					tuanType = item.getType();
					countyId = item.getCountyId();
				}
			});
			itemsLayout.addView(fightCarItems);
			fightLists.add(fightCarItems);
		}

	}
	
	/**
	 * Draws one head per slot, itemType slots in all: the first members fill slots in order and
	 * the rest show a generic head and name in grey. With itemType 4 and two members, two real
	 * heads and two placeholders appear.
	 */
	private void setPeoplesLayout(){
		peopleOutLayout.setVisibility(View.VISIBLE);
		otherPeopleLayout.setVisibility(View.VISIBLE);
		List<Map<String, Object>> members = groupPurchase.members;
		for(int i = 0; i < groupPurchase.itemType; i++){
			FightCarPeopleHeadItem fightCarPeopleHeadItem = new FightCarPeopleHeadItem(baseActivity.mContext);
			if(i < members.size()){
				Map<String, Object> member = members.get(i);
				String memberName = AppUtil.getString(member, "name");
				String photoUrl = AppUtil.getString(member, "headPortraitUrl");
				if(AppUtil.isNotEmpty(memberName)){
					fightCarPeopleHeadItem.setName(memberName);
					fightCarPeopleHeadItem.setNameColor(0xFF4B4848);
				}
				// memberType 1 is the only case that shows the group icon; both branches load the
				// photo the same way, falling back to a default head when the URL is empty.
				if(AppUtil.getInteger(member, "memberType") == 1){
					if(AppUtil.isNotEmpty(photoUrl)){
						imageLoader.displayImage(photoUrl, fightCarPeopleHeadItem.getHeadPhoto());
					}else{
						fightCarPeopleHeadItem.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_head_head));
					}
					
					fightCarPeopleHeadItem.showTuanIcon(View.VISIBLE);
				}else{
					if(AppUtil.isNotEmpty(photoUrl)){
						imageLoader.displayImage(photoUrl, fightCarPeopleHeadItem.getHeadPhoto());
					}else{
						fightCarPeopleHeadItem.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_head_head));
					}
					
					fightCarPeopleHeadItem.showTuanIcon(View.GONE);
				}
			}else{
				fightCarPeopleHeadItem.getHeadPhoto().setImageDrawable(MyApplication.mContext.getResources().getDrawable(R.drawable.fight_car_members_head));
				fightCarPeopleHeadItem.setName("小伙伴");
				fightCarPeopleHeadItem.setNameColor(0xFF9F9FA0);
				fightCarPeopleHeadItem.showTuanIcon(View.GONE);
			}
			// Every head after the first gets a 22dp left margin so the row is evenly spaced.
			if(i != 0){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.leftMargin = AppUtil.convertDpToPx(22);
				fightCarPeopleHeadItem.setLayoutParams(lp);
			}
			otherPeopleLayout.addView(fightCarPeopleHeadItem);
		}
	}
	
	/**
	 * Builds three fixed payment entries; each carries the type key that becomes payMethodType
	 * when tapped.
	 */
	private void setPayMethodLayout(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("icon", R.drawable.weixin_pay_icon);
		map0.put("text", "微信支付");
		map0.put("type", "weixin");
		list.add(map0);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("icon", R.drawable.alipay_first_icon);
		map1.put("text", "支付宝快捷支付");
		map1.put("type", "faster");
		list.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("icon", R.drawable.union_pay_icon);
		map2.put("text", "银联支付");
		map2.put("type", "unionpay");
		list.add(map2);
		for(int i = 0;i < list.size(); i++){
			Map<String, Object> map = list.get(i);
			FightCarMainPayMethodItem fightCarMainPayMethodItem = new FightCarMainPayMethodItem(baseActivity.mContext);
			fightCarMainPayMethodItem.setIcon(AppUtil.getInteger(map, "icon"));
			fightCarMainPayMethodItem.setText(AppUtil.getString(map, "text"));
			fightCarMainPayMethodItem.setPayMethodType(AppUtil.getString(map, "type"));
			// The last entry hides its divider line.
			if(i == list.size()-1){
				fightCarMainPayMethodItem.setShowLine(View.GONE);
			}
			// The first entry starts selected so payMethodType is set before any tap.
			if(i == 0){
				fightCarMainPayMethodItem.setSelected(true);
				payMethodType = AppUtil.getString(map, "type");
			}
			fightCarMainPayMethodItem.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FightCarMainPayMethodItem fightCarMainPayMethodItem = (FightCarMainPayMethodItem) v;
					for(int i = 0; i < payMethodItems.size(); i++){
						if(v != payMethodItems.get(i)){
							FightCarMainPayMethodItem item = payMethodItems.get(i);
							item.setSelected(false);
						}
					}
					payMethodType = fightCarMainPayMethodItem.getPayMethodType();
					fightCarMainPayMethodItem.setSelected(true);
				}
			});
			payMethodLayout.addView(fightCarMainPayMethodItem);
			payMethodItems.add(fightCarMainPayMethodItem);
		}
	}
	
	/**
	 * Falls back to the app's current city and district only when no names are set yet, so a
	 * county chosen earlier is kept.
	 */
	private void getPriceData(){
		Map<String, String> params = new HashMap<String, String>();
		if(AppUtil.isEmpty(cityName)){
			cityName = MyApplication.getNowCity();
		}
		if(AppUtil.isEmpty(countyName)){
			countyName = MyApplication.getNowDistrict();
		}
		params.put("county", countyName);
		params.put("city", cityName);
		getPriceTask = GetTask.getInterface();
		getPriceTask.getString("http://app.drivecoach.example/jiaxiao/student/group/getGroupCityCountyPrice.do", params, getPriceUiChange);
	}
	
	private GetUiChange getCityPriceUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			baseActivity.showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			baseActivity.hideDialog();
			String json = (String) result;
			priceLayout.setTableContent(json);
		}

		
	};
	
	private GetUiChange getPriceUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			baseActivity.showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			// Reads data.countyGroupPrice: a non-empty priceList replaces the items, otherwise
			// four placeholders are shown; a missing or empty response leaves the current items
			// untouched.
			baseActivity.hideDialog();
			String string = (String)result;
			if(AppUtil.isNotEmpty(string)){
				JSONObject jsonData = AppUtil.getDataJson(string);
				if(AppUtil.jsonIsNotEmpty(jsonData)){
					JSONObject json = AppUtil.getJsonObject(jsonData, "countyGroupPrice");
					if(AppUtil.jsonIsNotEmpty(json)){
						String groupCountyName = AppUtil.getJsonStringValue(json, "groupCountyName");
						List<Map<String, Object>> list = AppUtil.JsonArrayToList(AppUtil.getJsonArray(json, "priceList"));
						if(list != null && list.size() > 0){
							setItems(list);
						}else{
							List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
							for(int i = 0; i < 4; i++){
								Map<String, Object> items_map = new HashMap<String, Object>();
								items.add(items_map);
							}
							setItems(items);
						}
						// The county name from the server becomes both the label and the name used
						// in the confirm dialog.
						if(AppUtil.isNotEmpty(groupCountyName)){
							cityString = groupCountyName;
							cityText.setText(groupCountyName);
						}
					}
				}
			}
		}
	};  
	
	
	/**
	 * Stores a listener for order parameters; nothing shown here calls it.
	 */
	public void setPayListener(PayListener payListener){
		this.payListener = payListener;
	}
	
	private GetUiChange createOrderUiChange = new GetUiChange() {

		@Override
		public void preUiChange(String requestTag) {
			baseActivity.showDialog();
		}

		@Override
		public void lateUiChange(Object result) {
			baseActivity.hideDialog();
			String json = (String) result;
			// A response whose data holds a non-empty orderNum leads on to payment; anything else
			// shows a failure message.
			JSONObject data = AppUtil.getDataJson(json);
			if(data != null){
				String orderNum = AppUtil.getJsonStringValue(data, "orderNum");
				if(AppUtil.isNotEmpty(orderNum)){
					payOrder();
				}else{
					AppUtil.showShortMessage(baseActivity.mContext, "支付失败");
				}
			}else{
				AppUtil.showShortMessage(baseActivity.mContext, "支付失败");
			}
			
		}
	};
	
	
	/**
	 * Sends the order fields gathered by setItems, the item taps, the payment list and the send
	 * button; PayUtil posts them and reports back through the callback.
	 */
	private void payOrder(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("paymentMethod", payMethodType);
		params.put("countyId", countyId);
		params.put("groupType", tuanType);
		params.put("name", name);
		params.put("phoneNum", phone);
		payUtil = new PayUtil(baseActivity, "http://app.drivecoach.example/jiaxiao/student/payGroupOrder.do", new PayCallbackListener(){
			@Override
			public void callback(boolean isSuccess) {
				// On success the query screen opens with isFromPay set and this screen is popped,
				// so going back does not return to the paid form.
				if(isSuccess){
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFromPay", true);
					baseActivity.pushView(FightCarQueryPeopleActivity.class, bundle);
					baseActivity.popView();
				}else{
					AppUtil.showShortMessage(baseActivity.mContext, "支付失败");
				}
			}
		});
		payUtil.pay(params);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 0 with result 1 is the county picker: the old county id and items are cleared
		// first, so if the new county has no valid price array the placeholders stay and the send
		// button asks for a region again.
		if(requestCode == 0 && resultCode == 1){ // 区域选择
			if(data != null){
				countyName = data.getStringExtra("countyName");
				cityString = countyName;
				// 不沿用上一区域的 id 和价格：新区域没有价格表时显示占位项
				countyId = null;
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for(int i = 0; i < 4; i++){
					items.add(new HashMap<String, Object>());
				}
				setItems(items);
				String countyGroupPrice = data.getStringExtra("countyGroupPrice");
				if(countyName != null){
					// Line breaks in the picked name are removed before it is shown in the label.
					countyName = countyName.replace("\n", "");
					cityText.setText(countyName);
				}
				if(AppUtil.isNotEmpty(countyGroupPrice)){
					try {
						// A malformed price array is ignored, leaving the placeholder items in
						// place.
						JSONArray jsonArray = new JSONArray(countyGroupPrice);
						List<Map<String, Object>> items_list = AppUtil.JsonArrayToList(jsonArray);
						if(items_list != null && items_list.size() > 0){
							setItems(items_list);
						}
					} catch (Exception e) {
					}
				}
			}
		}else{ // 其他结果交给支付处理
			// Any other result goes to the pending PayUtil; before payOrder has run there is none,
			// and the result is dropped.
			if(payUtil != null){
				payUtil.onActivityResult(requestCode, resultCode, data);		
			}
		}
	}
	
	
	
	
	
	/**
	 * Callback that receives the order parameter map.
	 */
	public interface PayListener {
		public void onClick(Map<String, String> params);
	}

}
