/*
 * Stand-in for HMS's Base64Util: standard Base64, handed on to the JDK.
 */
package com.huawei.android.hms.agent.game.checksignutil;

import java.util.Base64;

public final class Base64Util {
    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
