/*
 * Drives the group-purchase screen, FightCarMainActivity, under Robolectric. It checks which title
 * and fragment each user id gets, how the form fills from the county price reply, how a county
 * picked in FightCarCountyActivity changes it, the checks made before sending, and the order
 * posted with each payment method. open writes city, user and district into config before
 * launching, and form adds a wait for the county price request. Request waits count from a
 * snapshot taken before each launch, so a wait means this launch's own request. Dialogs are looked
 * up by message, newest first, because one test can show the same message more than once.
 */
package com.app.okxueche;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.okxueche.activity.*;
import com.app.okxueche.fragment.*;
import com.pay.standin.PaymentStandIn;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupPurchaseTest extends AppTestBase {
	/**
	 * PaymentStandIn is set through static calls, so the paid flag that payOrder turns on is reset
	 * after every test rather than carried into the next one.
	 */
	@After
	public void unpaid() {
		PaymentStandIn.setPaid(false);
	}

	/**
	 * Only selectCity changes between calls; the stored city stays 杭州. Other selected cities get
	 * the not-open dialog, so the wait for a group-purchase request is made only for 杭州.
	 */
	private FightCarMainActivity open(String city, int user, String district) {
		config("selectCity", city);
		config("city", "杭州");
		config("district", district);
		config("userId", user);
		int n = server.count("student/groupPurchase.do");
		FightCarMainActivity a = launch(FightCarMainActivity.class, null);
		if (city.equals("杭州")) waitForRequests("student/groupPurchase.do", n + 1);
		// Drains the main looper so the reply's UI work, such as attaching the fragment, has run
		// before the caller asserts.
		idle();
		return a;
	}

	/**
	 * The count is taken before open, because the price request may already be sent while open
	 * drains the looper.
	 */
	private FightCarMainActivity form(int user, String district) {
		int n = server.count("student/group/getGroupCityCountyPrice.do");
		FightCarMainActivity a = open("杭州", user, district);
		waitForRequests("student/group/getGroupCityCountyPrice.do", n + 1);
		idle();
		return a;
	}

	/**
	 * Runs the tasks already queued on the main looper, so posted view updates and click effects
	 * are visible to the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static ViewGroup group(FightCarMainActivity a, int id) {
		return (ViewGroup) a.findViewById(id);
	}

	private static Fragment frag(FightCarMainActivity a) {
		return a.getFragmentManager().findFragmentById(R.id.frame_layout);
	}

	/**
	 * Searches from the end of the shown list, so when a message repeats (payOrder confirms twice
	 * with the same text) the dialog of the latest attempt is returned. Throwing AssertionError
	 * with the message fails the test with the text that was expected.
	 */
	private static AlertDialog dialog(String msg) {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i) instanceof AlertDialog && msg.equals(String.valueOf(shadowOf((AlertDialog) l.get(i)).getMessage())))
				return (AlertDialog) l.get(i);
		throw new AssertionError(msg);
	}

	/**
	 * Drains the looper after the click so the button's effects, such as finish() or the picker
	 * start, can be asserted at once.
	 */
	private static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/**
	 * The price is the second child of the i-th item row; in formItems, row 1 for 西湖区 reads
	 * 3980元/人.
	 */
	private static String price(FightCarMainActivity a, int i) {
		return text(((ViewGroup) group(a, R.id.fight_car_main_items).getChildAt(i)).getChildAt(1));
	}

	/**
	 * getNextStartedActivityForResult consumes the start it returns, so each call checks a
	 * separate start of the picker.
	 */
	private static void startedPicker(FightCarMainActivity a) {
		assertEquals(FightCarCountyActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * Each user id leads to a different screen. 0 gets the sign-up form, 2 its own group query, 5
	 * a web page, and 1 the already-signed-up dialog. 3 gets a screen that closes on the payment
	 * broadcast.
	 */
	@Test
	public void screenByGroupType() {
		FightCarMainActivity a = open("上海", 0, "");
		click(dialog("亲~您所在城市暂未开通！"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		a = open("杭州", 1, "西湖区");
		click(dialog("亲~您已报名，无法参加拼团学车活动"), DialogInterface.BUTTON_POSITIVE);
		// The dialog replaces the form entirely, so the finishing activity has no fragment in the
		// frame.
		assertTrue(a.isFinishing() && frag(a) == null);
		int[] users = {0, 2, 5};
		String[] titles = {"拼团学车", "我的拼团学车", "现在就学车"};
		Class<?>[] frags = {FightCarMainFragment.class, FightCarQueryPeopleFragment.class, WebViewFragment.class};
		Class<?>[] details = {PriceListMainActivity.class, FightCarMainPriceActivity.class, null};
		for (int i = 0; i < 3; i++) {
			a = open("杭州", users[i], "西湖区");
			assertEquals(titles[i], text(a.findViewById(R.id.nav_title)));
			assertSame(frags[i], frag(a).getClass());
			// The web-page case has no detail screen to check, so its entry is null.
			if (details[i] != null) {
				a.findViewById(R.id.nav_text).performClick();
				assertEquals(details[i].getName(), nextStarted().getComponent().getClassName());
			}
		}
		// The web fragment's address ends with the user id, 5 here, taken from config.
		assertEquals("http://app.driving-school.example/groupon/startStudy.do?userId=5",
				((WebView) frag(a).getView()).getUrl());
		a = open("杭州", 3, "西湖区");
		a.sendBroadcast(new Intent("paysuccess.action"));
		idle();
		assertTrue(a.isFinishing());
	}

	/**
	 * User 0 gets a fresh form: four class items with item 1 preselected and priced for the
	 * district, and three payment methods with the first chosen. User 3 already has a group: its
	 * three member heads fill the header, the third showing a placeholder name, and only item 2
	 * stays enabled and selected.
	 */
	@Test
	public void formItems() {
		FightCarMainActivity a = form(0, "西湖区");
		ViewGroup items = group(a, R.id.fight_car_main_items), pay = group(a, R.id.fight_car_main_paymethod);
		assertEquals(4, items.getChildCount());
		assertEquals("3980元/人", price(a, 1));
		assertTrue(items.getChildAt(1).isSelected() && !items.getChildAt(0).isSelected());
		assertEquals("西湖区", text(a.findViewById(R.id.city_text)));
		assertEquals(3, pay.getChildCount());
		assertTrue(pay.getChildAt(0).isSelected());
		pay.getChildAt(2).performClick();
		assertTrue(pay.getChildAt(2).isSelected() && !pay.getChildAt(0).isSelected());
		a = form(3, "西湖区");
		items = group(a, R.id.fight_car_main_items);
		ViewGroup heads = group(a, R.id.fight_car_main_other_head_layout);
		assertEquals(3, heads.getChildCount());
		String[] names = {"赵六", "钱七", "小伙伴"};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(((ViewGroup) heads.getChildAt(i)).getChildAt(1)));
			assertEquals(i == 2, items.getChildAt(i).isEnabled());
		}
		assertTrue(items.getChildAt(2).isSelected());
		config("selectCity", "上海"); // rebuilt by the system: the group form comes back as it was
		// selectCity is switched to a city without the service just before recreate. Three heads
		// still being there shows the form came back from saved state, not from a fresh city
		// check.
		a = (FightCarMainActivity) controller.recreate().get();
		idle();
		assertEquals(3, group(a, R.id.fight_car_main_other_head_layout).getChildCount());
		// User 4's group has expired; dialog() fails the test if that message was never shown.
		form(4, "西湖区");
		dialog("您的拼团已过期，请重新拼团");
	}

	/**
	 * Robolectric does not run the activity an Intent names, so the picker is launched by hand. It
	 * sends its own county price request, the second one in this test.
	 */
	@Test
	public void pickCounty() {
		FightCarMainActivity a = form(0, "西湖区");
		a.findViewById(R.id.city_layout).performClick();
		startedPicker(a);
		FightCarCountyActivity c = launch(FightCarCountyActivity.class, null);
		waitForRequests("student/group/getGroupCityCountyPrice.do", 2);
		idle();
		ListView list = (ListView) c.findViewById(R.id.listview);
		// Clicking row 1 finishes the picker with result code 1 and that row's county name. The
		// test then hands the result back to the form by hand.
		list.performItemClick(null, 1, 1);
		assertTrue(c.isFinishing());
		assertEquals(1, shadowOf(c).getResultCode());
		Intent data = shadowOf(c).getResultIntent();
		assertEquals("余杭区", data.getStringExtra("countyName"));
		shadowOf(a).receiveResult(new Intent(a, FightCarCountyActivity.class), 1, data);
		assertEquals("余杭区", text(a.findViewById(R.id.city_text)));
		assertEquals("3680元/人", price(a, 1));
		data = new Intent().putExtra("countyName", "拱墅区").putExtra("countyGroupPrice", "null"); // no prices there
		shadowOf(a).receiveResult(new Intent(a, FightCarCountyActivity.class), 1, data);
		assertEquals("", price(a, 1));
		// Once the prices are gone, sending treats the area as not chosen and asks for one again,
		// even with a class item and both fields filled.
		group(a, R.id.fight_car_main_items).getChildAt(0).performClick();
		fill(a, "张三", "13800000009");
		dialog("亲~请先选择学车区域！");
	}

	@Test
	public void sendChecks() {
		// An empty district blocks sending before the name or phone is checked. The dialog's
		// positive button opens the picker.
		FightCarMainActivity a = form(0, "");
		a.findViewById(R.id.fight_car_main_button).performClick();
		click(dialog("亲~请先选择学车区域！"), DialogInterface.BUTTON_POSITIVE);
		startedPicker(a);
		a = form(0, "西湖区");
		// Checks run in order, and each rejection is a toast: empty name, then empty phone, then a
		// 7-digit phone. The 11-digit phone used afterwards passes to the confirm dialog.
		String[][] cases = {{"", "", "请输入您的姓名"}, {"张三", "", "请输入您的手机号"}, {"张三", "1380000", "请正确输入您的手机号"}};
		for (String[] k : cases) {
			fill(a, k[0], k[1]);
			assertEquals(k[2], ShadowToast.getTextOfLatestToast());
		}
		fill(a, "张三", "13800000009");
		AlertDialog d = dialog("您确定选择西湖区学车吗？");
		// The confirm dialog's negative button means "choose the area again" and reopens the
		// picker instead of only closing.
		assertEquals("重新选择区域", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(d, DialogInterface.BUTTON_NEGATIVE);
		startedPicker(a);
	}

	/**
	 * Sets both fields and presses send, so each call is one full send attempt.
	 */
	private static void fill(FightCarMainActivity a, String name, String phone) {
		((EditText) a.findViewById(R.id.fight_car_main_name_edit)).setText(name);
		((EditText) a.findViewById(R.id.fight_car_main_phone_edit)).setText(phone);
		a.findViewById(R.id.fight_car_main_button).performClick();
	}

	/**
	 * While unpaid, the order still reaches the server, but payment fails with a toast and the
	 * screen stays open. The order's fields show the default method, the county id for 西湖区, group
	 * type 2 and the entered name and phone.
	 */
	@Test
	public void payOrder() throws Exception {
		FightCarMainActivity a = form(0, "西湖区");
		fill(a, "张三", "13800000009");
		click(dialog("您确定选择西湖区学车吗？"), DialogInterface.BUTTON_POSITIVE);
		waitForRequests("student/payGroupOrder.do", 1);
		idle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		JSONObject o = server.data().getJSONArray("groupOrders").getJSONObject(0);
		assertEquals("weixin 330106 2 张三 13800000009", o.getString("paymentMethod") + " " + o.getString("countyId")
				+ " " + o.getInt("groupType") + " " + o.getString("name") + " " + o.getString("phoneNum"));
		PaymentStandIn.setPaid(true);
		// Picking the second payment method sends the method name "faster" to PaymentStandIn. A
		// paid result opens the query screen with isFromPay set and closes this one.
		group(a, R.id.fight_car_main_paymethod).getChildAt(1).performClick();
		fill(a, "张三", "13800000009");
		click(dialog("您确定选择西湖区学车吗？"), DialogInterface.BUTTON_POSITIVE);
		waitForRequests("student/payGroupOrder.do", 2);
		idle();
		assertEquals("faster", PaymentStandIn.getLastMethod());
		Intent next = nextStarted();
		assertEquals(FightCarQueryPeopleActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFromPay", false) && a.isFinishing());
	}
}
