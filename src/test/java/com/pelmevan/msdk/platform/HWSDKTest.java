package com.pelmevan.msdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.pelmevan.msdk.BaseYXMCore;
import com.pelmevan.msdk.api.InitBean;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HWSDKTest {
    private Activity activity;
    private HWSDK sdk;

    @Before
    public void setUp() {
        BaseYXMCore.isInitSuccess = false;
        HMSAgent.connectResult = 0;
        HMSAgent.Game.loginHandler = null;
        HMSAgent.Game.floatWindow = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private HWSDK connected() {
        HWSDK sdk = new HWSDK(activity, new InitBean(), new Result());
        shadowOf(Looper.getMainLooper()).idle();
        return sdk;
    }

    @Test
    public void initSucceedsAndConnectsHms() {
        Result init = new Result();
        sdk = new HWSDK(activity, new InitBean(), init);
        assertEquals(1, init.calls);
        assertNotNull(init.bundle);
        assertTrue(BaseYXMCore.isInitSuccess);

        // Once HMS connect has answered, switching the account goes straight to HMS sign-in
        shadowOf(Looper.getMainLooper()).idle();
        sdk.changeAccount(activity, new Result());
        assertNotNull(HMSAgent.Game.loginHandler);
    }
}
