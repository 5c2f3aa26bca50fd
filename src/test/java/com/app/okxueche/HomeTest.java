/*
 * Exercises the home screen, MainActivity, and the start path through LoadingActivity under
 * Robolectric, using the shared base helpers. Most tests launch the activity, wait for a counted
 * server request, then assert on views or on values saved in MyApplication.config. Starts of other
 * screens are read one Intent at a time through nextStarted. The update response the Umeng class
 * returns is static, so it is cleared after each test, and only the update test sees a new
 * version.
 */
package com.app.okxueche;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.app.okxueche.activity.*;
import com.app.okxueche.util.AppUtil;
import com.app.okxueche.view.MyImgScroll;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class HomeTest extends AppTestBase {
	@After
	public void reset() {
		// Clears the static update response so a new version set by one test does not make later
		// home launches show the update dialog.
		UmengUpdateAgent.setUpdateResponse(null);
	}

	private static MainActivity main() {
		return launch(MainActivity.class, null);
	}

	/**
	 * Takes the next started Intent off the queue, so consecutive calls check consecutive starts,
	 * in order.
	 */
	private static void opens(Class<?> type) {
		Intent i = nextStarted();
		assertEquals(type.getName(), i.getComponent().getClassName());
	}

	private static View v(Activity a, int id) {
		return a.findViewById(id);
	}

	/** Starts LoadingActivity, waits for it to close and be destroyed, returns what it opened. */
	private static Intent load() {
		// setup takes the loading screen through create, start and resume, so its own timing runs
		// and it finishes itself.
		ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(() -> c.get().isFinishing());
		Intent next = nextStarted();
		// The next Intent is taken before the teardown, in Android's order. Destroying the loading
		// screen is what asks for the location, hence the wait on MyApplication.location
		// afterwards.
		c.pause().stop().destroy();
		waitFor(() -> MyApplication.location != null);
		return next;
	}

	@Test
	public void launchStoresLocation() {
		MyApplication.location = null;
		deviceLocation();
		assertEquals(GuideActivity.class.getName(), load().getComponent().getClassName());
		assertEquals("30.27", MyApplication.config.getString("latitude", ""));
		assertEquals("120.13", MyApplication.config.getString("longitude", ""));
		assertEquals("杭州市西湖区文三路90号", MyApplication.config.getString("address", ""));
		assertEquals("西湖区", MyApplication.getNowDistrict());
		assertEquals("杭州", MyApplication.getNowCity());
		assertEquals("杭州", MyApplication.getSelectCity());
		assertEquals("杭州市", MyApplication.location.getCity());
		assertTrue(Robolectric.buildActivity(GuideActivity.class).setup().get().isFinishing());
		assertFalse(MyApplication.getIsFirst());
		opens(MainActivity.class);
		// later starts: home directly, a chosen city kept
		MyApplication.location = null;
		config("selectCity", "北京");
		// On this start the current city reads 杭州市, the full name, where the first start gave 杭州,
		// and the chosen 北京 is not replaced by the located city.
		assertEquals(MainActivity.class.getName(), load().getComponent().getClassName());
		assertEquals("北京", MyApplication.getSelectCity());
		assertEquals("杭州市", MyApplication.getNowCity());
	}

	@Test
	public void banner() {
		MainActivity a = main();
		MyImgScroll b = (MyImgScroll) v(a, R.id.roll_viewPager);
		waitForRequests("student/getHomePageImg.do", 1);
		assertEquals(3, b.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) v(a, R.id.roll_vb)).getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, b.getCurrentItem());
		ImageView pic = (ImageView) b.findViewWithTag("http://img.example/banner1.jpg");
		waitFor(() -> pic.getDrawable() != null); // the server's picture
		pic.performClick();
		Intent i = nextStarted();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("拼团学车", i.getStringExtra("title"));
		assertEquals("http://app.example/groupon/startStudy.do", i.getStringExtra("url"));
	}

	@Test
	public void consultBar() throws Exception {
		MainActivity a = main();
		TextSwitcher s = (TextSwitcher) v(a, R.id.bottom_zx_textswitcher);
		waitForRequests("student/getHomePageImg.do", 1);
		assertEquals("学车需要多长时间？", ((TextView) s.getCurrentView()).getText().toString());
		// the next question after 2 s (held by either of the switcher's two views)
		waitFor(() -> (((TextView) s.getChildAt(0)).getText() + "|" + ((TextView) s.getChildAt(1)).getText()).contains("报名需要带什么证件？"));
		assertEquals(server.data().getJSONArray("question").toString(), MyApplication.config.getString("questions", ""));
		v(a, R.id.bottom_zx).performClick();
		Intent i = nextStarted();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://app.example/jiaxiao/consult.do?user=" + MyApplication.getImeiCode(), i.getStringExtra("url"));
		// The snapshot joins the displayed index with both texts, so any rotation after the
		// activity is gone changes it within the 2500 ms.
		destroyedStaysStill(() -> s.getDisplayedChild() + "" + ((TextView) s.getChildAt(0)).getText() + ((TextView) s.getChildAt(1)).getText(), 2500);
	}

	/**
	 * ViewPager adds page views through its adapter after layout, not at once, so this waits until
	 * page n exists.
	 */
	private static ViewGroup page(Activity a, int n) {
		ViewPager p = (ViewPager) v(a, R.id.main_class_viewpager);
		waitFor(() -> p.getChildCount() > n);
		return (ViewGroup) p.getChildAt(n);
	}

	private static String name(ViewGroup page, int n) {
		return ((TextView) page.getChildAt(n).findViewById(R.id.class_name)).getText().toString();
	}

	@Test
	public void defaultClasses() {
		MainActivity a = main();
		ViewGroup p = page(a, 0);
		assertEquals(4, p.getChildCount());
		assertEquals("60天\n速成班", name(p, 1));
		p.getChildAt(0).performClick();
		assertEquals("亲～，您还未选择城市哦，请先选择城市!", ShadowToast.getTextOfLatestToast());
		opens(SearchProvinceActivity.class);
		// a city without classes: the defaults stay
		config("selectCity", "上海");
		a = main();
		waitForRequests("student/getHomePageClassInfo.do", 1);
		p = page(a, 0);
		assertEquals("普通班", name(p, 0));
		p.getChildAt(2).performClick();
		assertEquals("您所在的城市还未开通，敬请期待！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
	}

	@Test
	public void cityClasses() throws Exception {
		JSONArray rows = server.data().getJSONArray("studentClasses");
		for (int n = 5; n <= 6; n++) {
			rows.put(new JSONObject().put("studentClassId", "" + n).put("cityId", "330100").put("classType", "班" + n));
		}
		config("selectCity", "杭州");
		MainActivity a = main();
		waitForRequests("student/getHomePageClassInfo.do", 1);
		ViewPager vp = (ViewPager) v(a, R.id.main_class_viewpager);
		assertEquals(2, vp.getAdapter().getCount());
		ViewGroup p = page(a, 0);
		assertEquals(4, p.getChildCount());
		assertEquals("双休日无忧班", name(p, 3));
		assertEquals(View.INVISIBLE, p.getChildAt(0).findViewById(R.id.vip_img).getVisibility());
		assertEquals(View.VISIBLE, p.getChildAt(1).findViewById(R.id.vip_img).getVisibility());
		assertEquals("班6", name(page(a, 1), 1));
		View left = v(a, R.id.main_arrow_left), right = v(a, R.id.main_arrow_right);
		assertEquals(View.VISIBLE, right.getVisibility());
		right.performClick();
		assertEquals(1, vp.getCurrentItem());
		assertEquals(View.GONE, right.getVisibility());
		assertEquals(View.VISIBLE, left.getVisibility());
		vp.setCurrentItem(0);
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		p.getChildAt(1).performClick();
		Intent i = nextStarted();
		assertEquals(SearchCoachActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("studentClassId"));
		right.performClick();
		a.onWindowFocusChanged(true); // back on the home screen: the pager is rebuilt on page 0
		// The rebuild fetches the classes again, so this is the second class request.
		waitForRequests("student/getHomePageClassInfo.do", 2);
		assertEquals(View.GONE, left.getVisibility());
	}

	@Test
	public void cityLabel() {
		config("selectCity", "杭州");
		MainActivity a = main();
		assertEquals("杭州", ((TextView) v(a, R.id.location_city_name)).getText().toString());
		v(a, R.id.location_layout).performClick();
		opens(SearchProvinceActivity.class);
	}

	@Test
	public void unregistered() throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a0c1d9e3b4a67");
		RuntimeEnvironment.getApplication().onCreate(); // the app starts on a device with this id
		MainActivity a = main();
		TextView t = (TextView) v(a, R.id.regist_text);
		assertEquals(View.VISIBLE, t.getVisibility());
		assertEquals("您未注册", t.getText().toString());
		waitForRequests("updateStudentActive.do", 1);
		assertEquals(1, server.data().getInt("activeCount"));
		assertEquals("5f2a0c1d9e3b4a67", JPushInterface.getAlias());
		t.performClick();
		opens(RegistActivity.class);
	}

	@Test
	public void registered() {
		config("userId", 1);
		config("user_2", "okxc_u1");
		MainActivity a = main();
		assertEquals(View.GONE, v(a, R.id.regist_text).getVisibility());
		assertEquals("okxc_u1", JPushInterface.getAlias());
		waitForRequests("student/getUserInfo.do", 1);
		assertEquals("13800000001", MyApplication.getUserPhone());
		assertEquals(2, MyApplication.getRecommentCount());
		assertEquals(0, server.count("updateStudentActive.do"));
	}

	@Test
	public void redPoint() {
		config("userId", 1);
		MainActivity a = main();
		waitForRequests("student/getPersonalInfo.do", 1);
		View red = v(a, R.id.message_red_point);
		assertEquals(View.VISIBLE, red.getVisibility());
		a.onWindowFocusChanged(false); // each focus change asks at once, one refresh stays pending
		a.onWindowFocusChanged(true);
		waitForRequests("student/getPersonalInfo.do", 3);
		for (String k : new String[] {"messageLastTime", "couponLastTime", "courseLastTime"}) {
			config(k, "2030-01-01 00:00:00");
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		waitForRequests("student/getPersonalInfo.do", 4);
		assertEquals(View.GONE, red.getVisibility());
		runFor(500);
		assertEquals(4, server.count("student/getPersonalInfo.do"));
	}

	@Test
	public void areas() throws Exception {
		config("city", "杭州");
		main();
		waitForRequests("getCountys.do", 1);
		JSONArray areas = new JSONArray(MyApplication.config.getString("areajson", "[]"));
		assertEquals(3, areas.length());
		assertEquals("西湖区", areas.getJSONObject(0).getString("countyName"));
	}

	@Test
	public void tiles() {
		MainActivity a = main();
		v(a, R.id.nearby_xlc).performClick();
		opens(NearByTrainingFieldActivity.class);
		v(a, R.id.main_tj_layout).performClick();
		// The recommend tile reads recommendCount at tap time: with no count it opens the intro
		// screen, and at 2 it opens the recommend screen.
		opens(RecommendStudentMainActivity.class);
		config("recommendCount", 2);
		v(a, R.id.main_tj_layout).performClick();
		opens(RecommendStudentActivity.class);
		v(a, R.id.main_ttl_layout).performClick();
		opens(QuestionMainActivity.class);
		v(a, R.id.personal_center_btn).performClick();
		opens(PersonalCenterActivity.class);
	}

	@Test
	public void back() {
		MainActivity a = main();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	@Test
	public void update() throws Exception {
		File apk = new File(AppUtil.existSDCard() ? Environment.getExternalStorageDirectory() : MyApplication.mContext.getFilesDir(), "okxueche.apk");
		apk.getParentFile().mkdirs();
		assertTrue(apk.createNewFile());
		main();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(() -> !apk.exists());
		UpdateResponse r = new UpdateResponse();
		r.version = "2.0";
		UmengUpdateAgent.setUpdateResponse(r);
		config("selectCity", "上海");
		main();
		waitForRequests("student/getHomePageClassInfo.do", 1); // no classes: the defaults again, no second dialog
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("发现新版本2.0", shadowOf(d).getTitle().toString());
	}
}
