/*
 * Common base for the app's screens. onCreate captures the Intent, an inflater and the application
 * object. When getLayoutId is non-zero, it also sets that layout and fills every @ViewInject field
 * by reflection, so subclasses must call super.onCreate before touching injected views. The
 * remaining methods are helpers for opening and finishing screens, one lazily built progress
 * dialog, GPS and confirm dialogs, and web pages. chatUser is static, so all activities share one
 * chat identity.
 */
package com.app.okxueche.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;

import com.app.okxueche.MyApplication;
import com.app.okxueche.activity.WebViewActivity;
import com.app.okxueche.imageutil.ImageFetcher;
import com.app.okxueche.tag.ViewInject;
import com.app.okxueche.util.AppUtil;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity 基类：布局与控件注入、页面跳转、对话框
 */
public abstract class BaseActivity extends Activity {

	public Context mContext;
	public BaseActivity thisActivity;
	protected Intent mIntent;
	protected LayoutInflater inflater;
	protected MyApplication mApp;
	protected ImageFetcher mImageFetcher;
	protected LocationListener locationListener;
	private ProgressDialog progressDialog;
	/** 在线咨询身份：用户 id 或 IMEI（aliwukongRegist 记录） */
	private static String chatUser;

	public interface LocationListener {
		boolean startLocation();
	}

	/** 布局 id，0 = 无布局 */
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		thisActivity = this;
		mIntent = getIntent();
		inflater = LayoutInflater.from(this);
		mApp = (MyApplication) getApplication();
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());
			injectViews();
		}
	}

	// 填充本类及父类（到 BaseActivity 为止）的 @ViewInject 字段
	private void injectViews() {
		// Walks from the concrete class up to, but not including, BaseActivity, so fields declared
		// in an intermediate base such as PlainScreenActivity are filled along with the subclass's
		// own.
		for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					// This is needed because the annotated fields are private in their declaring
					// classes.
					field.setAccessible(true);
					try {
						// An id that is absent from the layout sets the field to null; a view of
						// the wrong type makes Field.set throw IllegalArgumentException.
						field.set(this, findViewById(inject.value()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	public void pushView(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void pushForResultView(Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The result comes back through onActivityResult with this requestCode;
		// FightCarCountyActivity, for example, replies with result code 1.
		startActivityForResult(intent, requestCode);
	}

	public void popView() {
		finish();
	}

	public void showDialog() {
		// The dialog is built once and reused, so repeated showDialog calls show the same dialog
		// instead of stacking new ones.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	public void hideDialog() {
		// Does nothing when no dialog was ever created or when it is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void initImageFetcher(int size) {
		mImageFetcher = new ImageFetcher(size);
	}

	/** GPS 关闭时提示打开 */
	public void openGps(String msg) {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; nothing is shown when it is already on.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			new AlertDialog.Builder(this).setMessage(msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					})
					.setNegativeButton("取消", null).show();
		}
	}

	/** 确定/取消对话框，确定时执行 listener */
	public void openDetermineAndCancelDialog(CharSequence msg, final View.OnClickListener listener) {
		new AlertDialog.Builder(this).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener receives a null View, so it must not rely on its argument,
						// and it must itself be non-null.
						listener.onClick(null);
					}
				})
				.setNegativeButton("取消", null).show();
	}

	/** 在线咨询：打开服务器的咨询页 */
	public void pushChatActivity() {
		// chatUser is computed on first use only; a later login changes it only if aliwukongRegist
		// is called again. For example, userId 42 gives user=42, while an unregistered user gets
		// the stored imeiCode value.
		if (chatUser == null) {
			aliwukongRegist();
		}
		Bundle bundle = new Bundle();
		bundle.putString("title", "在线咨询");
		bundle.putString("url", "http://app.example/jiaxiao/consult.do?user=" + chatUser);
		pushView(WebViewActivity.class, bundle);
	}

	/** 记录咨询身份：已注册用用户 id，否则用 IMEI */
	public void aliwukongRegist() {
		chatUser = MyApplication.getUserId() > 0 ? String.valueOf(MyApplication.getUserId()) : MyApplication.getImeiCode();
	}

	/** 轮播/推送 JSON：打开其 "title"、"url" 的网页 */
	public void ParesePushExra(Context context, String json, boolean isPush) {
		try {
			JSONObject object = new JSONObject(json);
			Intent intent = new Intent(context, WebViewActivity.class);
			// Missing keys become empty strings; malformed JSON is only logged, and no page opens.
			intent.putExtra("title", AppUtil.getJsonStringValue(object, "title"));
			intent.putExtra("url", AppUtil.getJsonStringValue(object, "url"));
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
