/*
 * An input box for a 6-character verification code that reports each edit to an optional listener:
 * inputComplete once the text reaches 6 characters, invalidContent when it is shorter. It can be
 * built in code or from XML through the attribute constructor, and getEditContent returns the raw
 * text.
 */
package com.dalverex.Jp.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalverex.Jp.utils.ResUtil;

/**
 * 验证码输入框：输满6位时通知完成，少于6位时通知内容无效
 */
public class VerifyCodeView extends LinearLayout {
    private static final int CODE_LENGTH = 6;

    private EditText codeInput;
    private InputCompleteListener inputCompleteListener;

    public VerifyCodeView(Context context) {
        this(context, null);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "hg_view_verify_code"), this);
        initViews();
    }

    private void initViews() {
        codeInput = findViewById(ResUtil.getId(getContext(), "id", "et_code"));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before a listener is set are not reported, and setting one later does
                // not replay the current state.
                if (inputCompleteListener == null) {
                    return;
                }
                // Runs on every edit, not once; e.g. each change that leaves 6 or more characters
                // calls inputComplete again, and deleting from 6 to 5 calls invalidContent.
                if (s.length() >= CODE_LENGTH) {
                    inputCompleteListener.inputComplete();
                } else {
                    inputCompleteListener.invalidContent();
                }
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public String getEditContent() {
        // Returned untrimmed, unlike the fields read by the other forms.
        return codeInput.getText().toString();
    }

    public interface InputCompleteListener {
        void inputComplete();

        void invalidContent();
    }
}
