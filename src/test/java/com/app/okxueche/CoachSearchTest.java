/*
 * Tests the coach search screen and the screening result screen against the test server's classes,
 * schools and coaches. open() launches a search for a class, and load() waits for each further
 * answer to the screening request and for the loading dialog to close; tests call load() once
 * after each action that reloads. Results are read as comma-joined coach ids from list adapters,
 * as dialog messages and as intents the screens start. located() sets the static
 * MyApplication.location for distance text, and it is cleared after every test.
 */
package com.app.okxueche;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.okxueche.activity.CoachInfoActivity;
import com.app.okxueche.activity.ScreeningResultActivity;
import com.app.okxueche.activity.SearchCoachActivity;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.util.AppUtil;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class CoachSearchTest extends AppTestBase {
	private static final String SCREEN = "student/getClassCoachesInfoScreen.do";
	/**
	 * SCREEN answers this test has waited for so far; load() raises it before waiting, so each
	 * reload needs exactly one load() call or later waits go out of step.
	 */
	private int loads;

	@After
	public void noLocation() {
		MyApplication.location = null;
	}

	/**
	 * Saves 杭州 as the selected city, launches a search for the class id and waits for its first
	 * screening answer.
	 */
	private SearchCoachActivity open(String studentClassId) {
		config("selectCity", "杭州");
		Bundle b = new Bundle();
		b.putString("studentClassId", studentClassId);
		SearchCoachActivity a = launch(SearchCoachActivity.class, b);
		load();
		return a;
	}

	private void load() {
		waitForRequests(SCREEN, ++loads);
		settled();
	}

	/**
	 * Holds once the latest dialog is not a ProgressDialog or is no longer showing, and at once
	 * when there is no dialog.
	 */
	private static void settled() {
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View item(Activity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.screen_layout)).getChildAt(i);
	}

	private static String itemText(View v) {
		return ((TextView) v.findViewById(R.id.screen_item_text)).getText().toString();
	}

	/**
	 * Idles the main looper first so a pending open or close of the screening panel has taken
	 * effect; null means no panel is open.
	 */
	private static GridView grid(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) ((ViewGroup) a.findViewById(R.id.screen_framelayout)).getChildAt(0);
	}

	/**
	 * Joins each list item's coachesId with commas in adapter order; an empty list gives an empty
	 * string.
	 */
	@SuppressWarnings("unchecked")
	private static String ids(Activity a, int listId) {
		ListView l = (ListView) a.findViewById(listId);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			s.append(i > 0 ? "," : "").append(AppUtil.getString((Map<String, Object>) l.getAdapter().getItem(i), "coachesId"));
		return s.toString();
	}

	private static String msg() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Puts the app location at the same point and street as the base class's device fix.
	 */
	private static void located() {
		BDLocation l = new BDLocation();
		l.setLatitude(30.27);
		l.setLongitude(120.13);
		l.setDistrict("西湖区");
		l.setStreet("文三路");
		l.setStreetNumber("90号");
		MyApplication.location = l;
	}

	/**
	 * Extras come as key and value pairs and are compared through String.valueOf, so a boolean
	 * true matches "true".
	 */
	private static void assertStarted(Class<?> type, String... extras) {
		Intent i = nextStarted();
		assertEquals(type.getName(), i.getComponent().getClassName());
		for (int k = 0; k < extras.length; k += 2)
			assertEquals(extras[k + 1], String.valueOf(i.getExtras().get(extras[k])));
	}

	@Test
	public void loadsClassScreensAndCoaches() {
		SearchCoachActivity a = open("1");
		assertEquals("普通班(C1手动挡)", text(a, R.id.nav_title_class));
		assertEquals(View.VISIBLE, a.findViewById(R.id.nav_age_layout).getVisibility());
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 4; i++) s.append(itemText(item(a, i))).append(' ');
		assertEquals("C1标准班 区域 价格 教龄 ", s.toString());
		// Class 1 unfiltered returns the coaches in this order.
		assertEquals("104,102,105,101,103", ids(a, R.id.coach_list));
		assertEquals("搜姓名         优先最近3所驾校前4名｜价格低到高", ((EditText) a.findViewById(R.id.search_edit)).getHint().toString());
		// Class 2 hides the age selector that class 1 shows.
		assertEquals(View.GONE, open("2").findViewById(R.id.nav_age_layout).getVisibility());
	}

	@Test
	public void noCoachDialogs() throws Exception {
		// Removing class 41 from the fifth coach leaves class 4 without coaches, so its search
		// shows the under-review message.
		server.data().getJSONArray("coaches").getJSONObject(4).getJSONObject("classes").remove("41");
		open("4");
		assertEquals("该城市双休日无忧班教练正在审核中！", msg());
		SearchCoachActivity a = open("1");
		((EditText) a.findViewById(R.id.search_edit)).setText("无此人");
		// A name no coach has gives the no-match message and an empty list.
		a.findViewById(R.id.search_button).performClick();
		load();
		assertEquals("目前没有符合条件的教练", msg());
		assertEquals("", ids(a, R.id.coach_list));
	}

	@Test
	public void missingClasses() throws Exception {
		config("selectCity", "杭州");
		Bundle b = new Bundle();
		b.putString("studentClassId", "9");
		launch(SearchCoachActivity.class, b);
		// An unknown class id stops after the class comparison request and leaves no dialog
		// showing.
		waitForRequests("student/getClassComparisonInfo.do", 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		JSONArray classes = server.data().getJSONArray("studentClasses");
		// Emptying c1 of the second class entry leaves class 2 with no coaches.
		classes.getJSONObject(1).put("c1", new JSONArray());
		open("2");
		assertEquals("该城市60天速成班教练正在审核中！", msg());
		// With c2 of the first entry emptied, switching class 1 to its first gear option finds no
		// coaches.
		classes.getJSONObject(0).put("c2", new JSONArray());
		SearchCoachActivity a = open("1");
		a.findViewById(R.id.nav_title_img).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		load();
		assertEquals("目前没有符合条件的教练", msg());
		assertEquals("", ids(a, R.id.coach_list));
	}

	@Test
	public void screening() {
		SearchCoachActivity a = open("1");
		// Item 2 is the price selector, per the labels checked in loadsClassScreensAndCoaches.
		View price = item(a, 2);
		price.performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.screen_bg).getVisibility());
		// Choosing the first price option reloads, labels the selector with it, shows its marker
		// and closes the panel.
		grid(a).performItemClick(null, 0, 0);
		load();
		assertEquals("3000以下", itemText(price));
		assertEquals(View.VISIBLE, price.findViewById(R.id.screen_item_img).getVisibility());
		assertNull(grid(a));
		assertEquals("104,102", ids(a, R.id.coach_list));
		// A second tap on an active selector clears its option and reloads the full list instead
		// of reopening the panel.
		price.performClick();
		load();
		assertEquals("价格", itemText(price));
		assertEquals(View.GONE, price.findViewById(R.id.screen_item_img).getVisibility());
		assertEquals("104,102,105,101,103", ids(a, R.id.coach_list));
		item(a, 3).performClick();
		assertNotNull(grid(a));
		// Tapping the dimmed background closes the panel and deselects the item.
		a.findViewById(R.id.screen_bg).performClick();
		assertNull(grid(a));
		assertFalse(item(a, 3).isSelected());
		item(a, 3).performClick();
		assertNotNull(grid(a));
		// Any move on the scroll area also closes the panel and hides the background.
		a.findViewById(R.id.screen_scroll_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
		assertNull(grid(a));
		assertEquals(View.GONE, a.findViewById(R.id.screen_bg).getVisibility());
	}

	@Test
	public void nameSearch() {
		SearchCoachActivity a = open("1");
		EditText e = (EditText) a.findViewById(R.id.search_edit);
		e.setText("王");
		a.findViewById(R.id.search_button).performClick();
		load();
		assertEquals("101", ids(a, R.id.coach_list));
		// After a name search the hint becomes the short search prompt.
		assertEquals("搜姓名", e.getHint().toString());
		e.setText("李");
		// The keyboard's send action searches as the button does.
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
		load();
		assertEquals("102", ids(a, R.id.coach_list));
		e.setText("");
		// Empty text hides the search button, and sending it reloads the unfiltered list.
		assertEquals(View.GONE, a.findViewById(R.id.search_button).getVisibility());
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
		load();
		assertEquals("104,102,105,101,103", ids(a, R.id.coach_list));
	}

	@Test
	public void gearPopup() {
		SearchCoachActivity a = open("1");
		a.findViewById(R.id.nav_title_img).performClick();
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.popupwindow_bg).getVisibility());
		((ListView) w.getContentView()).performItemClick(null, 0, 0);
		// Picking the first gear option reloads with the C2 entry, closes the popup and its
		// background and narrows the coaches.
		load();
		assertFalse(w.isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.popupwindow_bg).getVisibility());
		assertEquals("普通班(C2自动档)", text(a, R.id.nav_title_class));
		assertEquals("C2标准班", itemText(item(a, 0)));
		assertEquals("104,103,101", ids(a, R.id.coach_list));
	}

	@Test
	public void listAndMap() {
		SearchCoachActivity a = open("1");
		ViewFlipper f = (ViewFlipper) a.findViewById(R.id.coach_viewflipper);
		// With GPS off, the first switch to the map shows the GPS prompt; the second switch leaves
		// that same dialog as the latest.
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		a.findViewById(R.id.coach_map).performClick();
		assertEquals(1, f.getDisplayedChild());
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请打开GPS精确定位，以便为您搜索到最近的练车场！", msg());
		a.findViewById(R.id.coach_list_btn).performClick();
		assertEquals(0, f.getDisplayedChild());
		a.findViewById(R.id.coach_map).performClick();
		assertSame(gps, ShadowAlertDialog.getLatestAlertDialog());
		BaiduMap m = ((MapView) a.findViewById(R.id.coach_map_view)).getMap();
		assertEquals(3, m.getMarkers().size());
		// Tapping a marker opens that school's result screen in map mode for the current class.
		m.getOnMarkerClickListener().onMarkerClick(m.getMarkers().get(1));
		assertStarted(ScreeningResultActivity.class, "map", "true", "fahrschuleId", "1", "classId", "11", "title", "西湖驾校");
	}

	@Test
	public void rowAndIntroduction() {
		SearchCoachActivity a = open("1");
		((ListView) a.findViewById(R.id.coach_list)).performItemClick(null, 1, 0);
		// Row 1 is coach 102, second in the unfiltered order.
		assertStarted(CoachInfoActivity.class, "classId", "11", "coachesId", "102");
		// The title text opens the class introduction page in a web view.
		a.findViewById(R.id.nav_text).performClick();
		assertStarted(WebViewActivity.class, "title", "普通班介绍", "url", "http://app.jiaxiao.example/classIntroduction.do?studentClassId=1");
	}

	/**
	 * Stores the extras as string pairs and sets map true only for exactly one pair, so
	 * fahrschuleId 1 gives map mode and three pairs the filtered mode; then waits for the given
	 * request and the loading dialog.
	 */
	private ScreeningResultActivity result(String path, String... extras) {
		Bundle b = new Bundle();
		b.putString("title", "结果");
		b.putString("classId", "11");
		for (int k = 0; k < extras.length; k += 2) b.putString(extras[k], extras[k + 1]);
		b.putBoolean("map", extras.length == 2);
		ScreeningResultActivity a = launch(ScreeningResultActivity.class, b);
		waitForRequests(path, 1);
		settled();
		return a;
	}

	@Test
	public void filteredResult() {
		// Saved questions feed the rotating text on the chat button.
		config("questions", "[\"学车要多久？\",\"可以分期吗？\"]");
		ScreeningResultActivity a = result("student/getOneClassCoachesInfo.do", "county", "330106", "year", "5", "price", "3000-4000");
		assertEquals("已为你筛选出\u00a01\u00a0位教练供你报名", text(a, R.id.result_count));
		assertEquals("101", ids(a, R.id.listview));
		TextSwitcher t = ((com.app.okxueche.view.IMButtonLayout) a.findViewById(R.id.im_button_layout)).getTextSwitcher();
		assertEquals("学车要多久？", ((TextView) t.getCurrentView()).getText().toString());
		// Waits until the second question sits in either child of the switcher, that is, until it
		// has rotated.
		waitFor(() -> ("" + ((TextView) t.getChildAt(0)).getText() + ((TextView) t.getChildAt(1)).getText()).contains("可以分期吗？"));
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		assertStarted(CoachInfoActivity.class, "classId", "11", "coachesId", "101");
		// Once the screen is destroyed the shown child must stay the same for 5.5 s, so rotation
		// stops with the screen.
		destroyedStaysStill(() -> "" + t.getDisplayedChild(), 5500);
	}

	@Test
	public void nearbyResult() {
		located();
		ScreeningResultActivity a = result("student/getCoachesList.do", "fahrschuleId", "1");
		assertEquals("102,101", ids(a, R.id.listview));
		// The count text names the school, the street from located(), the distance of 0.46 km and
		// how many coaches were chosen.
		assertEquals("练车场地址：杭州市西湖区文三路100号(西湖驾校)\n您现在的位置：西湖区文三路90号\n相距0.46公里\n为你选择了2位教练供你报名",
				text(a, R.id.result_count));
	}

	@Test
	public void coachRows() throws Exception {
		// The third school's coordinates are zeroed and a location is set before open(), for the
		// distance cases below.
		server.data().getJSONArray("schools").getJSONObject(2).put("latitude", 0).put("longitude", 0);
		located();
		SearchCoachActivity a = open("1");
		ListView l = (ListView) a.findViewById(R.id.coach_list);
		// Row 3 is then built into this same view, so its checks also show the adapter resetting
		// texts, markers and background on reuse.
		View r = l.getAdapter().getView(0, null, l);
		assertEquals("赵敏 教龄:3年 ￥2600 6关注 距离:23.35km", row(r));
		assertEquals(View.GONE, r.findViewById(R.id.recommend_coaches_layout).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.excellent_coach).getVisibility());
		assertEquals(R.drawable.white_bg_selector, shadowOf(r.getBackground()).getCreatedFromResId());
		r = l.getAdapter().getView(3, r, l);
		assertEquals("王建国 教龄:12年 ￥3200 25好评(40关注) 距离:0.46km", row(r));
		assertEquals(View.VISIBLE, r.findViewById(R.id.recommend_coaches_layout).getVisibility());
		assertEquals(View.VISIBLE, r.findViewById(R.id.excellent_coach).getVisibility());
		assertEquals(R.drawable.coach_bg_selector, shadowOf(r.getBackground()).getCreatedFromResId());
		// Building row 0 into the reused view again leaves no head photo from the previous coach.
		assertNull(((ImageView) l.getAdapter().getView(0, r, l).findViewById(R.id.coach_head_photo)).getDrawable());
		// Row 2 hides its distance in this setup.
		assertEquals(View.GONE, l.getAdapter().getView(2, r, l).findViewById(R.id.coach_distance).getVisibility());
		// With no location, even row 3 hides its distance.
		MyApplication.location = null;
		assertEquals(View.GONE, l.getAdapter().getView(3, null, l).findViewById(R.id.coach_distance).getVisibility());
	}

	/**
	 * Joins the name, age, price, follower and distance texts with single spaces.
	 */
	private static String row(View r) {
		StringBuilder s = new StringBuilder();
		for (int id : new int[] {R.id.coach_name, R.id.coach_age, R.id.coach_price, R.id.coach_gz, R.id.coach_distance})
			s.append(s.length() > 0 ? " " : "").append(((TextView) r.findViewById(id)).getText());
		return s.toString();
	}
}
