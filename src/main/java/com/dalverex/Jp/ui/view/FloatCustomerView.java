/*
 * A float-window page that fetches a list of {title, content} items and shows each one as a pair
 * of text rows, with a back button to the main view. The protected constructor takes a layout name
 * and a failure text, so a subclass can reuse the whole page and override only request to call
 * another endpoint. initViews finds the widgets, wires the back button and starts getData straight
 * away, and the response callback rebuilds contentLayout from the list.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗客服页面：每条 {title, content} 显示为一行. FloatFuliView shows its own request the same way.
 */
public class FloatCustomerView extends LinearLayout {
    private FloatWindow floatWindow;
    private Activity activity;

    private TextView backText;
    private LinearLayout contentLayout;
    /**
     * Shown both on a network error and on a response that fails to parse.
     */
    private String failText;

    public FloatCustomerView(Activity activity, FloatWindow floatWindow) {
        this(activity, floatWindow, "hg_view_float_customer", "客服信息获取失败");
    }

    /**
     * A subclass layout must contain tv_back and ll_content, because initViews looks both up.
     */
    protected FloatCustomerView(Activity activity, FloatWindow floatWindow, String layoutName, String failText) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        this.failText = failText;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, layoutName), this);
        initViews();
    }

    /**
     * Runs during the superclass constructor through initViews and getData, so an override must
     * not rely on fields that the subclass sets in its own constructor.
     */
    protected void request(BaseRequest.Callback callback) {
        RequestHelper.requestCustomerInfo(callback);
    }

    private void getData() {
        request(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, failText);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    if ("1".equals(responseObj.getString("code"))) {
                        // data.list must be present; if data or list is missing, a JSONException
                        // is thrown and failText is shown instead.
                        JSONArray list = responseObj.getJSONObject("data").getJSONArray("list");
                        // Cleared only after the list has been read, so a failed parse leaves any
                        // earlier rows in place.
                        contentLayout.removeAllViews();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            // optString gives "" for a missing title or content, so such an item
                            // still adds two rows, one of them empty.
                            addRow(item.optString("title"), item.optString("content"));
                        }
                    } else {
                        ToastUtil.show(activity, responseObj.optString("msg"));
                    }
                } catch (JSONException e) {
                    ToastUtil.show(activity, failText);
                    e.printStackTrace();
                }
            }
        });
    }

    private void addRow(String title, String content) {
        TextView titleText = new TextView(activity);
        titleText.setText(title);
        // Text sizes are in sp and the padding is in pixels; each item adds exactly two TextViews,
        // with the title above the content.
        titleText.setTextSize(15);
        titleText.setTextColor(0xFF333333);
        titleText.setPadding(0, 16, 0, 4);
        contentLayout.addView(titleText);

        TextView contentText = new TextView(activity);
        contentText.setText(content);
        contentText.setTextSize(13);
        contentText.setTextColor(0xFF666666);
        contentLayout.addView(contentText);
    }

    private void initViews() {
        backText = findViewById(ResUtil.getId(getContext(), "id", "tv_back"));
        contentLayout = findViewById(ResUtil.getId(getContext(), "id", "ll_content"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, backText);

        backText.setOnClickListener(v -> floatWindow.goMainView());

        // Requested after contentLayout is found, since the response writes to it.
        getData();
    }
}
