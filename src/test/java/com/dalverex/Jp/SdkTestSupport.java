package com.dalverex.Jp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dalverex.Jp.utils.DevUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.server.PlatformServer;
import com.welrilio.channel.higamechannel.ZhangKunDalveRexChannelAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against the platform server stand-in where the manifest's setting points, with a fresh game Activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    protected PlatformServer server;
    protected Activity activity;
    protected ZhangKunDalveRexChannelAPI channel = new ZhangKunDalveRexChannelAPI();

    @Before
    public void startServerAndGame() throws Exception {
        startServer(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the stand-in with platform.json changed by {@code change}: "key" or "section.key" to a new value. */
    protected void startServer(JSONObject change) throws Exception {
        if (server != null) server.stop();
        String file = PlatformServer.DEFAULT_DATA_FILE;
        if (change != null) {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = change.keys(); keys.hasNext(); ) {
                String key = keys.next();
                int dot = key.indexOf('.');
                JSONObject target = dot < 0 ? data : data.getJSONObject(key.substring(0, dot));
                target.put(key.substring(dot + 1), change.get(key));
            }
            File tmp = File.createTempFile("platform", ".json");
            tmp.deleteOnExit();
            Files.write(tmp.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            file = tmp.getPath();
        }
        server = new PlatformServer(file);
        server.start(Uri.parse(DevUtil.getMetaData(RuntimeEnvironment.getApplication(), "dalverex_server_url")).getPort());
    }

    /** Idles the main looper (where the SDK delivers HTTP answers) until {@code done} holds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets {@code millis} of main-looper time pass (timers, delayed posts). */
    protected static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Channel init, waited for; returns the code the game received. */
    protected int init() {
        AtomicInteger code = new AtomicInteger(Integer.MIN_VALUE);
        channel.init(activity, (c, data) -> code.set(c));
        waitFor(() -> code.get() != Integer.MIN_VALUE);
        return code.get();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest dialog is a showing {@code type}. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T waitForDialog(Class<T> type) {
        waitFor(() -> type.isInstance(latestDialog()) && latestDialog().isShowing());
        return (T) latestDialog();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Dialog dialog, String idName) {
        View v = dialog.findViewById(ResUtil.getId(dialog.getContext(), "id", idName));
        assertNotNull(idName, v);
        return (T) v;
    }

    protected static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Ticks the code-login page's protocol box unless an earlier login left it ticked. */
    protected void tickProtocol(Dialog dialog) {
        if (!(boolean) new SPHelper(activity, SPHelper.FILE_LOGIN_MEMORY).get("checkProtocol", false)) {
            click(dialog, "iv_check_protocol");
        }
    }

    protected static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    protected static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    /** A resident ID card: six area digits, the birth date, four more. */
    protected static String idCardBornYearsAgo(int years) {
        return "110101" + java.time.LocalDate.now().minusYears(years).minusDays(1).toString().replace("-", "") + "1234";
    }
}
