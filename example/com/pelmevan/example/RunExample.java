package com.pelmevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.server.SDKServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the example: starts GameActivity under Robolectric, with the SDK server
 * stand-in up, and runs the main looper until the game is done.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        // Built from the YXM_URL meta-data; without it the URL is "null/verifytoken".
        String url = MultiSDKUtils.getVerifyTokenUrl(RuntimeEnvironment.getApplication());
        SDKServer server = new SDKServer(url);
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Gives up after 20 s, for instance when login fails and finished is never set.
            long end = System.currentTimeMillis() + 20000;
            while (!game.finished && System.currentTimeMillis() < end) {
                // Runs looper tasks due within 100 ms of looper time; the short real sleep gives
                // other threads time between passes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } finally {
            server.stop();
        }
    }
}
