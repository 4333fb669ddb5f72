/*
 * The welfare page of the float window reuses the whole customer page with its own layout and
 * failure text, and only swaps the request for the welfare endpoint.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;

/**
 * 悬浮窗福利页面：每条 {title, content} 显示为一行
 */
public class FloatFuliView extends FloatCustomerView {

    public FloatFuliView(Activity activity, FloatWindow floatWindow) {
        super(activity, floatWindow, "hg_view_float_fuli", "福利信息获取失败");
    }

    @Override
    protected void request(BaseRequest.Callback callback) {
        RequestHelper.requestFuliInfo(callback);
    }
}
