/*
 * Drives the coach detail, my-coach, school map and coupon list screens against the test server's
 * coach, user and coupon data. Each test sets userId in config, launches a screen and waits for
 * the server to have answered its request before reading TextViews, drawables and started intents.
 * Some tests edit the live server data through user() after launching, so the screen's next
 * request gets a changed answer, such as a collect or a coupon use that fails.
 * MyApplication.location is static and is reset after every test because schoolMap sets it.
 */
package com.app.okxueche;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.app.okxueche.activity.*;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;

import org.json.*;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class CoachInfoTest extends AppTestBase {
	/**
	 * Path of the coach detail request whose answers info() counts.
	 */
	static final String INFO = "student/getOneCoachAndClassPriceInfo.do";

	/**
	 * Clears the static location schoolMap sets, so later tests start without one.
	 */
	@After
	public void clear() {
		MyApplication.location = null;
	}

	/**
	 * Joins the texts of the given views with single spaces; substring(1) drops the leading space,
	 * so at least one id is needed.
	 */
	static String t(Activity a, int... ids) {
		String s = "";
		for (int id : ids) s += " " + ((TextView) a.findViewById(id)).getText();
		return s.substring(1);
	}

	/**
	 * Gives the drawable resource the collect icon was built from, for comparison with R.drawable
	 * ids.
	 */
	static int icon(Activity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.sc_icon)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Waits for one more INFO answer than already counted, so a second launch in a test waits for
	 * its own request; with one answer counted it waits for two.
	 */
	CoachInfoActivity info(int user, String coach) {
		config("userId", user);
		Bundle b = new Bundle();
		b.putString("classId", "11");
		b.putString("coachesId", coach);
		int n = server.count(INFO) + 1;
		CoachInfoActivity a = launch(CoachInfoActivity.class, b);
		waitForRequests(INFO, n);
		return a;
	}

	/**
	 * Clicks the view, then takes the next started intent from Robolectric's queue and checks its
	 * target class; each call consumes one intent.
	 */
	static Intent click(Activity a, int id, Class<?> type) {
		a.findViewById(id).performClick();
		Intent i = nextStarted();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * The three rows open the introduction screen on tabs 0, 1 and 2 in order, always for coach
	 * 101 in class 11, so this suits only screens showing that coach.
	 */
	static void rows(Activity a) {
		int[] rows = {R.id.coach_js, R.id.coach_service, R.id.coach_pj};
		for (int n = 0; n < 3; n++) {
			Intent i = click(a, rows[n], CoachIntroductionActivity.class);
			assertEquals(n + " 101 11", i.getIntExtra("currentItem", -1) + " " + i.getStringExtra("coachesId") + " " + i.getStringExtra("classId"));
		}
	}

	/**
	 * The first server user; edits to it change what the server answers from then on.
	 */
	JSONObject user() throws Exception {
		return server.data().getJSONArray("users").getJSONObject(0);
	}

	/**
	 * Waits for the first answer on the path, so each path fits one tap per test.
	 */
	void collectTap(Activity a, String path, String text) {
		a.findViewById(R.id.sc_layout).performClick();
		waitForRequests(path, 1);
		assertEquals(text, t(a, R.id.sc_text));
	}

	static AlertDialog dialog(String msg) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(msg, shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void details() {
		CoachInfoActivity a = info(1, "101");
		assertEquals("王建国教练 男 45岁 12年 桑塔纳 西湖驾校 330100101 普通班学费 ￥3200", t(a, R.id.nav_title, R.id.sex_text, R.id.age_text,
				R.id.workyear_text, R.id.carmodel_text, R.id.school_text, R.id.certif_num_text, R.id.class_name, R.id.class_price));
		assertEquals("当前已有40位学员关注王建国教练，快去抢名额吧！", t(a, R.id.bottom_text));
		assertEquals("1张x200元教练推荐优惠券\n2张x100元学员推荐优惠券", t(a, R.id.coach_coupon_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.coache_info_layout).getVisibility());
		assertEquals("收藏教练", t(a, R.id.sc_text));
	}

	@Test
	public void couponRowAndCollected() {
		// User 1 already collects coach 102 and has a single coupon line for it.
		CoachInfoActivity a = info(1, "102");
		assertEquals("2张x100元学员推荐优惠券 已收藏", t(a, R.id.coach_coupon_text, R.id.sc_text));
		assertEquals(R.drawable.sc_icon_down, icon(a));
		// With userId 0 the coupon row is hidden.
		a = info(0, "102");
		assertEquals(View.GONE, a.findViewById(R.id.coupon_layout).getVisibility());
		// Without coachesId no INFO request follows: the count is already 2 from the two info()
		// calls, so the wait passes at once and the count must stay at 2.
		Bundle b = new Bundle();
		b.putString("classId", "11");
		launch(CoachInfoActivity.class, b);
		waitForRequests(INFO, 2);
		assertEquals(2, server.count(INFO));
	}

	@Test
	public void collect() throws Exception {
		// With userId 0 the collect tap opens registration instead.
		click(info(0, "101"), R.id.sc_layout, RegistActivity.class);
		CoachInfoActivity a = info(1, "101");
		// Collecting takes the server user's collections from 2 to 3, and cancelling brings them
		// back to 2.
		collectTap(a, "CollectionCoaches.do", "已收藏");
		assertEquals(R.drawable.sc_icon_down, icon(a));
		assertEquals(3, user().getJSONArray("collections").length());
		collectTap(a, "CancelCollectCoaches.do", "收藏教练");
		assertEquals(R.drawable.sc_icon_up, icon(a));
		assertEquals(2, user().getJSONArray("collections").length());
	}

	@Test
	public void collectFails() throws Exception {
		CoachInfoActivity a = info(1, "101");
		// The server already holds this collection when the tap arrives, so collecting fails and
		// the label stays as it was.
		user().getJSONArray("collections").put(new JSONObject().put("coachesId", "101").put("classId", "11"));
		collectTap(a, "CollectionCoaches.do", "收藏教练");
		assertEquals("收藏失败", ShadowToast.getTextOfLatestToast());
		a = info(1, "102");
		// After the first stored collection is removed, cancelling fails and the label stays at
		// 已收藏.
		user().getJSONArray("collections").remove(0);
		collectTap(a, "CancelCollectCoaches.do", "已收藏");
		assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensScreens() {
		CoachInfoActivity a = info(0, "101");
		// The school link passes the school's coordinates, name and full address to the map
		// screen.
		Intent i = click(a, R.id.school_text, CoachMapActivity.class);
		assertEquals("30.2741 120.1305 西湖驾校 杭州市西湖区文三路100号", i.getDoubleExtra("latitude", 0) + " " + i.getDoubleExtra("longitude", 0)
				+ " " + i.getStringExtra("schoolName") + " " + i.getStringExtra("schoolAddress"));
		rows(a);
		// Confirm opens payment for the same coach and class.
		i = click(a, R.id.confirm_btn, PayInfoActivity.class);
		assertEquals("101 11", i.getStringExtra("coachesId") + " " + i.getStringExtra("classId"));
		click(a, R.id.coupon_layout, CouponListActivity.class);
	}

	@Test
	public void myCoach() {
		config("userId", 1);
		Activity a = launch(CenterCoachInfoActivity.class, null);
		// The my-coach screen gets no extras; its coach comes from the studentPayCoaches.do
		// answer.
		waitForRequests("studentPayCoaches.do", 1);
		assertEquals("王建国\u00a0\u00a0教练 王建国教练 男 45岁 普通班学费 ￥3200",
				t(a, R.id.coach_name, R.id.nav_title, R.id.sex_text, R.id.age_text, R.id.class_name, R.id.class_price));
		assertEquals(View.VISIBLE, a.findViewById(R.id.coach_bottom_layout).getVisibility());
		rows(a);
		assertEquals("西湖驾校", click(a, R.id.school_text, CoachMapActivity.class).getStringExtra("schoolName"));
		click(a, R.id.sc_coach_btn, MyCollectionCoachListActivity.class);
	}

	@Test
	public void myCoachFemaleNoCollections() throws Exception {
		// Pointing the paid entry at coach 102 and emptying collections before launch gives a
		// female coach and a hidden bottom bar.
		user().getJSONArray("paid").getJSONObject(0).put("coachesId", "102");
		user().put("collections", new JSONArray());
		config("userId", 1);
		Activity a = launch(CenterCoachInfoActivity.class, null);
		waitForRequests("studentPayCoaches.do", 1);
		assertEquals("李丽教练 女", t(a, R.id.nav_title, R.id.sex_text));
		assertEquals(View.GONE, a.findViewById(R.id.coach_bottom_layout).getVisibility());
	}

	@Test
	public void schoolMap() {
		// A non-null location with GPS disabled makes the locate button show the GPS prompt.
		MyApplication.location = new BDLocation();
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Bundle b = new Bundle();
		b.putDouble("latitude", 30.2741);
		b.putDouble("longitude", 120.1305);
		b.putString("schoolName", "西湖驾校");
		b.putString("schoolAddress", "文三路100号");
		Activity a = launch(CoachMapActivity.class, b);
		BaiduMap map = ((MapView) a.findViewById(R.id.map_view)).getMap();
		assertEquals("30.2741 120.1305 15.5", map.getMapCenter().latitude + " " + map.getMapCenter().longitude + " " + map.getZoom());
		Marker m = map.getMarkers().get(0);
		assertEquals(1, map.getMarkers().size());
		assertEquals("30.2741", m.getPosition().latitude + "");
		assertNotNull(m.getIcon().getBitmap());
		assertEquals("驾校地址：文三路100号", t(a, R.id.map_location_text));
		// After the map is moved and zoomed away, tapping the locate icon brings it back to the
		// school at zoom 15.5.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(1, 2)));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(10f));
		a.findViewById(R.id.map_location_icon).performClick();
		assertEquals("30.2741 15.5", map.getMapCenter().latitude + " " + map.getZoom());
		dialog("请打开GPS精确定位，以便为您搜索到最近的练车场！");
		// The GPS prompt is the only dialog shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	ListView coupons() {
		config("userId", 1);
		Activity a = launch(CouponListActivity.class, null);
		waitForRequests("student/getCouponList.do", 1);
		return (ListView) a.findViewById(R.id.listview);
	}

	/**
	 * Appends text and | per view, with - for any view not visible, so hidden parts of a row show
	 * in the string.
	 */
	static String row(ListView l, int n, int... ids) {
		View v = l.getAdapter().getView(n, null, l);
		String s = "";
		for (int id : ids) {
			TextView t = (TextView) v.findViewById(id);
			s += (t.getVisibility() == View.VISIBLE ? t.getText() : "-") + "|";
		}
		return s;
	}

	/**
	 * Clicks the use button on a freshly built first row, confirms the result dialog, then checks
	 * whether the screen is finishing.
	 */
	void use(ListView l, String msg, boolean closes) {
		l.getAdapter().getView(0, null, l).findViewById(R.id.coupon_right_btn).performClick();
		waitForRequests("student/userZeroCoupon.do", 1);
		dialog(msg).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler run before the finishing check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(closes, ((Activity) l.getContext()).isFinishing());
	}

	@Test
	public void couponList() {
		ListView l = coupons();
		// Rows 0 and 1 use the other-coupon fields, row 2 the plain left text and row 3 the
		// recommend-reward fields.
		assertEquals(4, l.getAdapter().getCount());
		int[] other = {R.id.coupon_left_text_other, R.id.coupon_other_left_date, R.id.coupon_right_text, R.id.coupon_right_btn};
		assertEquals("免费体检券|-|-|使用|", row(l, 0, other));
		assertEquals("报名立减券|有效期：截止 2030-06-30|￥200|使用|", row(l, 1, other));
		assertEquals("新人红包|￥100|", row(l, 2, R.id.coupon_left_text, R.id.coupon_right_text));
		assertEquals("50元 x |3|推荐好友奖励|有效期：截止 2030-06-30|￥150|", row(l, 3, R.id.coupon_left_price,
				R.id.coupon_left_people_count, R.id.coupon_left_text_other, R.id.coupon_left_date_other, R.id.coupon_right_text));
		use(l, "已成功使用免费体检券", true);
	}

	@Test
	public void couponUseFails() throws Exception {
		ListView l = coupons();
		// Marking the first coupon used on the server makes the use request fail, and the list
		// stays open.
		user().getJSONArray("coupons").getJSONObject(0).put("used", true);
		use(l, "使用失败，请稍后重试！", false);
	}
}
