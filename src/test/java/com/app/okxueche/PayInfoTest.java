/*
 * Exercises PayInfoActivity, the fee breakdown and order step for class 11 with a chosen coach.
 * pay sets the user, launches with the class and coach ids in the Intent, and waits for that
 * launch's own detail request by counting first. Rows are read as text by flattening nested
 * groups. order presses confirm and expects the next screen each user state leads to.
 */
package com.app.okxueche;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.okxueche.activity.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PayInfoTest extends AppTestBase {
	static final String DETAIL = "student/getCoachesClassChargeDetal.do";
	/**
	 * Kept so a test can drive the last launched screen's lifecycle, as fills does with pause and
	 * resume.
	 */
	ActivityController<PayInfoActivity> c;

	Activity pay(int user, String coach) {
		config("userId", user);
		Intent i = new Intent().putExtra("classId", "11").putExtra("coachesId", coach);
		int n = server.count(DETAIL) + 1;
		c = Robolectric.buildActivity(PayInfoActivity.class, i).setup();
		waitForRequests(DETAIL, n);
		return c.get();
	}

	static String lines(Activity a, int id) {
		ViewGroup g = (ViewGroup) a.findViewById(id);
		String s = "";
		for (int i = 0; i < g.getChildCount(); i++) {
			s += text(g.getChildAt(i)) + "|";
		}
		return s;
	}

	/**
	 * Recursion assumes every view is either a TextView or a ViewGroup; a row of a label and an
	 * amount reads as the two joined by one space.
	 */
	static String text(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		String s = "";
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i)) + " ";
		return s.trim();
	}

	static String price(Activity a) {
		// The price text holds no-break spaces, so they are turned into plain ones before
		// comparing.
		return text(a.findViewById(R.id.pay_price)).replace('\u00a0', ' ');
	}

	@Test
	public void fills() {
		Activity a = pay(1, "101");
		assertEquals("报名费(车管所收取) ￥300|体检费(指定医院) ￥60|培训费(C1标准班) ￥2840|", lines(a, R.id.tuition_composition_layout));
		assertEquals("共计  ￥3200", text(a.findViewById(R.id.tuition_composition_pricecount)).replace('\u00a0', ' '));
		assertEquals("因未通过考试需重新缴纳学费，3200元学费由“OK学车”承担。|补考报名费(100xN次)由“OK学车”承担。|因补考重练、场地使用等费用根据需求由教练收取。|",
				lines(a, R.id.bag_layout));
		assertEquals("已使用1张x200元教练推荐优惠券|已使用2张x100元学员推荐优惠券|", lines(a, R.id.coupon_layout));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pay_info_line).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bottom_layout).getVisibility());
		c.pause().resume();
		waitForRequests(DETAIL, 2);
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.tuition_composition_layout)).getChildCount());
		a = pay(0, "102");
		assertEquals(View.GONE, a.findViewById(R.id.coupon_layout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.pay_info_line).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void protection() {
		Activity a = pay(0, "102");
		assertEquals("学费总额  ￥2850", price(a));
		ImageView icon = (ImageView) a.findViewById(R.id.bag_icon);
		a.findViewById(R.id.bag_outside_layout).performClick();
		assertEquals("学费总额  ￥2800", price(a));
		assertEquals(R.drawable.red_check, shadowOf(icon.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.bag_outside_layout).performClick();
		assertEquals("学费总额  ￥2850", price(a));
		assertEquals(R.drawable.red_checked, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	Intent order(int user, boolean protect, Class<?> next) throws Exception {
		Activity a = pay(user, "102");
		if (!protect) a.findViewById(R.id.bag_outside_layout).performClick();
		int n = server.count("student/createStudentOrder.do");
		a.findViewById(R.id.confirm_btn).performClick();
		// An unregistered user is sent to registration without an order request, so the wait is
		// made only for user > 0.
		if (user > 0) waitForRequests("student/createStudentOrder.do", n + 1);
		Intent i = nextStarted();
		assertEquals(next.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void payment() throws Exception {
		order(0, true, RegistActivity.class);
		assertEquals("S100001", order(1, true, UploadPhotoActivity.class).getStringExtra("orderNum"));
		assertEquals("S100002", order(2, false, PayMethodActivity.class).getStringExtra("orderNum"));
		JSONObject o = server.data().getJSONArray("orders").getJSONObject(0);
		assertEquals("1 102 11", o.get("isProtect") + " " + o.get("coachesId") + " " + o.get("classId"));
		assertEquals("0", server.data().getJSONArray("orders").getJSONObject(1).get("isProtect"));
	}
}
