// Stand-in for the Ocean Engine convert SDK's lifecycle callback (com.bytedance.ads.convert.callback).
package com.bytedance.ads.convert.callback;

public interface BDConvertLifecycleCallback {
    void onInitSuccess();

    void onInitFailure(int errorCode, Throwable throwable);

    void onEventSendSuccess(String stage, String event);

    void onEventSendFailure(String stage, int errorCode, String event, Throwable throwable);

    void onOtherError(int errCode, Throwable throwable);
}
