/*
 * Exercises the city picker against the test server's city list by launching it, waiting for the
 * getCitys.do answer, then reading the ListView's SortModel rows, the letter side bar and the
 * search box. Tests change the server's citys data before open(), since the list is fetched at
 * launch. Choices are checked through MyApplication's config and getSelectCity(), and one test
 * goes on to the main screen to see the chosen city carried over.
 */
package com.app.okxueche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.activity.MainActivity;
import com.app.okxueche.activity.SearchProvinceActivity;
import com.app.okxueche.view.sidebar.SortModel;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CityPickerTest extends AppTestBase {
	/**
	 * The screen from the latest open(); text() and touch() read from it, so open() must come
	 * first.
	 */
	private SearchProvinceActivity a;

	/**
	 * Waits for at least one getCitys.do answer in total; the count runs over the whole test, so a
	 * second open() relies on the 20 looper steps for its own reply.
	 */
	private ListView open() {
		a = launch(SearchProvinceActivity.class, null);
		waitForRequests("student/getCitys.do", 1);
		return (ListView) a.findViewById(R.id.search_listview);
	}

	/**
	 * Gives the side bar's touch handling 300 ms of real time on the main looper before anything
	 * is read.
	 */
	private static void settle() {
		runFor(300);
	}

	private TextView text(int id) {
		return (TextView) a.findViewById(id);
	}

	/**
	 * Joins every row's name with single spaces; an empty list gives an empty string.
	 */
	private static String names(ListView l) {
		String s = "";
		for (int i = 0; i < l.getCount(); i++) s += ((SortModel) l.getItemAtPosition(i)).getName() + " ";
		return s.trim();
	}

	/**
	 * Touches the middle of the letter's slot out of 27 equal slots, A to Z then #; with a height
	 * of 270 px, S (index 18) lands at 270 × 18.5 / 27 = 185 px.
	 */
	private void touch(String letter) {
		View b = a.findViewById(R.id.search_sidebar);
		float y = b.getHeight() * ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) / 27;
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		settle();
	}

	/**
	 * Appends a city with id 9 to the server's citys array; only cities added before open() reach
	 * the list.
	 */
	private void addCity(String name) throws Exception {
		server.data().getJSONArray("citys").put(new JSONObject().put("city", name).put("cityId", "9"));
	}

	@Test
	public void nowCity() {
		// Without a saved city, tapping the current-city label leaves the picker open.
		open();
		text(R.id.nowcity_text).performClick();
		assertFalse(a.isFinishing());
		// With city and isSelectCity saved, the reopened picker shows that city; tapping it
		// finishes the screen and stores isSelectCity as false, checked against a default of true.
		config("city", "杭州市");
		config("isSelectCity", true);
		open();
		assertEquals("杭州市", text(R.id.nowcity_text).getText().toString());
		text(R.id.nowcity_text).performClick();
		assertTrue(a.isFinishing());
		assertEquals("杭州市", MyApplication.getSelectCity());
		assertFalse(MyApplication.config.getBoolean("isSelectCity", true));
	}

	@Test
	public void sorted() throws Exception {
		addCity("9号城");
		addCity("保定");
		ListView l = open();
		// Rows group by first letter, B, C, G, H, S, and a name starting with a digit goes last
		// under #.
		assertEquals("北京 保定 成都 广州 杭州 上海 9号城", names(l));
		String letters = "";
		for (int i = 0; i < l.getCount(); i++) {
			// Child 0 of each row is its letter header; the expected BCGHS# shows it is visible
			// only on the first row of each group.
			View t = ((ViewGroup) l.getAdapter().getView(i, null, l)).getChildAt(0);
			if (t.getVisibility() == View.VISIBLE) letters += ((TextView) t).getText();
		}
		assertEquals("BCGHS#", letters);
	}

	@Test
	public void sideBar() throws Exception {
		for (String c : "沈阳 深圳 苏州 天津 武汉 西安".split(" ")) addCity(c);
		ListView l = open();
		// Touching S shows the letter in the overlay and scrolls so the first visible row is 上海,
		// the first city under S.
		touch("S");
		assertEquals("S", text(R.id.dialog).getText().toString());
		assertEquals(View.VISIBLE, text(R.id.dialog).getVisibility());
		assertEquals("上海", ((SortModel) l.getItemAtPosition(l.getFirstVisiblePosition())).getName());
	}

	@Test
	public void noList() {
		// With no citys array the side bar still reports letters, and filtering gives no rows at
		// all, not the hint row that filter() sees.
		server.data().remove("citys");
		ListView l = open();
		touch("B");
		assertEquals("B", text(R.id.dialog).getText().toString());
		((EditText) text(R.id.search_edit)).setText("b");
		assertEquals(0, l.getCount());
	}

	@Test
	public void filter() {
		ListView l = open();
		EditText e = (EditText) text(R.id.search_edit);
		// A letter or a Chinese character selects matching cities, and mixed-case sH still finds
		// 上海.
		e.setText("h");
		assertEquals("杭州", names(l));
		e.setText("海");
		assertEquals("上海", names(l));
		e.setText("sH");
		assertEquals("上海", names(l));
		// With no match the list holds a single hint row whose name is the message text.
		e.setText("xyz");
		assertEquals("列表中暂无该城市哦！", names(l));
		l.performItemClick(null, 0, 0); // the hint is no city: no dialog but the list's loading one
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		e.setText("");
		assertEquals("北京 成都 广州 杭州 上海", names(l));
	}

	@Test
	public void pick() {
		// A saved city containing markup characters appears verbatim in the confirmation message.
		config("city", "<b>杭州");
		ListView l = open();
		// Position 3 is 杭州 in the sorted list 北京, 成都, 广州, 杭州, 上海.
		l.performItemClick(null, 3, 3);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前定位城市为<b>杭州\n确定要切换到杭州吗？", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing);
		assertEquals("杭州", MyApplication.getSelectCity());
		// Confirming stores the city's id from the server data and sets isSelectCity to true.
		assertEquals("330100", MyApplication.config.getString("selectCityId", ""));
		assertTrue(MyApplication.config.getBoolean("isSelectCity", false));
		MainActivity m = launch(MainActivity.class, null);
		waitForRequests("student/getHomePageClassInfo.do", 1);
		assertEquals("杭州", ((TextView) m.findViewById(R.id.location_city_name)).getText().toString());
		// Child 0 of the pager is its first page; each child of that page holds one class name,
		// and the trailing space comes from the loop.
		ViewGroup page = (ViewGroup) ((ViewGroup) m.findViewById(R.id.main_class_viewpager)).getChildAt(0);
		String s = "";
		for (int i = 0; i < page.getChildCount(); i++) s += ((TextView) page.getChildAt(i).findViewById(R.id.class_name)).getText() + " ";
		assertEquals("普通班 60天速成班 二人一车专享班 双休日无忧班 ", s);
	}
}
