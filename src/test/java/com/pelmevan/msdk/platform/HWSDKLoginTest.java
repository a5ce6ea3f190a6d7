/*
 * Tests HWSDK login, account switching and logout against the HMSAgent class and an SDKServer
 * listening at the verify-token URL. setUp resets the static HMSAgent and BaseYXMCore fields, so
 * each test starts from the same defaults whatever an earlier test set. It then builds an
 * activity, creates the channel and idles the main looper so the posted connect answer has
 * arrived. The login helper starts a login, advances the looper's clock and waits until the
 * listener has been called.
 */
package com.pelmevan.msdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.pelmevan.msdk.BaseYXMCore;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.server.SDKServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HWSDKLoginTest {
    private Activity activity;
    private HWSDK sdk;
    private SDKServer server;

    @Before
    public void setUp() throws Exception {
        BaseYXMCore.isLoginSuccess = false;
        HMSAgent.connectResult = 0;
        HMSAgent.Game.loginResult = 0;
        HMSAgent.Game.floatWindow = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new HWSDK(activity, new InitBean(), new Result());
        // HMSAgent.connect posts its answer, so the answer only runs once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        server = new SDKServer(MultiSDKUtils.getVerifyTokenUrl(activity));
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Null when a test has already stopped the server itself.
            server.stop();
        }
    }

    private Result login() throws InterruptedException {
        Result login = new Result();
        sdk.login(activity, login);
        // Runs everything posted with a delay of up to 700 ms; await then keeps idling until the
        // server's reply has produced a callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        return login.await();
    }

    @Test
    public void loginVerifiesTheTokenAndKeepsTheUser() throws Exception {
        Result login = login();

        assertNull(login.msg);
        String token = login.bundle.getString("token");
        assertNotNull(token);
        assertEquals("2001", login.bundle.getString("pid"));
        assertEquals("1001", login.bundle.getString("gid"));
        assertTrue(BaseYXMCore.isLoginSuccess);
        // A successful login shows the float window for this activity.
        assertSame(activity, HMSAgent.Game.floatWindow);
        SharedPreferences sdkUser = activity.getSharedPreferences("yxm_sdk", Context.MODE_PRIVATE);
        SharedPreferences viewUser = activity.getSharedPreferences("yx_user", Context.MODE_PRIVATE);
        assertEquals(token, sdkUser.getString("yx_token", null));
        assertEquals(token, viewUser.getString("token", null));
        // The stored username is "hw_" followed by the HMS player id.
        assertEquals("hw_" + HMSAgent.Game.playerId, sdkUser.getString("yx_username", null));
        assertEquals(sdkUser.getString("yx_userid", null), viewUser.getString("userid", null));
        assertEquals(sdkUser.getString("yx_username", null), viewUser.getString("username", null));

        // The same player keeps the same uid at the next login, with a fresh token
        String uid = sdkUser.getString("yx_userid", null);
        assertNotNull(uid);
        // A second login through the same channel must produce a different token.
        assertFalse(token.equals(login().bundle.getString("token")));
        assertEquals(uid, sdkUser.getString("yx_userid", null));
    }

    @Test
    public void loginFailsWhenTheServerRefusesOrCannotBeReached() throws Exception {
        String player = HMSAgent.Game.playerId;
        // playerId is static, so the finally block restores it for the tests that follow.
        HMSAgent.Game.playerId = null;
        try {
            Result refused = login();
            // The expected refusal is code 102 with the message "ptoken missing".
            assertEquals(102, refused.code);
            assertEquals("ptoken missing", refused.msg);
        } finally {
            HMSAgent.Game.playerId = player;
        }
        assertFalse(BaseYXMCore.isLoginSuccess);

        server.stop();
        // Set to null so that tearDown does not stop the server a second time.
        server = null;
        Result unreachable = login();
        // Even with no server, the listener is answered exactly once, and with a failure.
        assertEquals(1, unreachable.calls);
        assertNull(unreachable.bundle);
        assertNotNull(unreachable.msg);
        assertFalse(BaseYXMCore.isLoginSuccess);
    }

    @Test
    public void loginFailsWhenHmsSignInFails() throws Exception {
        HMSAgent.Game.loginResult = -1;
        Result failed = login();
        // A sign-in result of -1 is expected to give code 1 and the generic failure message.
        assertEquals(1, failed.code);
        assertEquals("通用游戏接口失败返回码，表明操作失败。", failed.msg);

        HMSAgent.Game.loginResult = 7;
        // Result 7 is expected to give the unknown-error message.
        assertEquals("未知错误。", login().msg);
        // After a failed sign-in the float window is never shown.
        assertNull(HMSAgent.Game.floatWindow);
    }

    @Test
    public void loginAndSwitchWaitForTheHmsConnection() throws Exception {
        HMSAgent.connectResult = -1;
        // Recreated so that its connect attempt gets the failing result set just above.
        sdk = new HWSDK(activity, new InitBean(), new Result());
        Result change = new Result();
        sdk.changeAccount(activity, change);
        shadowOf(Looper.getMainLooper()).idle();
        // With HMS not connected, the switch is refused with "init fail".
        assertEquals("init fail", change.msg);

        // Once HMS connects, a login asked for before it goes on to sign in
        HMSAgent.connectResult = 0;
        Result login = login();
        assertNotNull(login.bundle.getString("token"));
        // The earlier switch listener is not called again once the login goes through.
        assertEquals(1, change.calls);
    }

    @Test
    public void switchAccountAnswersTheSwitchListenerOnly() throws Exception {
        Result login = login();
        Result change = new Result();
        sdk.changeAccount(activity, change);
        change.await();

        assertNotNull(change.bundle.getString("token"));
        // A switch answers only its own listener; the login listener keeps its single call.
        assertEquals(1, login.calls);
    }

    @Test
    public void logoutAndHmsAccountChangeReachTheLogoutListener() throws Exception {
        Result logout = new Result();
        sdk.setLogoutListener(logout);
        sdk.logout(activity);
        // logout answers synchronously: the listener has been called without idling the looper.
        assertEquals(1, logout.calls);

        // Makes the switch's sign-in fail, so the only success that can reach the logout listener
        // is the account-change callback.
        HMSAgent.Game.loginResult = -1;
        sdk.changeAccount(activity, new Result());
        // Calls the handler that HMSAgent.Game.login recorded, as HMS would when the account
        // changes.
        HMSAgent.Game.loginHandler.onChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, logout.calls);
        assertNotNull(logout.bundle);
    }
}
