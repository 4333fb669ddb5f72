/*
 * Callback interface: onResult delivers a value, and onError reports a failure with no details.
 */
package com.lorradex.callback;

public interface ResultCallback {
    void onResult(Object result);

    void onError();
}
