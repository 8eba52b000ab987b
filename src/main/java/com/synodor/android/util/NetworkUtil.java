/*
 * Reports the device's active network type through ConnectivityManager and builds session cookie
 * strings, keeping cookie state in static fields shared by the whole process.
 * getConnectivityStatus feeds the string and boolean helpers. getCookieHeaders takes both session
 * ids from the current login response and joins them with createCookieString. The RMC cookie is
 * hidden while the consumed flag is set, and init clears both the cookie and the flag.
 */
package com.synodor.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.synodor.android.model.session.LoginInformation;

import org.jivesoftware.smack.util.StringUtils;

public class NetworkUtil {
    private static String auCookieString;
    private static boolean localRmcConsumed;
    private static String rmcCookie;
    public static final String ACTION_WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String PHPSESSID_KEY = "PHPSESSID";
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Any active network that is neither wifi nor mobile falls through to TYPE_NOT_CONNECTED, the
     * same result as having no active network.
     */
    public static int getConnectivityStatus(Context context) {
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (activeNetwork != null){
            if(activeNetwork.getType()==ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType()==ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;

        }
        return TYPE_NOT_CONNECTED;
    }

    public static String getConnectivityStatusString(Context context) {
        int conn = NetworkUtil.getConnectivityStatus(context);
        String status = null;
        if (conn == NetworkUtil.TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == NetworkUtil.TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == NetworkUtil.TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

    public static boolean isConnected(Context context) {
        int conn = NetworkUtil.getConnectivityStatus(context);

        if (conn == NetworkUtil.TYPE_NOT_CONNECTED) {

            return false;
        }

        return true;
    }

    /**
     * A part is dropped when StringUtils.isNotEmpty rejects it. Example: ("a", "b") gives
     * "PHPSESSID=a; JSESSIONID=b", ("", "b") gives " JSESSIONID=b" with a leading space, ("a",
     * null) gives "PHPSESSID=a;", and two empty ids give "".
     */
    public static String createCookieString(String phpSessionId, String javaSessionId) {
        String cookieString = "";
        if (StringUtils.isNotEmpty(phpSessionId)) {
            cookieString = cookieString + PHPSESSID_KEY + "=" + phpSessionId + ";";
        }
        if (StringUtils.isNotEmpty(javaSessionId)) {
            return cookieString + " JSESSIONID=" + javaSessionId;
        }
        return cookieString;
    }

    /**
     * Unlike createCookieString, the id is not checked, so null yields "PHPSESSID=null;".
     */
    public static String createPHPCookieString(String phpSessionId) {
        return PHPSESSID_KEY + "=" + phpSessionId + ";";
    }

    public static String createJavaCookieString(String javaSessionId) {
        return "JSESSIONID=" + javaSessionId + ";";
    }

    public static String getAuCookie() {
        return auCookieString;
    }

    public static void setAuCookie(String auCookie) {
        auCookieString = auCookie;
    }

    /**
     * Returns "" when no login response is held, so callers can always attach the result.
     */
    public static String getCookieHeaders() {
        if (LoginInformation.getCurrentLoginResponse() == null) {
            return "";
        }
        return createCookieString(LoginInformation.getCurrentLoginResponse().appSessId, LoginInformation.getCurrentLoginResponse().feedSessId);
    }

    /**
     * While the flag is set, null is returned but the stored cookie is kept, and it comes back
     * once the flag is cleared.
     */
    public static String getRmcCookie() {
        return localRmcConsumed ? null : rmcCookie;
    }

    public static void setRmcCookie(String rmc) {
        rmcCookie = rmc;
    }

    public static void setLocalRmcConsumed(boolean localRmcConsumed) {
        NetworkUtil.localRmcConsumed = localRmcConsumed;
    }

    /**
     * Resets only the RMC state; the AU cookie keeps its value.
     */
    public static void init() {
        localRmcConsumed = false;
        rmcCookie = null;
    }

    /**
     * The whole string must match Android's WEB_URL pattern, not just a part of it.
     */
    public static boolean isValidUrl(String url) {
        return Patterns.WEB_URL.matcher(url).matches();
    }
}
