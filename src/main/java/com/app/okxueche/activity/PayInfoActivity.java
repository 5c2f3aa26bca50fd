/*
 * Shows the fee breakdown for a chosen coach class, lets the user toggle a 50-unit protection
 * add-on, and creates an order from the result. Each onResume calls getPayInfo, whose callback
 * fills in the tuition items, then the three add-on lines, then the coupon lines, and finally the
 * total. That order matters because payPrice is reset from the server's totalPrice first and only
 * afterwards gets the add-on amount. The coachesId and classId extras feed both requests, and
 * bagPriceCheck is shared by the add-on toggle, the total and the order request.
 */
package com.app.okxueche.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.okxueche.MyApplication;
import com.app.okxueche.R;
import com.app.okxueche.base.BaseActivity;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.task.GetTask;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.DashedLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付页面
 *
 */
public class PayInfoActivity extends BaseActivity {

    // 导航标题
    @ViewInject(R.id.nav_title)
    private TextView mNavTitle;

    /**
     * Dashed separator that is shown or hidden together with the coupon list.
     */
    @ViewInject(R.id.pay_info_line)
    private DashedLine mPayInfoLine;


    // 学费构成layout
    @ViewInject(R.id.tuition_composition_layout)
    private LinearLayout mTuitionCompositionLayout;

    /**
     * Receives the sum of all tuition item prices computed in setTuitionCompositionLayout.
     */
    @ViewInject(R.id.tuition_composition_pricecount)
    private TextView mTuitionCompositionPriceCount;

    /**
     * The whole add-on area is the tap target that toggles bagPriceCheck.
     */
    @ViewInject(R.id.bag_outside_layout)
    private RelativeLayout mBagOutSideLayout;

    @ViewInject(R.id.coupon_layout)
    private LinearLayout mCouponLayout;

    // 拿钱包的element
    @ViewInject(R.id.bag_icon)
    private ImageView mBagIcon;

    @ViewInject(R.id.bag_layout)
    private LinearLayout mBagLayout;

    // 底部layout
    @ViewInject(R.id.bottom_layout)
    private RelativeLayout mBottomLayout;

    @ViewInject(R.id.pay_price)
    private TextView mPayPrice;

    @ViewInject(R.id.confirm_btn)
    private Button mConfirmBtn;

    /**
     * Read from the launching intent in initView and sent unchanged in both requests.
     */
    private String coachesId;

    private String classId;

    private GetTask getPayInfoTask;

    private GetTask createOrderTask;

    /**
     * Sum of the "price" of every ChargeDetail entry, reset to 0 on each load so refreshes don't
     * accumulate.
     */
    private int priceCount = 0;

    /**
     * 1 means the add-on is selected and 0 means it isn't. It starts at 1, so the first total
     * already includes 50. It is sent to the server as isProtect.
     */
    private int bagPriceCheck = 1;

    /**
     * Amount shown at the bottom: the server's totalPrice, plus 50 while bagPriceCheck is 1.
     */
    private int payPrice = 0;

    /**
     * Retake fee text from the server, quoted in the second add-on line. It must be assigned
     * before setTuitionCompositionLayout builds those lines.
     */
    private String retakeprice = "";

    @Override
    protected int getLayoutId() {
        return R.layout.pay_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected view fields are used right after this call, so they must already be bound
        // when super.onCreate returns.
        super.onCreate(savedInstanceState);
        mNavTitle.setText("支付");
        initView();

    }

    private void initView(){
        coachesId = mIntent.getStringExtra("coachesId");
        classId = mIntent.getStringExtra("classId");
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a user with a positive id can create an order; anyone else is sent to
                // registration and no request is made.
                if (MyApplication.getUserId() > 0) {
                    createOrder();
                } else {
                    pushView(RegistActivity.class, null);
                }
            }
        });
    }

    /**
     * 获取支付信息
     */
    private void getPayInfo(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("coachesId", coachesId);
        params.put("classId", classId);
        getPayInfoTask = GetTask.getInterface();
        getPayInfoTask.getString("http://app.server.example/jiaxiao/student/getCoachesClassChargeDetal.do", params, getPayInfoUiChange);
    }

    /**
     * 获取支付信息刷新界面
     */
    private GetTask.GetUiChange getPayInfoUiChange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String json) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            String resultStr = (String) result;
            JSONObject dataJson = AppUtil.getDataJson(resultStr);
            if (AppUtil.jsonIsNotEmpty(dataJson)){
                // payPrice is overwritten with the server total on every load, so the +50 added
                // later in setCouponLayout is never applied twice across resumes. For example,
                // totalPrice 3000 with the add-on selected shows 3050 after every refresh.
                payPrice = AppUtil.getJsonIntegerValue(dataJson, "totalPrice");
                retakeprice =  AppUtil.getJsonStringValue(dataJson, "retakePrice");
                // A missing paySuccess counts as unpaid, which keeps the confirm bar visible.
                boolean isPay = AppUtil.getJsonBooleanValue(dataJson, "paySuccess", false);
                // 已支付隐藏掉下面的layouyt
                if (isPay){
                    mBottomLayout.setVisibility(View.GONE);
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
                List<Map<String, Object>> list = AppUtil.JsonArrayToList(AppUtil.getJsonArray(dataJson, "ChargeDetail"));
                setTuitionCompositionLayout(list);
                Map<String, Object> coachesRecommendMap = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "coachesRecommend"));
                Map<String, Object> studentRecommendMap = AppUtil.JsonToMap(AppUtil.getJsonObject(dataJson, "studentRecommend"));
                List<Map<String, Object>> couponList = new ArrayList<Map<String, Object>>();
                // Each recommendation with a positive count yields one coupon line, so the list
                // has zero, one or two entries. For example, count 2 and price "100" give
                // "已使用2张x100元" followed by msg.
                if (AppUtil.getInteger(coachesRecommendMap, "count") > 0){
                    int couponCount = AppUtil.getInteger(coachesRecommendMap, "count");
                    String price = AppUtil.getString(coachesRecommendMap, "price");
                    String msg = AppUtil.getString(coachesRecommendMap, "msg");
                    Map<String, Object> coachesCouponMap = new HashMap<String, Object>();
                    coachesCouponMap.put("text", "已使用<font color=\"#ec6c1f\">" + couponCount + "张x" + price + "元" + "</font>" + msg);
                    couponList.add(coachesCouponMap);
                }
                if (AppUtil.getInteger(studentRecommendMap, "count") > 0){
                    int couponCount = AppUtil.getInteger(studentRecommendMap, "count");
                    String price = AppUtil.getString(studentRecommendMap, "price");
                    String msg = AppUtil.getString(studentRecommendMap, "msg");
                    Map<String, Object> studentCouponMap = new HashMap<String, Object>();
                    studentCouponMap.put("text", "已使用<font color=\"#ec6c1f\">" + couponCount + "张x" + price + "元" + "</font>" + msg);
                    couponList.add(studentCouponMap);
                }
                setCouponLayout(couponList);
            }
        }
    };

    /**
     * 设置学费构成
     */
    private void setTuitionCompositionLayout(List<Map<String,Object>> list){
        // Clears rows from an earlier load so that a resume does not duplicate them.
        mTuitionCompositionLayout.removeAllViews();
        priceCount = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                int price = AppUtil.getInteger(map, "price");
                priceCount += price;
                View view = inflater.inflate(R.layout.tuition_composition_item, null);
                TextView priceTitle = (TextView)view.findViewById(R.id.tuition_compoistion_item_title);
                TextView priceText = (TextView)view.findViewById(R.id.tuition_compoistion_item_price);
                // Shows the item title followed by its content in parentheses, in a grey font.
                priceTitle.setText(Html.fromHtml(AppUtil.getString(map, "title") + "<font color=\"#717071\">" + "(" + AppUtil.getString(map, "content") + ")" + "</font>"));
                priceText.setText(Html.fromHtml("<small><small>￥</small></small>" + price));
                mTuitionCompositionLayout.addView(view);
            }
            // If the list is null, this label keeps its old text, but priceCount is still 0 in the
            // add-on text below.
            mTuitionCompositionPriceCount.setText(Html.fromHtml("<small><small><font color=\"#4b4848\">共计</font>"
                    +"&nbsp;&nbsp;<small>￥</small></small></small>"+priceCount));
        }
        // Builds three fixed add-on lines: the first quotes priceCount and the second quotes
        // retakeprice.
        List<Map<String,Object>> bagList = new ArrayList<Map<String,Object>>();
        Map<String,Object> bagMap = new HashMap<String, Object>();
        bagMap.put("text","因未通过考试需重新缴纳学费，" + "<font color=\"#ec6c1f\">" + priceCount +"</font>" + "元学费由“OK学车”承担。");
        bagList.add(bagMap);
        Map<String,Object> bagMap1 = new HashMap<String, Object>();
        bagMap1.put("text","补考报名费(" + retakeprice +"xN次)由“OK学车”承担。");
        bagList.add(bagMap1);
        Map<String,Object> bagMap2 = new HashMap<String, Object>();
        bagMap2.put("text","因补考重练、场地使用等费用根据需求由教练收取。");
        bagList.add(bagMap2);
        setBagLayout(bagList);
    }

    /**
     * 设置我拿钱包
     */
    private void setBagLayout(List<Map<String,Object>> list){
        mBagLayout.removeAllViews();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                View view = inflater.inflate(R.layout.bag_item, null);
                TextView text = (TextView)view.findViewById(R.id.bag_item);
                text.setText(Html.fromHtml(AppUtil.getString(map, "text")));
                mBagLayout.addView(view);
            }
        }
        // setOnClickListener replaces the previous listener, so repeated loads do not stack
        // toggles. Each tap flips the icon and adjusts the total by 50: 3050 becomes 3000 with
        // bagPriceCheck 0, and a second tap returns it to 3050.
        mBagOutSideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "bagpriceCheck=" + bagPriceCheck);
                if (bagPriceCheck == 0){
                    mBagIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_checked));
                    bagPriceCheck = 1;
                    payPrice = payPrice + 50;
                } else {
                    bagPriceCheck = 0;
                    mBagIcon.setImageDrawable(getResources().getDrawable(R.drawable.red_check));
                    payPrice = payPrice - 50;
                }
                setPayPriceCount(payPrice);
            }
        });
    }

    /**
     * 设置COUPON
     */
    private void setCouponLayout(List<Map<String,Object>> list){
        mCouponLayout.removeAllViews();
        // With no coupons, both the coupon area and its dashed line are hidden.
        if (list != null && list.size() > 0) {
            mCouponLayout.setVisibility(View.VISIBLE);
            mPayInfoLine.setVisibility(View.VISIBLE);
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                View view = inflater.inflate(R.layout.coupon_text, null);
                TextView text = (TextView)view.findViewById(R.id.coupon_text);
                text.setText(Html.fromHtml(AppUtil.getString(map, "text")));
                mCouponLayout.addView(view);
            }
        } else {
            mCouponLayout.setVisibility(View.GONE);
            mPayInfoLine.setVisibility(View.GONE);
        }
        // This is where the add-on fee first enters the total. It relies on payPrice having just
        // been reset from totalPrice in lateUiChange.
        if (bagPriceCheck == 1){
            payPrice = payPrice + 50;
        }
        setPayPriceCount(payPrice);
    }

    /**
     * 设置支付总额
     */
    private void setPayPriceCount(int payPrice){
        // Renders the label in small grey text and the amount at normal size.
        mPayPrice.setText(Html.fromHtml("<small><small><small><font color=\"#4b4848\">" + "学费总额" + "</font>" +
                "</small>&nbsp;&nbsp;<small>￥</small></small></small>" + payPrice));
    }

    /**
     * 创建订单
     */
    private void createOrder(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("coachesId", coachesId);
        params.put("classId", classId);
        // Sends the current toggle as "1" or "0".
        params.put("isProtect", "" + bagPriceCheck);
        createOrderTask = GetTask.getInterface();
        createOrderTask.getString("http://app.server.example/jiaxiao/student/createStudentOrder.do", params, createOrderUichange);
    }

    private GetTask.GetUiChange createOrderUichange = new GetTask.GetUiChange() {
        @Override
        public void preUiChange(String json) {
            showDialog();
        }

        @Override
        public void lateUiChange(Object result) {
            hideDialog();
            String resultStr = (String)result;
            // On an empty response only the dialog is dismissed, and the user stays on this page.
            if (AppUtil.isNotEmpty(resultStr)){
                JSONObject dataJson = AppUtil.getDataJson(resultStr);
                if (AppUtil.jsonIsNotEmpty(dataJson)){
                    Bundle bundle = new Bundle();
                    // The new order number is passed to whichever screen comes next. A student
                    // (isStudent 1) goes to photo upload, and anyone else goes to choosing a
                    // payment method.
                    bundle.putString("orderNum", AppUtil.getJsonStringValue(dataJson, "orderNum"));
                    // 判断是否为学员
                    if (AppUtil.getJsonIntegerValue(dataJson, "isStudent") == 1){
                        pushView(UploadPhotoActivity.class, bundle);
                    } else {
                        pushView(PayMethodActivity.class, bundle);
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from registration or payment shows the current
        // paid state and hides the confirm bar once paid.
        getPayInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still running before teardown, so its callback does not touch the
        // views of a finished activity.
        if (createOrderTask != null)
            createOrderTask.cancelTask();
        if (getPayInfoTask != null)
            getPayInfoTask.cancelTask();
        super.onDestroy();
    }
}
