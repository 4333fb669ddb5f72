/*
 * Tests binding a game role through BindLoginHelper. Every listener appends "tag ok uid sign" or
 * "tag fail msg" to one shared list, so tests check both content and order. A new adult role
 * passes real-name entry in the LoginDialog and binds. Binding it again succeeds without the
 * dialog. A minor role meets the age limit. An empty role id and a stopped server reach the
 * listener as failures.
 */
package com.dalverex.Jp.utils.helper;

import static org.junit.Assert.*;

import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.listener.LoginListener;
import com.dalverex.Jp.ui.dialog.LimitAgeDialog;
import com.dalverex.Jp.ui.dialog.LoginDialog;
import com.dalverex.Jp.utils.ResUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BindLoginHelperTest extends SdkTestSupport {
    private final List<String> results = new ArrayList<>();

    private LoginListener listener(String tag) {
        return new LoginListener() {
            @Override
            public void onSuccess(String uid, String sign) {
                results.add(tag + " ok " + uid + " " + sign);
            }

            @Override
            public void onFailed(String msg) {
                results.add(tag + " fail " + msg);
            }
        };
    }

    private LoginDialog realName(String idCard) {
        LoginDialog d = waitForDialog(LoginDialog.class);
        type(d, "et_name", "李四");
        type(d, "et_id_card", idCard);
        click(d, "tv_ok");
        return d;
    }

    @Test
    public void newRoleVerifiesItsNameThenBindsAndLaterBindsDirectly() {
        assertEquals(0, init());
        // A login result would land in the same list, so the exact match on the first entry also
        // shows the bind listener answered first.
        CallbackManager.getInstance().setLoginListener(listener("login"));
        BindLoginHelper.bind(activity, "role-01", listener("bind"));
        LoginDialog d = realName(idCardBornYearsAgo(25));
        // The bind result arrives later, so the test waits for it.
        waitFor(() -> !results.isEmpty());
        String uid = CurrentUserConfig.getInstance().getUid();
        // The uid and sign reported to the bind listener equal the current user's, so binding
        // leaves that user signed in.
        assertEquals("bind ok " + uid + " " + CurrentUserConfig.getInstance().getSign(), results.get(0));
        assertFalse(d.isShowing());

        // The second bind of the same role shows no real-name dialog and still reports success for
        // the same uid.
        BindLoginHelper.bind(activity, "role-01", listener("bind"));
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("bind ok " + uid + " "));
    }

    @Test
    public void minorRoleIsAgeLimitedAndFailuresReachTheListener() {
        init();
        BindLoginHelper.bind(activity, "role-02", listener("bind"));
        LoginDialog d = realName(idCardBornYearsAgo(12));
        // The tv_detail view appears in the dialog after a minor's ID card is submitted.
        waitFor(() -> d.findViewById(ResUtil.getId(activity, "id", "tv_detail")) != null);
        // Binding the limited role again brings up LimitAgeDialog and reports nothing to the
        // listener.
        BindLoginHelper.bind(activity, "role-02", listener("bind"));
        waitForDialog(LimitAgeDialog.class);
        assertTrue(results.isEmpty());

        BindLoginHelper.bind(activity, "", listener("bind"));
        waitFor(() -> results.size() == 1);
        // An empty role id fails with the server's parameter-error message.
        assertEquals("bind fail 参数错误", results.get(0));
        server.stop();
        BindLoginHelper.bind(activity, "role-03", listener("bind"));
        waitFor(() -> results.size() == 2);
        // With the server stopped, the failure message starts with "net error".
        assertTrue(results.get(1), results.get(1).startsWith("bind fail net error"));
    }
}
