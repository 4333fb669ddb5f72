// Stand-in for the TapTap SDK's signed-in account (com.taptap.sdk.login.TapTapAccount).
package com.taptap.sdk.login;

public class TapTapAccount {

    private final String openId;
    private final String name;

    public TapTapAccount(String openId, String name) {
        this.openId = openId;
        this.name = name;
    }

    public String getOpenId() {
        return openId;
    }

    public String getName() {
        return name;
    }
}
