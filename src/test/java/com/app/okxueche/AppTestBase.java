package com.app.okxueche;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.AppServer;

/** Runs each test against a fresh server stand-in, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the server has answered n requests to the path, then lets their callbacks run. */
	protected void waitForRequests(String path, int n) {
		waitFor(() -> server.count(path) >= n);
		for (int i = 0; i < 20; i++) {
			waitFor(() -> true);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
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
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
