/*
 * Checks channel start-up against the platform the tests run. A normal init reports code 0, and by
 * then the stored login config is already written. An unknown game, an unreachable server or an
 * answer without its init object each report 1008. An update prompt with force flag 1 stays open
 * on the back key; with flag 2 it closes.
 */
package com.welrilio.channel.higamechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.ui.dialog.UpdateDialog;
import com.dalverex.Jp.utils.SPHelper;

import org.json.JSONObject;
import org.junit.Test;

public class ChannelInitTest extends SdkTestSupport {

    @Test
    public void initSucceedsAgainstThePlatformWithItsConfigAlreadyApplied() {
        // One-slot array, so the callback lambda can store the text that the test thread polls.
        String[] seen = new String[1];
        channel.init(activity, (c, data) -> seen[0] = c + ":"
                + new SPHelper(activity, SPHelper.FILE_LOGIN_MEMORY).get("taptapLoginSwitch", ""));
        waitFor(() -> seen[0] != null);
        assertEquals("0:1", seen[0]);
    }

    @Test
    public void unknownGameNetworkErrorAndAnswerWithoutConfigReport1008() throws Exception {
        // Here the platform knows only game 9999, so it refuses the SDK's own game id as unknown.
        startServer(new JSONObject().put("games", new JSONObject().put("9999", "other")));
        assertEquals(1008, init());

        server.stop();
        assertEquals(1008, init());

        startServer(new JSONObject().put("init", new JSONObject())); // an answer without its config
        assertEquals(1008, init());
    }

    @Test
    public void forcedUpdateCannotBeClosedAnOptionalOneCan() throws Exception {
        for (String force : new String[]{"1", "2"}) {
            startServer(new JSONObject().put("init.forceUpdate", force).put("init.versionIsNew", "0"));
            assertEquals(0, init());
            UpdateDialog dialog = waitForDialog(UpdateDialog.class);
            dialog.onBackPressed();
            assertEquals(force.equals("1"), dialog.isShowing());
        }
    }
}
