/*
 * Every getter reads the manifest meta-data again through PackageManager on each call. The two
 * URLs are built by appending a path to the YXM_URL entry. The user setters each store one string
 * in the private preferences file yxm_sdk.
 */
package com.pelmevan.msdk.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The SDK's settings, read from the app's manifest meta-data, and the logged-in SDK user.
 */
public class MultiSDKUtils {
    private static final String PREFS = "yxm_sdk";

    public static String getPID(Context context) {
        return getMetaData(context, "YXM_PID");
    }

    public static String getGID(Context context) {
        return getMetaData(context, "YXM_GID");
    }

    public static String getVerifyTokenUrl(Context context) {
        // When there is no YXM_URL entry, getMetaData returns null and the concatenation gives the
        // string "null/verifytoken", not null.
        return getMetaData(context, "YXM_URL") + "/verifytoken";
    }

    public static String getOrderUrl(Context context) {
        return getMetaData(context, "YXM_URL") + "/order";
    }

    public static void setYXUserid(Context context, String userid) {
        save(context, "yx_userid", userid);
    }

    public static void setYXUsername(Context context, String username) {
        save(context, "yx_username", username);
    }

    public static void setYXToken(Context context, String token) {
        save(context, "yx_token", token);
    }

    private static void save(Context context, String key, String value) {
        // apply() writes to disk asynchronously, but a later read through getSharedPreferences
        // sees the new value at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A number in the manifest is kept as an Integer, so it is read as any value
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf turns an Integer such as 2001 into "2001", which is the pid that
            // HWSDKLoginTest expects.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives null, the same result as a missing key.
            return null;
        }
    }
}
