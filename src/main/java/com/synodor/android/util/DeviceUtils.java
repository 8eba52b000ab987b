/*
 * Reads screen size, density and status bar height from a Context's resources, and checks the
 * platform API level and telephony support. It also holds app-wide values set through static
 * setters. These are the available app width and height, which stay -1 until set, and a tablet
 * flag that stays false until set.
 */
package com.synodor.android.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {

	public static float getDeviceDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static float getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * -1 until the matching setter runs; the getters return whatever is stored.
	 */
	public static int availableAppHeight = -1;
	public static int availableAppWidth = -1;

	public static int getAvailableAppWidth() {
		return availableAppWidth;
	}

	public static void setAvailableAppWidth(int width) {
		DeviceUtils.availableAppWidth = width;
	}

	public static int getAvailableAppHeight() {
		return availableAppHeight;
	}

	public static void setAvailableAppHeight(int availableAppHeight) {
		DeviceUtils.availableAppHeight = availableAppHeight;
	}

	public static float getAvailableScreenHeight(Context context) {
		// Full display height minus the status bar height, both in pixels.
		return (getScreenHeight(context) - getStatusBarHeight(context));
	}

	public static int getStatusBarHeight(Context context) {
		if (context != null && context.getResources() != null) {
			// Looks up the platform's own status_bar_height dimension by name and returns it in
			// pixels; a null context or resources gives 0.
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static boolean isBelowApiLevel(int level) {
		// For example, isBelowApiLevel(16) is true only on platforms older than API 16.
		return Build.VERSION.SDK_INT < level;
	}

	public static boolean isBelowApiLevel16() {
		return isBelowApiLevel(16);
	}

	private static boolean isTablet;

	public static void setIsTablet(boolean isTablet) {
		DeviceUtils.isTablet = isTablet;
	}

	public static boolean isTablet() {
		return isTablet;
	}

	/**
	 * Returns true if device supports making calls
	 */
	public static boolean canMakeCall(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any phone type other than PHONE_TYPE_NONE counts as able to call.
		if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		}
		return false;
	}
}
