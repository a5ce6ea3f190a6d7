package com.pelmevan.msdk;

import android.util.Log;

/**
 * The SDK core's shared state: whether the channel has been initialised and the user logged in.
 */
public class BaseYXMCore {
    private static final String TAG = "YXMSDK";

    /**
     * Static, so every channel shares them; tests reset them before each case.
     */
    public static boolean isInitSuccess = false;
    public static boolean isLoginSuccess = false;

    public static void sendLog(String msg) {
        Log.d(TAG, msg);
    }
}
