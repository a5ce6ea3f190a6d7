/*
 * Stand-in for Huawei's HMS agent (sign-in, game and billing services), which can't be had here.
 * Every answer is posted to the main looper, never given synchronously. Sign-in signs in one player;
 * billing answers unpaid (30000) unless a test sets payResult. What each call was given is kept.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;

public final class HMSAgent {
    public static int connectResult = 0;

    private HMSAgent() {
    }

    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        final int rst = connectResult;
        answer(() -> handler.onConnect(rst));
    }

    public static void checkUpdate(Activity activity, final CheckUpdateHandler handler) {
        // Answers 0 without checking anything, whereas the real agent checks for an HMS update.
        answer(() -> handler.onResult(0));
    }

    public static final class Game {
        public static int loginResult = 0;
        public static String playerId = "890086000001";
        public static LoginHandler loginHandler;
        public static Activity floatWindow;
        public static GamePlayerInfo playerInfo;

        private Game() {
        }

        /**
         * forceLogin is ignored and the result is a fixed player built from playerId, unlike the
         * real agent, which signs in the device's HMS account.
         */
        public static void login(final LoginHandler handler, int forceLogin) {
            loginHandler = handler;
            final int retCode = loginResult;
            String ts = String.valueOf(System.currentTimeMillis());
            final GameUserData userData = retCode == 0
                    ? new GameUserData(playerId, "Player " + playerId, 1, 1, ts, "sign:" + playerId + ":" + ts) : null;
            answer(() -> handler.onResult(retCode, userData));
        }

        public static void showFloatWindow(Activity activity) {
            floatWindow = activity;
        }

        public static void hideFloatWindow(Activity activity) {
            floatWindow = null;
        }

        public static void savePlayerInfo(GamePlayerInfo info, final SaveInfoHandler handler) {
            playerInfo = info;
            answer(() -> handler.onResult(0));
        }
    }

    public static final class Pay {
        public static int payResult = 30000;
        public static PayReq payReq;

        private Pay() {
        }

        public static void pay(PayReq req, final PayHandler handler) {
            payReq = req;
            final int retCode = payResult;
            answer(() -> handler.onResult(retCode, new PayResultInfo()));
        }
    }
}
