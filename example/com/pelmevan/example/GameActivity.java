/*
 * Drives one SDK session in a fixed order. onCreate creates the channel with a printing init
 * listener and asks for login straight away. Only a successful login goes on to report the role
 * and then pay. Printer writes each callback's call name and result to standard output, and the
 * pay callbacks also set finished, which the host test polls to know it can stop running the main
 * looper.
 */
package com.pelmevan.example;

import android.app.Activity;
import android.os.Bundle;

import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.YXMResultListener;
import com.pelmevan.msdk.platform.HWSDK;
import com.pelmevan.sdk.views.TipDialog;

import java.util.HashMap;

/**
 * The library's example: a game's Activity that creates the Huawei channel, logs in, reports its
 * role, pays an order and shows a tips dialog, printing each callback's result.
 */
public class GameActivity extends Activity {
    /**
     * Becomes true on either pay outcome, including an order that the server refuses, because
     * Platform.pay reports that refusal through the same onFailture. A failed login never reaches
     * reportRoleAndPay, so the flag stays false.
     */
    boolean finished;
    private HWSDK sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because reportRoleAndPay, which runs later from the login callback, must
        // use the same channel.
        sdk = new HWSDK(this, new InitBean(), new Printer("init"));
        sdk.login(this, new Printer("login") {
            @Override
            public void onSuccess(Bundle bundle) {
                // The Printer output comes first, so the login result is printed before any role
                // or pay output.
                super.onSuccess(bundle);
                reportRoleAndPay();
            }
        });
    }

    private void reportRoleAndPay() {
        HashMap<String, String> role = new HashMap<>();
        role.put("roleLevel", "12");
        role.put("roleName", "Hero");
        role.put("serverName", "S1");
        role.put("partyName", "无");
        sdk.reportData(1, role);
        System.out.println("reportData: " + role);

        DSOrderBean order = new DSOrderBean();
        // Platform.pay sends this price as String.valueOf(6.0), which is "6.0".
        order.setPrice(6);
        order.setProductName("60 Gems");
        order.setProductDesc("A pile of gems");
        order.setExt("role-Hero");
        sdk.pay(this, order, new Printer("pay") {
            @Override
            public void onFailture(int code, String msg) {
                super.onFailture(code, msg);
                // TipDialogTest shows that code 408 displays the message and opens the URL when
                // tapped; with any other code the message text stays empty.
                new TipDialog(GameActivity.this, 408, "Payment not finished: " + msg, "https://127.0.0.1/help").show();
                System.out.println("TipDialog shown: Payment not finished: " + msg);
                finished = true;
            }

            @Override
            public void onSuccess(Bundle bundle) {
                super.onSuccess(bundle);
                finished = true;
            }
        });
    }

    private static class Printer implements YXMResultListener {
        private final String call;

        Printer(String call) {
            this.call = call;
        }

        @Override
        public void onSuccess(Bundle bundle) {
            StringBuilder result = new StringBuilder();
            // Bundle key order is not defined, so the pairs may print in any order.
            for (String key : bundle.keySet()) {
                result.append(' ').append(key).append('=').append(bundle.get(key));
            }
            System.out.println(call + " onSuccess:" + result);
        }

        @Override
        public void onFailture(int code, String msg) {
            System.out.println(call + " onFailture: " + code + " " + msg);
        }
    }
}
