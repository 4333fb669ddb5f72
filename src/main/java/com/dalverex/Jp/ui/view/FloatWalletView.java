/*
 * Shows the user's points balance inside the floating window. initViews sets the back button to
 * return to the main menu and then calls getJifenInfo. That method reuses the user-info request
 * and copies the data.points field into the text view when the code is 1.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWalletView extends LinearLayout {

    private FloatWindow floatWindow;
    private Activity activity;

    private ImageView backIcon;
    private TextView pointsText;

    public FloatWalletView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_wallet"), this);
        initViews();
    }

    /**
     * A network error or unparseable JSON shows a toast, while a non-1 code leaves the points text
     * as it was.
     */
    private void getJifenInfo() {
        RequestHelper.requestUserInfo(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "积分信息获取失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseObj = new JSONObject(response);
                    if (1 == responseObj.getInt("code")) {
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        // getString throws when points is missing, which leads to the toast below.
                        String points = dataObj.getString("points");
                        pointsText.setText(points);
                    }
                } catch (JSONException e) {
                    ToastUtil.show(activity, "积分信息获取失败");
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        backIcon = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        pointsText = findViewById(ResUtil.getId(getContext(), "id", "tv_jifen"));

        // 为所有按钮添加点击效果
        AnimationUtil.click(0.5f, backIcon);

        // A lambda is used here because this page has only one clickable view.
        backIcon.setOnClickListener(v -> floatWindow.goMainView());

        getJifenInfo();
    }
}
