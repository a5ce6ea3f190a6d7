/*
 * Looks up resource ids by name through Resources.getIdentifier, and keeps the user for the views
 * in the private preferences file yx_user, one string per key.
 */
package com.pelmevan.sdk.utils;

import android.content.Context;

/**
 * Resource look-ups by name and the logged-in user of the SDK's views.
 */
public class Util {
    private static final String PREFS = "yx_user";

    public static int getIdByName(String name, String type, String packageName, Context context) {
        // getIdentifier returns 0 when there is no resource with that name and type.
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static void setUserid(Context context, String userid) {
        save(context, "userid", userid);
    }

    public static void setToken(Context context, String token) {
        save(context, "token", token);
    }

    public static void setUsername(Context context, String username) {
        save(context, "username", username);
    }

    private static void save(Context context, String key, String value) {
        // This file is separate from MultiSDKUtils' yxm_sdk; HWSDKLoginTest checks that both hold
        // the same user after a login.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
