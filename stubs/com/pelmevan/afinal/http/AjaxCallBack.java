/*
 * Stand-in for the afinal library's AjaxCallBack: the answer of a request, on the main thread.
 */
package com.pelmevan.afinal.http;

public abstract class AjaxCallBack<T> {
    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
