package com.app.okxueche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.app.okxueche.activity.LoadingActivity;
import com.app.okxueche.view.MyImgScroll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The app's start on this machine's Android host: LoadingActivity under Robolectric, going on as the app does,
 * against the server stand-in at 127.0.0.1:$APP_SERVER_PORT. Prints what the home screen shows; asserts nothing.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceGeocoder.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getenv("APP_SERVER_PORT"));
		AppTestBase.deviceLocation();
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		AppTestBase.waitFor(() -> loading.get().isFinishing());
		// Android's order: the finished screen pauses, the one it started opens, then the finished one is
		// stopped and destroyed (its destruction asks for the location)
		loading.pause();
		ActivityController<? extends Activity> next;
		while (true) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			System.out.println("opened " + type.getSimpleName());
			next = Robolectric.buildActivity(type, intent).create();
			if (!next.get().isFinishing()) {
				break;
			}
			next.destroy(); // the guide finishes in onCreate, so it is destroyed without showing
		}
		Activity activity = next.start().postCreate(null).resume().visible().windowFocusChanged(true).get();
		loading.stop().destroy();
		MyImgScroll banner = (MyImgScroll) activity.findViewById(R.id.roll_viewPager);
		TextSwitcher questions = (TextSwitcher) activity.findViewById(R.id.bottom_zx_textswitcher);
		AppTestBase.waitFor(() -> banner.getAdapter() != null);
		AppTestBase.waitFor(() -> ((TextView) questions.getCurrentView()).length() > 0);
		System.out.println("home screen:");
		print(activity.getWindow().getDecorView(), "  ");
		System.out.println("banner pictures: " + banner.getAdapter().getCount());
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
