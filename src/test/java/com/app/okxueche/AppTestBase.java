package com.app.okxueche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.AppServer;

/** Runs each test against a fresh server stand-in, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceGeocoder.class)
public abstract class AppTestBase {
	/** The device's address lookup: the address that deviceLocation() gives, none before. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		static Address address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
		}
	}

	protected AppServer server;
	/** The last screen that launch() opened. */
	protected static ActivityController<? extends Activity> controller;

	@Before
	public void startServer() throws Exception {
		DeviceGeocoder.address = null;
		server = AppServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its clock going on with real time, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			step();
		}
	}

	/** Runs the main looper for ms of real time. */
	protected static void runFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Leaves the last launched screen for good; what it showed stays as it was for ms. */
	protected static void destroyedStaysStill(Supplier<String> shown, long ms) {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		String before = shown.get();
		runFor(ms);
		assertEquals(before, shown.get());
	}

	/** Waits until the server has answered n requests to the path, then lets their callbacks run. */
	protected void waitForRequests(String path, int n) {
		waitFor(() -> server.count(path) >= n);
		for (int i = 0; i < 20; i++) {
			step();
		}
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Gives the device a GPS fix in Hangzhou and the address of that point. */
	public static void deviceLocation() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.13);
		fix.setAccuracy(30);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address address = new Address(Locale.CHINA);
		address.setLocality("杭州市");
		address.setSubLocality("西湖区");
		address.setThoroughfare("文三路");
		address.setSubThoroughfare("90号");
		address.setAddressLine(0, "杭州市西湖区文三路90号");
		DeviceGeocoder.address = address;
	}

	protected static void config(String key, Object value) {
		if (value instanceof Integer) {
			MyApplication.config.edit().putInt(key, (Integer) value).commit();
		} else if (value instanceof Boolean) {
			MyApplication.config.edit().putBoolean(key, (Boolean) value).commit();
		} else {
			MyApplication.config.edit().putString(key, (String) value).commit();
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		if (extras != null) {
			intent.putExtras(extras);
		}
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
		controller = c;
		return c.get();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
