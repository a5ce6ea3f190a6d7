package com.pelmevan.msdk.api;

import android.content.Context;

import com.pelmevan.afinal.http.AjaxParams;

/**
 * Adds the parameters that every request to the SDK server carries.
 */
public class MRequestManager {
    private Context context;

    public MRequestManager(Context context) {
        this.context = context;
    }

    /**
     * Both values come from manifest meta-data; a missing entry passes null to put.
     */
    public void addCommonParams(AjaxParams params) {
        params.put("pid", MultiSDKUtils.getPID(context));
        params.put("gid", MultiSDKUtils.getGID(context));
    }
}
