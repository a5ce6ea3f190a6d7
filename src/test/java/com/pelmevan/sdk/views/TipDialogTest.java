/*
 * Tests TipDialog. With code 408 the dialog shows the message, and tapping it starts an
 * ACTION_VIEW for the URL and dismisses the dialog. Any other code leaves the text empty, and only
 * the close view dismisses. Views are found by resource name through Util.getIdByName.
 */
package com.pelmevan.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.pelmevan.sdk.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private int id(String name) {
        return Util.getIdByName(name, "id", activity.getPackageName(), activity);
    }

    @Test
    public void code408ShowsTheMessageThatOpensTheUrl() {
        TipDialog dialog = new TipDialog(activity, 408, "Request timed out, tap for help", "https://127.0.0.1/help");
        dialog.show();
        TextView content = dialog.findViewById(id("yx_tv_tips_content"));
        assertEquals("Request timed out, tap for help", content.getText().toString());
        // The root view must have a background set.
        assertNotNull(dialog.findViewById(id("yx_dialog_tips_root")).getBackground());

        content.performClick();
        // Robolectric records activities started from this activity; the next one must be the view
        // intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://127.0.0.1/help"), opened.getData());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherCodesShowNoTextAndCloseDismisses() {
        TipDialog dialog = new TipDialog(activity, 500, "Server error", "https://127.0.0.1/help");
        dialog.show();
        TextView content = dialog.findViewById(id("yx_tv_tips_content"));
        assertEquals("", content.getText().toString());
        content.performClick();
        // No activity was started, and the dialog stays open after the tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        dialog.findViewById(id("yx_dialog_tips_close")).performClick();
        assertFalse(dialog.isShowing());
    }
}
