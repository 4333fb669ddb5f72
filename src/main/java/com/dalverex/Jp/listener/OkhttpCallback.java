package com.dalverex.Jp.listener;

import com.dalverex.Jp.net.request.BaseRequest;

/**
 * Another name for BaseRequest.Callback; both are delivered on the main thread.
 */
public interface OkhttpCallback extends BaseRequest.Callback {
}
