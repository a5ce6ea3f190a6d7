/*
 * Base class for every channel. The constructor stores the context and then calls initPlatform at
 * once, so a subclass's init runs before that subclass's own field initialisers and constructor
 * body. login only forwards to loginPlatform. pay is the shared step: it creates the order on the
 * SDK server with FinalHttp. Only a reply with state 1 passes the server's order id and channel
 * data to payPlatform, and every other outcome ends in one onFailture on the game's listener.
 */
package com.pelmevan.msdk.api.sdk;

import android.content.Context;

import com.pelmevan.afinal.FinalHttp;
import com.pelmevan.afinal.http.AjaxCallBack;
import com.pelmevan.afinal.http.AjaxParams;
import com.pelmevan.msdk.api.DSOrderBean;
import com.pelmevan.msdk.api.InitBean;
import com.pelmevan.msdk.api.MRequestManager;
import com.pelmevan.msdk.api.MultiSDKUtils;
import com.pelmevan.msdk.api.YXMResultListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A channel of the SDK: the game calls its public methods, each channel implements the platform parts.
 */
public abstract class Platform {
    protected Context platformContext;

    public Platform(Context cxt, InitBean bean, YXMResultListener listener) {
        this.platformContext = cxt;
        initPlatform(listener);
    }

    protected abstract void initPlatform(YXMResultListener listener);

    protected abstract void loginPlatform(YXMResultListener listener);

    protected abstract void payPlatform(Context context, DSOrderBean info, String moid, String data, YXMResultListener listener);

    public abstract void logout(Context cxt);

    public abstract void setLogoutListener(YXMResultListener listener);

    public abstract void changeAccount(Context context, YXMResultListener listener);

    public abstract void reportData(int roleOptType, HashMap<String, String> roleInfo);

    public abstract void exitGame(Context cxt, YXMResultListener listener);

    public abstract void onResume();

    public abstract void onPause();

    public void login(Context cxt, YXMResultListener listener) {
        loginPlatform(listener);
    }

    /**
     * Makes the order on the SDK server, then pays it through the channel with the server's order id and channel data.
     */
    public void pay(final Context cxt, final DSOrderBean info, final YXMResultListener listener) {
        AjaxParams params = new AjaxParams();
        // The double is sent as Java prints it: 6 becomes "6.0" and 1234.5 becomes "1234.5".
        params.put("price", String.valueOf(info.getPrice()));
        params.put("productname", info.getProductName());
        params.put("productdescription", info.getProductDesc());
        params.put("ext", info.getExt());
        // pid and gid come from the manifest through MultiSDKUtils; a missing entry is put as
        // null.
        new MRequestManager(cxt).addCommonParams(params);
        new FinalHttp().post(MultiSDKUtils.getOrderUrl(cxt), params, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String str) {
                try {
                    JSONObject resultJson = new JSONObject(str);
                    // getInt and getString throw JSONException when a field is missing, which
                    // lands in the catch below.
                    if (resultJson.getInt("state") == 1) {
                        payPlatform(cxt, info, resultJson.getString("moid"), resultJson.getString("data"), listener);
                    } else {
                        // The server's own code and message pass through unchanged; for example,
                        // HWSDKPayTest expects 105 "price must be positive" for a price of 0.
                        listener.onFailture(resultJson.getInt("code"), resultJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    // Code 1 covers both a body that is not JSON and a reply that lacks a field.
                    listener.onFailture(1, e.toString());
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code, String msg) {
                // Transport errors give FinalHttp's code and message to the game's listener as
                // they are.
                listener.onFailture(code, msg);
            }
        });
    }
}
