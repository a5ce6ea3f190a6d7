/*
 * Connects the multi-SDK Platform contract to the Huawei HMS agent for init, login, account
 * switch, payment, role reporting, exit and the float window. Each HMS callback is packed into a
 * Message and sent to mHandler, so every handle* method runs on the main thread. Login and switch
 * share one path: they call huaWeiLogin once the connect has succeeded, otherwise they reconnect
 * and handleHWInit resumes the login from the isLogin/isSwitchAccount flags. An authenticated
 * login is then checked by the game server in verifyToken, which stores the returned uid, name and
 * token before answering the caller's listener. Payment builds and signs a PayReq from a JSON
 * string supplied by the caller.
 */
package com.pelmevan.msdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.checksignutil.Base64Util;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.game.handler.SaveInfoHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GamePlayerInfo;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.pelmevan.afinal.FinalHttp;
import com.pelmevan.afinal.http.AjaxCallBack;
import com.pelmevan.afinal.http.AjaxParams;
import com.pelmevan.msdk.BaseYXMCore;
import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.MRequestManager;
import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.api.YXMResultListener;
import com.pelmevan.msdk.api.sdk.Platform;
import com.pelmevan.sdk.utils.Util;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds all per-session state, so only one login, switch and payment request can be
 * tracked at a time.
 */
public class HWSDK extends Platform {
    /**
     * isSwitchAccount and isLogin mark which request is waiting across an asynchronous connect or
     * login; the handle* methods clear both once a result is reported.
     */
    private boolean isSwitchAccount = false;
    private boolean isLogin = false;
    /**
     * Set true only when a connect returns code 0 and never reset here, so later logins skip
     * reconnecting.
     */
    private boolean isInitSuccess = false;

    /**
     * Values for Message.what, used to route HMS callbacks to the matching handle* method.
     */
    private static final int HANDLER_INIT = 0;
    private static final int HANDLER_LOGIN = 1;
    private static final int HANDLER_ACCOUNT_CHANGE = 2;
    private static final int HANDLER_PAY = 3;

    private Context mContext;
    /**
     * Each listener is replaced by the most recent call that supplies it; the handle* methods
     * answer whichever one is stored when the result arrives.
     */
    private YXMResultListener pInitCallback, pLoginCallback, pPayCallback, pLogoutCallback, pExitCallback, pSwitchCallback;
    private GameUserData gameUserData;
    /**
     * Bound to the main looper, so HMS results are handled on the UI thread; arg1 carries the HMS
     * return code and obj the payload when there is one.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_INIT:
                    handleHWInit(msg.arg1);
                    break;

                case HANDLER_LOGIN:
                    handleHWLogin(msg.arg1, (GameUserData) msg.obj);
                    break;

                case HANDLER_ACCOUNT_CHANGE:
                    handleHWAccountChange();
                    break;

                case HANDLER_PAY:
                    handleHWPay(msg.arg1, (PayResultInfo) msg.obj);
                    break;
            }
        }
    };

    public HWSDK(Context cxt, InitBean bean, YXMResultListener listener) {
        super(cxt, bean, listener);
    }

    @Override
    protected void initPlatform(YXMResultListener listener) {
        // platformContext comes from Platform; it must be an Activity because onResume, onPause,
        // connect and checkUpdate all cast it.
        this.mContext = platformContext;
        this.pInitCallback = listener;
        // Init success is reported to the caller at once; the HMS connect below only affects later
        // logins through isInitSuccess.
        BaseYXMCore.isInitSuccess =true;
        pInitCallback.onSuccess(new Bundle());
        huaWeiInit(mContext);
    }

    @Override
    protected void loginPlatform(final YXMResultListener listener) {
        // The body runs 700 ms later on the main thread, so pLoginCallback and isLogin are not set
        // until then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HWSDK.this.pLoginCallback = listener;
                isLogin = true;
                BaseYXMCore.sendLog("HuaWai --> do user login.");
                // Without a finished connect, login waits for handleHWInit, which calls
                // huaWeiLogin on code 0 because isLogin is now true.
                if (isInitSuccess) {
                    huaWeiLogin(mContext);
                } else {
                    huaWeiInit(mContext);
                }
            }
        }, 700);
    }

    @Override
    public void logout(Context cxt) {
        if (pLogoutCallback != null) {
            pLogoutCallback.onSuccess(new Bundle());
        }
    }

    @Override
    public void setLogoutListener(YXMResultListener listener) {
        this.pLogoutCallback = listener;
    }

    @Override
    public void changeAccount(Context context, final YXMResultListener listener) {
        // The flag is raised before either branch so that a connect finishing later sends the
        // result to pSwitchCallback rather than pLoginCallback.
        isSwitchAccount = true;
        pSwitchCallback = listener;
        if (isInitSuccess) {
            BaseYXMCore.sendLog("HuaWei --> do user switch.");
            isSwitchAccount = true;
            huaWeiLogin(mContext);
        } else {
            huaWeiInit(mContext);
        }
    }

    @Override
    protected void payPlatform(Context context, DSOrderBean info, String moid, String data, YXMResultListener listener) {
        // Stored first because both the early failures in huaWeiPay and handleHWPay report through
        // pPayCallback.
        this.pPayCallback = listener;
        huaWeiPay(context, info, moid, data);
    }

    @Override
    public void reportData(int roleOptType, HashMap<String, String> roleInfo) {
        // roleOptType is not used; every report sends the same savePlayerInfo request.
        submitRoleInfoToHW(roleInfo);
    }

    @Override
    public void exitGame(Context cxt, YXMResultListener listener) {
        this.pExitCallback = listener;
        doExitGame();
    }

    @Override
    public void onResume() {
        // Needs initPlatform to have set mContext to an Activity; otherwise the cast or a null
        // context fails.
        HMSAgent.Game.showFloatWindow((Activity) mContext);
    }

    @Override
    public void onPause() {
        HMSAgent.Game.hideFloatWindow((Activity) mContext);
    }

    private void huaWeiInit(Context ctx) {
        // The HMS result code is passed as arg1; handleHWInit treats 0 as success and any other
        // value as failure.
        HMSAgent.connect((Activity) ctx, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                BaseYXMCore.sendLog("HuaWei --> onConnect --> rst --> " + rst);
                Message message = new Message();
                message.what = HANDLER_INIT;
                message.arg1 = rst;
                mHandler.sendMessage(message);
            }
        });
    }

    private void huaWeiLogin(Context ctx) {
        // Both callbacks only post messages, so login state is changed only on the main thread.
        HMSAgent.Game.login(new LoginHandler() {
            @Override
            public void onResult(int retCode, GameUserData userData) {
                BaseYXMCore.sendLog("HuaWei --> login --> onResult --> retCode:" + retCode + ",GameUserData:" + userData);
                Message msg = new Message();
                msg.what = HANDLER_LOGIN;
                msg.arg1 = retCode;
                msg.obj = userData;
                mHandler.sendMessage(msg);
                // The field is set after sending the message; handleHWLogin uses the copy in
                // msg.obj instead.
                HWSDK.this.gameUserData = userData;
            }

            @Override
            public void onChange() {
                BaseYXMCore.sendLog("SDK onChange...");
                Message msg = new Message();
                msg.what = HANDLER_ACCOUNT_CHANGE;
                mHandler.sendMessage(msg);
            }
        }, 1);
    }

    /**
     * Validates the caller's pay data, fills and signs a PayReq, then hands it to HMSAgent.Pay;
     * the result comes back through HANDLER_PAY.
     */
    public void huaWeiPay(Context context, DSOrderBean info, String moid, String data) {
        /**
         * 换成开发者申请的应用ID
         */
        String applicationID = "YOUR_APP_ID";
        /**
         * 订单号
         */
        String requestId = moid;

        /**
         * 支付金额，保留两位小数
         */
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        // Always two decimals, e.g. a price of 6 becomes "6.00" and 0.5 becomes "0.50".
        String amount = decimalFormat.format(info.getPrice());


        // Fixed catalog and channel values sent unchanged in every request.
        String serviceCatalog = "X6";

        int sdkChannel = 3;

        /**
         * 支付签名用的私钥
         */
        String payPrivateKey = "YOUR_PAY_PRIVATE_KEY";

        String payData = data;

        // Null or empty data fails with code 1 before any parsing.
        if (TextUtils.isEmpty(payData)) {
            BaseYXMCore.sendLog("HuaWei --> pay exception --> channel data is null.");
            pPayCallback.onFailture(1, "华为支付异常。");
            return;
        }
        String productName = null;
        String productDesc = null;
        String merchantId = null;
        String merchantName = null;
        String extReserved = null;
        String notifyUrl = null;
        try {
            // getString throws when a key is missing, so all six keys are required; any parse
            // error reports code 1 and returns without calling HMS.
            JSONObject dataJson = new JSONObject(payData);
            productName = dataJson.getString("productname");
            productDesc = dataJson.getString("productdescription");
            merchantId = dataJson.getString("userid");
            merchantName = dataJson.getString("username");
            notifyUrl = dataJson.getString("notifyurl");
            extReserved = dataJson.getString("extReserved");
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseYXMCore.sendLog("HuaWei --> pay exception --> " + ex.toString());
            pPayCallback.onFailture(1, "华为支付异常。");
            return;
        }
        BaseYXMCore.sendLog("HuaWei --> pay --> \nproductName --> " + productName
                + "\nproductDesc --> " + productDesc
                + "\napplicationID --> " + applicationID
                + "\nrequestId --> " + requestId
                + "\namount --> " + amount
                + "\nmerchantId --> " + merchantId
                + "\nserviceCatalog --> " + serviceCatalog
                + "\nmerchantName --> " + merchantName
                + "\nsdkChannel --> " + sdkChannel
                + "\nextReserved --> " + extReserved);
        /**
         * 创建支付请求对象
         */
        PayReq payReq = new PayReq();
        payReq.productName = productName;
        payReq.productDesc = productDesc;
        payReq.applicationID = applicationID;
        payReq.requestId = requestId;
        payReq.amount = amount;
        payReq.merchantId = merchantId;
        payReq.serviceCatalog = serviceCatalog;
        payReq.merchantName = merchantName;
        payReq.sdkChannel = sdkChannel;
        payReq.extReserved = extReserved;//CP自定义字符串
        payReq.url = notifyUrl;
        // calculateSignString reads the filled request, so it must run after every field above has
        // been set.
        payReq.sign = PaySignUtil.calculateSignString(payReq, payPrivateKey); //用私钥对请求签名
        // The result is posted rather than handled here, so handleHWPay runs on the main thread.
        HMSAgent.Pay.pay(payReq, new PayHandler() {
            @Override
            public void onResult(int retCode, PayResultInfo payInfo) {
                Message message = new Message();
                message.what = HANDLER_PAY;
                message.arg1 = retCode;
                message.obj = payInfo;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Maps the role map onto GamePlayerInfo; HMS reports only a return code, which is just logged.
     */
    private void submitRoleInfoToHW(HashMap<String, String> roleInfo) {
        GamePlayerInfo gamePlayerInfo = new GamePlayerInfo();
        // rank is always copied, even when roleLevel is absent and the value is null.
        gamePlayerInfo.rank = roleInfo.get("roleLevel");
        if (!TextUtils.isEmpty(roleInfo.get("roleName"))) {
            gamePlayerInfo.role = roleInfo.get("roleName");
        }
        if (!TextUtils.isEmpty(roleInfo.get("serverName"))) {
            gamePlayerInfo.area = roleInfo.get("serverName");
        }
        // A party name equal to "无" is treated as no party and left out.
        if (!TextUtils.isEmpty(roleInfo.get("partyName")) && !roleInfo.get("partyName").equals("无")) {
            gamePlayerInfo.sociaty = roleInfo.get("partyName");
        }
        HMSAgent.Game.savePlayerInfo(gamePlayerInfo, new SaveInfoHandler() {
            @Override
            public void onResult(int retCode) {
                BaseYXMCore.sendLog("HuaWei --> submitRoleInfo --> onResult --> retCode --> " + retCode);
            }
        });
    }

    /**
     * Code 0 resumes any pending login or switch; any other code fails that request, with switch
     * taking precedence, and clears both flags.
     */
    private void handleHWInit(int retCode) {
        switch (retCode) {
            case 0:
                BaseYXMCore.sendLog("HuaWei --> connect --> success");
                isInitSuccess = true;
                if (isSwitchAccount || isLogin) {
                    huaWeiLogin(mContext);
                }
                break;

            default:
                BaseYXMCore.sendLog("HuaWei --> 华为初始化失败，原因查看返回码。");
                // For example, with isLogin true and isSwitchAccount false, a non-zero code calls
                // pLoginCallback.onFailture(1, "login fail").
                if (isSwitchAccount) {
                    pSwitchCallback.onFailture(1, "init fail");
                } else if (isLogin) {
                    pLoginCallback.onFailture(1, "login fail");
                }
                isSwitchAccount = false;
                isLogin = false;
                break;
        }
    }

    /**
     * Routes an HMS login result to the switch or login listener; only code 0 with an
     * authenticated user proceeds to server verification.
     */
    private void handleHWLogin(int retCode, GameUserData gameUserData) {
        switch (retCode) {
            case 0:
                BaseYXMCore.sendLog("HuaWei --> login --> 返回结果成功。");
                BaseYXMCore.sendLog("HuaWei --> login --> playerId --> " + gameUserData.getPlayerId());
                BaseYXMCore.sendLog("HuaWei --> login --> displayName --> " + gameUserData.getDisplayName());
                BaseYXMCore.sendLog("HuaWei --> login --> playerLevel --> " + gameUserData.getPlayerLevel());
                BaseYXMCore.sendLog("HuaWei --> login --> isAuth --> " + gameUserData.getIsAuth());
                BaseYXMCore.sendLog("HuaWei --> login --> ts --> " + gameUserData.getTs());
                BaseYXMCore.sendLog("HuaWei --> login --> gameAuthSign --> " + gameUserData.getGameAuthSign());
                // Only getIsAuth() == 1 shows the float window and starts server verification.
                if (gameUserData.getIsAuth() == 1) { //1为已认证
                    HMSAgent.Game.showFloatWindow((Activity) mContext);
                    // Uses the same precedence as handleHWInit: a pending switch answers
                    // pSwitchCallback even if isLogin is also set.
                    if (isSwitchAccount) {
                        login2RSService(mContext, gameUserData, pSwitchCallback);
                    } else {
                        login2RSService(mContext, gameUserData, pLoginCallback);
                    }
                    // Flags are cleared right after verification starts; the listener was already
                    // passed in, so the async server reply still reaches it.
                    isSwitchAccount = false;
                    isLogin = false;
                    //查询更新
                    HMSAgent.checkUpdate((Activity) mContext, new CheckUpdateHandler() {
                        @Override
                        public void onResult(int code) {
                            BaseYXMCore.sendLog("HuaWei --> checkUpdate.code --> " + code);
                        }
                    });
                }
                break;

            // Failure codes report code 1 to the same listener chosen by isSwitchAccount, then
            // clear both flags.
            case -1:
                BaseYXMCore.sendLog("HuaWei --> login --> 通用游戏接口失败返回码，表明操作失败。");
                if (isSwitchAccount) {
                    pSwitchCallback.onFailture(1, "通用游戏接口失败返回码，表明操作失败。");
                } else {
                    pLoginCallback.onFailture(1, "通用游戏接口失败返回码，表明操作失败。");
                }
                isSwitchAccount = false;
                isLogin = false;
                break;

            default:
                BaseYXMCore.sendLog("HuaWei --> login --> 未知错误。");
                if (isSwitchAccount) {
                    pSwitchCallback.onFailture(1, "未知错误。");
                } else {
                    pLoginCallback.onFailture(1, "未知错误。");
                }
                isSwitchAccount = false;
                isLogin = false;
                break;
        }
    }

    private void handleHWAccountChange() {
        BaseYXMCore.sendLog("HuaWei --> login --> onChange --> 返回登录界面。");
        // An account change is reported as a logout, telling the game to return to its login
        // screen.
        pLogoutCallback.onSuccess(new Bundle());
    }

    /**
     * 0 succeeds; 30000 and 30005 get their own messages; anything else gets a generic failure,
     * always with code 1.
     */
    private void handleHWPay(int retCode, PayResultInfo payInfo) {
        BaseYXMCore.sendLog("HuaWei --> pay --> retCode --> " + retCode);
        switch (retCode) {
            case 0:
                BaseYXMCore.sendLog("HuaWei --> pay --> 支付成功。");
                pPayCallback.onSuccess(new Bundle());
                break;
            case 30000:
                BaseYXMCore.sendLog("HuaWei --> pay --> 支付取消。");
                pPayCallback.onFailture(1, "支付取消。");
                break;
            case 30005:
                BaseYXMCore.sendLog("HuaWei --> pay --> 网络连接异常。");
                pPayCallback.onFailture(1, "网络连接异常。");
                break;

            default:
                BaseYXMCore.sendLog("HuaWei --> pay --> 其他原因导致支付失败。");
                BaseYXMCore.sendLog("HuaWei --> retCode --> " + retCode);
                pPayCallback.onFailture(1, "其他原因导致支付失败。");
                break;
        }
    }

    /**
     * Builds the pdata JSON from the HMS login result and sends it with the player id as ptoken.
     */
    private void login2RSService(Context ctx, GameUserData gameUserData, final YXMResultListener listener) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("ts", gameUserData.getTs());
            dataJson.put("playerId", gameUserData.getPlayerId());
            dataJson.put("playerLevel", gameUserData.getPlayerLevel());
            // The auth sign's bytes, in the platform default charset, are Base64-encoded before
            // being sent.
            dataJson.put("playerSSignEncode", Base64Util.encode(gameUserData.getGameAuthSign().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        verifyToken(gameUserData.getPlayerId(), dataJson.toString(), listener);
    }

    /**
     * Shows a confirm dialog on the main thread: confirm reports success; the cancel button or a
     * back-key cancel reports failure code 1.
     */
    private void doExitGame() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext).setMessage("您确定退出游戏吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pExitCallback.onSuccess(new Bundle());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pExitCallback.onFailture(1, "user cancel.");
                        dialog.dismiss();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pExitCallback.onFailture(1, "user cancel.");
                    }
                }).show();
            }
        });
    }

    /**
     * Posts ptoken, pdata and the common parameters to the verify URL and turns the server reply
     * into a callback on listener.
     */
    private void verifyToken(String pToken, String pData, final YXMResultListener listener) {
        MRequestManager mRequestManager = new MRequestManager(mContext);
        AjaxParams params = new AjaxParams();
        params.put("ptoken", pToken);
        params.put("pdata", pData);
        mRequestManager.addCommonParams(params);
        FinalHttp http = new FinalHttp();
        http.post(MultiSDKUtils.getVerifyTokenUrl(mContext), params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject resultJson = new JSONObject(str);
                    // state 1 means verified: uid, uname and token are stored in both
                    // MultiSDKUtils and Util, isLoginSuccess is set, and token, pid and gid go
                    // back in the Bundle.
                    if (resultJson.getInt("state") == 1) {
                        String data = resultJson.getString("data");
                        JSONObject dataJson = new JSONObject(data);
                        MultiSDKUtils.setYXUserid(platformContext, dataJson.getString("uid"));
                        MultiSDKUtils.setYXUsername(platformContext, dataJson.getString("uname"));
                        MultiSDKUtils.setYXToken(platformContext, dataJson.getString("token"));
                        Util.setUserid(platformContext, dataJson.getString("uid"));
                        Util.setToken(platformContext, dataJson.getString("token"));
                        Util.setUsername(platformContext, dataJson.getString("uname"));
                        Bundle mBundle = new Bundle();
                        mBundle.putString("token", dataJson.getString("token"));
                        mBundle.putString("pid", MultiSDKUtils.getPID(platformContext));
                        mBundle.putString("gid", MultiSDKUtils.getGID(platformContext));
                        BaseYXMCore.isLoginSuccess = true;
                        listener.onSuccess(mBundle);
                    } else {
                        // Any other state passes the server's own code and msg to the listener.
                        listener.onFailture(resultJson.getInt("code"), resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply, or a missing key, fails with code 1 and the exception
                    // text.
                    listener.onFailture(1, e.toString());
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code, String msg) {
                // Transport failures pass FinalHttp's code and message through unchanged.
                listener.onFailture(code, msg);

            }

        });
    }

}
