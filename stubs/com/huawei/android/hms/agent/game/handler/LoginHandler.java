/*
 * Stand-in for HMS's LoginHandler: the sign-in's answer, and a change of the signed-in account.
 */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
    void onResult(int retCode, GameUserData userData);

    void onChange();
}
