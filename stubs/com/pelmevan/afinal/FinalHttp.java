/*
 * Stand-in for the afinal library's FinalHttp, which can't be had here: a real form-encoded
 * HTTP POST on a background thread, its answer handed to the callback on the main thread.
 */
package com.pelmevan.afinal;

import android.os.Handler;
import android.os.Looper;

import com.pelmevan.afinal.http.AjaxCallBack;
import com.pelmevan.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FinalHttp {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    final int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        final String message = conn.getResponseMessage();
                        mainHandler.post(() -> callBack.onFailure(new IOException("HTTP " + code), code, message));
                        return;
                    }
                    final String body = read(conn.getInputStream());
                    mainHandler.post(() -> callBack.onSuccess(body));
                } catch (final IOException e) {
                    mainHandler.post(() -> callBack.onFailure(e, 0, e.toString()));
                }
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
