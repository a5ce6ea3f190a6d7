package com.pelmevan.msdk.api;

import android.os.Bundle;

/**
 * The game's callback for every SDK call.
 */
public interface YXMResultListener {
    void onSuccess(Bundle bundle);

    /**
     * Gets the failure code and message; pay passes code 1 when the server's answer can't be read.
     */
    void onFailture(int code, String msg);
}
