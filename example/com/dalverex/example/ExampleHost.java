/*
 * Runs as a Robolectric test on SDK 35, with a local PlatformServer on port 18790 and a plain
 * Activity in the game's place. The test drives the channel classes through init and then login.
 * Each step blocks in waitFor, which pumps the main looper until its condition holds or 15 seconds
 * pass. printTexts then walks the newest dialog's view tree and prints its text. The server is
 * stopped in a finally block, so it is stopped even when a step throws.
 */
package com.dalverex.example;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverex.server.PlatformServer;
import com.welrilio.channel.higamechannel.ZhangKunDalveRexAdChannelAPI;
import com.welrilio.channel.higamechannel.ZhangKunDalveRexChannelAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Does the aggregation host's part: creates the channel classes over a plain Activity standing for the game, calls
 * init and then login against the platform server stand-in, and prints what the game receives and the SDK screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer();
        // Started before any channel call so the server is already listening when init and login
        // run.
        server.start(18790);
        try {
            // setup() takes the Activity through create, start and resume, so the SDK gets a
            // resumed Activity to show dialogs over.
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            ZhangKunDalveRexChannelAPI channel = new ZhangKunDalveRexChannelAPI();
            ZhangKunDalveRexAdChannelAPI adChannel = new ZhangKunDalveRexAdChannelAPI();
            System.out.println("[game] app name: " + ZhangKunDalveRexAdChannelAPI.getAppName(game));

            // Set from the init callback, which may run on another thread; AtomicBoolean makes the
            // write visible to waitFor's polling loop.
            AtomicBoolean initDone = new AtomicBoolean();
            channel.init(game, (code, data) -> {
                System.out.println("[game] init callback: code " + code + (code == 0 ? " (success)" : " (failure)"));
                initDone.set(true);
            });
            // Login starts once init has reported, or after the 15 second limit if it never does;
            // the test carries on either way.
            waitFor(initDone::get);

            channel.login(game, (code, data) -> System.out.println("[game] login callback: code " + code + ", data " + data),
                    () -> System.out.println("[game] account logout"));
            // Waits until a dialog exists and is showing; getLatestDialog returns null until some
            // dialog has been shown, hence the null check before isShowing.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

            Dialog screen = ShadowDialog.getLatestDialog();
            System.out.println("[game] SDK screen showing: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
            // Skipped when no dialog appeared in time, so the run prints "none" instead of
            // failing.
            if (screen != null) printTexts(screen.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Polls done about every 20 ms, running pending main-looper tasks before each sleep so posted
     * callbacks and dialog shows can happen. It gives up after 15000 ms without throwing, so a
     * condition that never holds only delays the test. The final idleMainLooper runs whatever the
     * last step posted.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first walk that prints each visible TextView's text, or its hint when the text is
     * empty; a view that is INVISIBLE or GONE is skipped along with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) System.out.println("  | " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
