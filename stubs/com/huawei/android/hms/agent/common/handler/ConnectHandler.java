/*
 * Stand-in for HMS's ConnectHandler: the answer of HMSAgent.connect.
 */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
