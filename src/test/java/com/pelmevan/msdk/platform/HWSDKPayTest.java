/*
 * Tests the pay path. pay posts the order to an SDKServer at the order URL, and HWSDK.payPlatform
 * then builds a PayReq for HMSAgent.Pay.pay, which records it and answers with payResult.
 * payPlatform is called directly with the order id "M-1" and hand-made channel data, so the reply
 * mapping and field copying are tested without the server.
 */
package com.pelmevan.msdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.server.SDKServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HWSDKPayTest {
    private Activity activity;
    private HWSDK sdk;
    private SDKServer server;

    @Before
    public void setUp() throws Exception {
        HMSAgent.connectResult = 0;
        // 30000 is the stub's default; the first test expects it to become code 1 with the
        // pay-cancelled message.
        HMSAgent.Pay.payResult = 30000;
        // Null lets a test tell that no PayReq ever reached HMS.
        HMSAgent.Pay.payReq = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new HWSDK(activity, new InitBean(), new Result());
        shadowOf(Looper.getMainLooper()).idle();
        server = new SDKServer(MultiSDKUtils.getOrderUrl(activity));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static DSOrderBean order(double price) {
        DSOrderBean order = new DSOrderBean();
        order.setPrice(price);
        order.setProductName("60 Gems");
        order.setProductDesc("A pile of gems");
        order.setExt("role-7");
        return order;
    }

    /**
     * Channel data in the shape payPlatform reads; removing a field such as notifyurl makes the
     * payment fail.
     */
    private static String channelData() throws Exception {
        return new JSONObject().put("productname", "60 Gems").put("productdescription", "A pile of gems")
                .put("userid", "m1").put("username", "Studio").put("notifyurl", "http://127.0.0.1/notify")
                .put("extReserved", "role-7").toString();
    }

    private Result payPlatform(double price, String data) throws InterruptedException {
        Result pay = new Result();
        sdk.payPlatform(activity, order(price), "M-1", data, pay);
        return pay.await();
    }

    @Test
    public void payMakesTheOrderAndPaysItThroughHms() throws Exception {
        Result pay = new Result();
        sdk.pay(activity, order(6), pay);
        pay.await();

        assertEquals(1, pay.code);
        assertEquals("支付取消。", pay.msg);
        PayReq req = HMSAgent.Pay.payReq;
        // A price of 6 must arrive as the two-decimal string "6.00".
        assertEquals("6.00", req.amount);
        assertNotNull(req.requestId);
        assertEquals("60 Gems", req.productName);
        assertEquals("A pile of gems", req.productDesc);
        assertEquals("role-7", req.extReserved);
        // merchantId and merchantName come from the server's channel data here; in the direct
        // test, userid "m1" becomes merchantId.
        assertEquals("900086000000001", req.merchantId);
        assertEquals("YXM Game Studio", req.merchantName);
        // The notify URL is the server's order URL with /notify in place of /order.
        assertEquals(MultiSDKUtils.getOrderUrl(activity).replace("/order", "/notify"), req.url);
        // The placeholder private key can't be read
        assertNull(req.sign);
    }

    @Test
    public void payFailsWhenTheServerRefusesTheOrder() throws Exception {
        Result pay = new Result();
        sdk.pay(activity, order(0), pay);
        pay.await();
        // The server refuses a price of 0 with 105, and HMS is never asked to pay.
        assertEquals(105, pay.code);
        assertEquals("price must be positive", pay.msg);
        assertNull(HMSAgent.Pay.payReq);
    }

    @Test
    public void payRequestCarriesTheOrderIdAndTwoDecimalAmount() throws Exception {
        payPlatform(1234.5, channelData());
        assertEquals("M-1", HMSAgent.Pay.payReq.requestId);
        // 1234.5 is padded to "1234.50".
        assertEquals("1234.50", HMSAgent.Pay.payReq.amount);
        assertEquals("m1", HMSAgent.Pay.payReq.merchantId);
    }

    @Test
    public void hmsPayResultCodesReachTheListener() throws Exception {
        HMSAgent.Pay.payResult = 0;
        Result paid = payPlatform(6, channelData());
        assertNotNull(paid.bundle);
        // HMS code 0 is success: a bundle arrives and no message is set.
        assertNull(paid.msg);

        HMSAgent.Pay.payResult = 30005;
        // Each HMS error code gives its own message: 30005 and 30099 have different texts.
        assertEquals("网络连接异常。", payPlatform(6, channelData()).msg);
        HMSAgent.Pay.payResult = 30099;
        assertEquals("其他原因导致支付失败。", payPlatform(6, channelData()).msg);
    }

    @Test
    public void emptyOrIncompleteChannelDataFails() throws Exception {
        Result empty = payPlatform(6, "");
        assertEquals(1, empty.code);
        // Empty data fails before reaching HMS, with code 1 and the Huawei-pay error message.
        assertEquals("华为支付异常。", empty.msg);

        JSONObject lacking = new JSONObject(channelData());
        lacking.remove("notifyurl");
        Result incomplete = payPlatform(6, lacking.toString());
        assertEquals(1, incomplete.code);
        assertEquals("华为支付异常。", incomplete.msg);
        // Neither the empty data nor the data without notifyurl produced a PayReq.
        assertNull(HMSAgent.Pay.payReq);
    }
}
