// Stand-in for the push SDK's JPushInterface: keeps the init state, notification builder and alias; sends nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean initialized;
	private static CustomPushNotificationBuilder notificationBuilder;
	private static String alias;

	public static void init(Context context) {
		initialized = true;
	}

	public static void setDefaultPushNotificationBuilder(CustomPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	public static void setAlias(Context context, String alias) {
		JPushInterface.alias = alias;
	}

	public static boolean isInitialized() { return initialized; }
	public static CustomPushNotificationBuilder getNotificationBuilder() { return notificationBuilder; }
	public static String getAlias() { return alias; }
}
