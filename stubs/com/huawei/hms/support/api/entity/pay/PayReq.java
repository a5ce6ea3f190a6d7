/*
 * Stand-in for HMS's PayReq: the pay request handed to HMSAgent.Pay.pay.
 */
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String applicationID;
    public String requestId;
    public String amount;
    public String merchantId;
    public String serviceCatalog;
    public String merchantName;
    public int sdkChannel;
    public String extReserved;
    public String url;
    public String sign;
}
