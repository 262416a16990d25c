/*
 * Receives a request's outcome: a result object and message on success, or a code, message and raw
 * result on failure.
 */
package com.veldezo.zendanix.sdk.base.callback;

public interface ResponseCallback {

    void onSuccess(Object object, String message);

    void onFailure(int code, String msg, String result);
}
