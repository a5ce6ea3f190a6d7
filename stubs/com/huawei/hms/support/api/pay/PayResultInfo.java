/*
 * Stand-in for HMS's PayResultInfo: the result that HMSAgent.Pay.pay answers with.
 */
package com.huawei.hms.support.api.pay;

/**
 * This stub carries no fields or getters, unlike HMS's PayResultInfo, which reports the payment's
 * outcome.
 */
public class PayResultInfo {
}
