/*
 * Static network settings for the whole SDK: the mutable host and agreement URLs, filled at
 * runtime, and the fixed paths that RequestHelper appends to host. Paths are grouped by prefix:
 * /sdk for start-up, /user for account actions, /pay for orders, /game for in-game features and
 * /float.
 */
package com.dalverex.Jp.config;

/**
 * 网络配置: the server address (manifest meta-data "dalverex_server_url") and the request paths.
 */
public class HttpConfig {

    /** 服务器地址, e.g. http://host:port */
    public static String host = "";

    /** 用户协议与隐私协议, set from the init answer */
    public static String UserProtocolUrl = "";
    public static String PrivacyPolicyUrl = "";

    public static final String INIT = "/sdk/init";
    public static final String AD_CONFIG = "/sdk/adConfig";

    public static final String SEND_CODE = "/user/sendCode";
    public static final String CODE_LOGIN = "/user/codeLogin";
    public static final String PWD_LOGIN = "/user/pwdLogin";
    public static final String TAP_LOGIN = "/user/tapLogin";
    public static final String BIND_LOGIN = "/user/bindLogin";
    public static final String VERIFY_PHONE = "/user/verifyPhone";
    public static final String USER_INFO = "/user/info";
    public static final String SET_PWD = "/user/setPwd";
    public static final String CHANGE_PWD = "/user/changePwd";
    public static final String FORGET_PWD = "/user/forgetPwd";
    public static final String REAL_NAME = "/user/realName";
    public static final String BIND_PHONE = "/user/bindPhone";

    /**
     * RequestHelper's method names differ from these: PAY_CREATE backs requestSelectPayDitch,
     * SELECT_ROLE backs requestSelectRole and AD_CONFIG backs requestJuheAdConfig.
     */
    public static final String PRODUCT_INFO = "/pay/productInfo";
    public static final String PAY_CREATE = "/pay/create";
    public static final String CHECK_ORDER = "/pay/checkOrder";

    public static final String SELECT_ROLE = "/game/role";
    public static final String GAME_TIME = "/game/time";
    public static final String INVITE_REVIEW = "/game/inviteReview";
    public static final String GIFT_CODE = "/game/giftCode";
    public static final String DAILY_SIGN_IN = "/game/dailySignIn";
    public static final String HIDE_DAILY_SIGN_IN = "/game/hideDailySignIn";
    public static final String WE_COM = "/game/weCom";
    public static final String VIP_CUSTOMER = "/game/vipCustomer";
    public static final String OPEN_SERVER = "/game/openServer";

    public static final String FLOAT_CUSTOMER = "/float/customer";
    public static final String FLOAT_FULI = "/float/fuli";
}
