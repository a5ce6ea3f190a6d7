/*
 * Tests HWSDK init, role reporting, the exit dialog and the float window. setUp resets the static
 * HMSAgent and BaseYXMCore fields and builds an activity. connected() creates the channel and
 * idles the main looper so the posted connect answer has already run before the test acts.
 */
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
        // Init answers inside the constructor, before the looper is idled.
        assertEquals(1, init.calls);
        assertNotNull(init.bundle);
        assertTrue(BaseYXMCore.isInitSuccess);

        // Once HMS connect has answered, switching the account goes straight to HMS sign-in
        shadowOf(Looper.getMainLooper()).idle();
        sdk.changeAccount(activity, new Result());
        // A recorded loginHandler shows that HMSAgent.Game.login was called.
        assertNotNull(HMSAgent.Game.loginHandler);
    }

    @Test
    public void reportDataSavesTheRoleWithOnlyTheGivenFields() {
        sdk = connected();
        HashMap<String, String> role = new HashMap<>();
        role.put("roleLevel", "30");
        role.put("roleName", "Hero");
        role.put("serverName", "S1");
        role.put("partyName", "无");
        sdk.reportData(1, role);
        GamePlayerInfo saved = HMSAgent.Game.playerInfo;
        // roleLevel, roleName and serverName become rank, role and area.
        assertEquals("30", saved.rank);
        assertEquals("Hero", saved.role);
        assertEquals("S1", saved.area);
        // A party name of "无" is saved as no guild at all.
        assertNull(saved.sociaty);

        role.put("roleName", "");
        role.remove("serverName");
        role.put("partyName", "Guild");
        sdk.reportData(2, role);
        saved = HMSAgent.Game.playerInfo;
        // An empty roleName and a missing serverName both leave their fields null.
        assertNull(saved.role);
        assertNull(saved.area);
        assertEquals("Guild", saved.sociaty);
    }

    @Test
    public void exitDialogConfirmsOrCancels() {
        sdk = connected();
        Result confirm = new Result();
        sdk.exitGame(activity, confirm);
        // Idled so the dialog is showing before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirm.calls);
        // Confirming answers success with a bundle.
        assertNotNull(confirm.bundle);

        Result cancel = new Result();
        sdk.exitGame(activity, cancel);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancel.code);
        // Cancelling answers code 1 with "user cancel.".
        assertEquals("user cancel.", cancel.msg);
    }

    @Test
    public void resumeShowsAndPauseHidesTheFloatWindow() {
        sdk = connected();
        sdk.onResume();
        assertSame(activity, HMSAgent.Game.floatWindow);
        sdk.onPause();
        // onPause hides the float window that onResume showed for this activity.
        assertNull(HMSAgent.Game.floatWindow);
    }
}
