package com.welrilio.channel.higamechannel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalverex.Jp.SdkTestSupport;
import com.dalverex.Jp.ui.dialog.UpdateDialog;

import org.json.JSONObject;
import org.junit.Test;

public class ChannelInitTest extends SdkTestSupport {

    @Test
    public void initSucceedsAgainstThePlatform() {
        assertEquals(0, init());
    }

    @Test
    public void unknownGameAndNetworkErrorReport1008() throws Exception {
        startServer(new JSONObject().put("games", new JSONObject().put("9999", "other")));
        assertEquals(1008, init());

        server.stop();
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
