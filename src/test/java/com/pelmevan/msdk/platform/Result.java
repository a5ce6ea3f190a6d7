/*
 * A listener that counts its calls and keeps the latest values. Fields are overwritten and never
 * cleared, so a success after a failure leaves the old code and msg in place.
 */
package com.pelmevan.msdk.platform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.pelmevan.msdk.api.YXMResultListener;

/** Records what an SDK call answered; await runs the main looper until the answer is in. */
class Result implements YXMResultListener {
    /**
     * Counts both successes and failures, so tests can check that exactly one answer came.
     */
    int calls;
    Bundle bundle;
    int code;
    String msg;

    @Override
    public void onSuccess(Bundle bundle) {
        calls++;
        this.bundle = bundle;
    }

    @Override
    public void onFailture(int code, String msg) {
        calls++;
        this.code = code;
        this.msg = msg;
    }

    /**
     * Polls for up to 10 s, idling the main looper and sleeping 5 ms each time, so that replies
     * from background HTTP threads can be posted and run. After the timeout it returns anyway,
     * possibly with calls still 0.
     */
    Result await() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (calls == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return this;
    }
}
