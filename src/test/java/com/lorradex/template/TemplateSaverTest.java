/*
 * Tests TemplateSaver.saveTemplate through a callback Recorder. Recorder stores the outcome as a
 * string and releases a one-shot latch on either callback, so a test can wait with a timeout or
 * check at once with zero. A saved item reports a null result, and a second save under a taken
 * name reports an error. A null item, an item built with true as its third argument, and one with
 * a null body get no callback.
 */
package com.lorradex.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback.ResultCallback;
import com.lorradex.item.TemplateItem;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TemplateSaverTest {

    private static class Recorder implements ResultCallback {
        /**
         * Count of one: the first callback releases await; a later one would not block but would
         * overwrite outcome.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written by the callback thread and read by the test thread once the latch opens.
         */
        volatile String outcome;

        @Override
        public void onResult(Object result) {
            outcome = "result:" + result;
            done.countDown();
        }

        @Override
        public void onError() {
            outcome = "error";
            done.countDown();
        }

        boolean await(long millis) throws InterruptedException {
            return done.await(millis, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void savedItemDeliversResult() throws Exception {
        Recorder recorder = new Recorder();
        TemplateSaver.saveTemplate(new TemplateItem("saved", "body", false), recorder);
        assertTrue(recorder.await(2000));
        // Concatenating a null result gives "result:null".
        assertEquals("result:null", recorder.outcome);
    }

    @Test
    public void skippedItemsNeverCallBackAndStoreFailureReportsError() throws Exception {
        Recorder nullItem = new Recorder();
        Recorder excluded = new Recorder();
        Recorder noTemplate = new Recorder();
        TemplateSaver.saveTemplate(null, nullItem);
        TemplateSaver.saveTemplate(new TemplateItem("excluded", "body", true), excluded);
        TemplateSaver.saveTemplate(new TemplateItem("empty", null, false), noTemplate);

        // The store keeps one template per name, so a second save under a taken name fails.
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        TemplateSaver.saveTemplate(new TemplateItem("taken", "a", false), first);
        // Waiting for the first save keeps the second from racing it for the name.
        assertTrue(first.await(2000));
        TemplateSaver.saveTemplate(new TemplateItem("taken", "b", false), second);
        assertTrue(second.await(2000));
        assertEquals("error", second.outcome);

        // Tasks run in order on one thread, so any callback for the skipped items would have come by now.
        assertFalse(nullItem.await(0));
        assertFalse(excluded.await(0));
        assertFalse(noTemplate.await(0));
    }
}
