/*
 * Tests Logger's console and file output. Each test restarts it with a fresh Config: a new temp
 * directory, INFO level, 300-byte files and three backups. The @After hook shuts Logger down and
 * clears its static config so the next init starts over. The console test reads Robolectric's
 * captured log under the "hilog" tag. The rotation test writes forty numbered lines and reads back
 * which numbers survived across the files.
 */
package com.dalverex.Jp.utils;

import static org.junit.Assert.*;

import com.dalverex.Jp.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

public class LoggerTest extends SdkTestSupport {

    /** Logger sets itself up once per process; each test starts it afresh with its own config. */
    private File restart(boolean file) throws Exception {
        forget();
        Logger.Config config = new Logger.Config();
        config.logDir = Files.createTempDirectory("logs").toString();
        config.enableFile = file;
        config.logLevel = Logger.Level.INFO;
        // With lines of about forty characters plus a prefix, a 300-byte limit holds only a few
        // lines, so forty lines force several rotations.
        config.maxFileSize = 300;
        config.maxBackupFiles = 3;
        Logger.init(RuntimeEnvironment.getApplication(), config);
        return new File(config.logDir);
    }

    @After
    public void forget() {
        Logger.shutdown();
        ReflectionHelpers.setStaticField(Logger.class, "config", null);
    }

    @Test
    public void consoleKeepsTheLevelAndFollowsUpdateEnableLog() throws Exception {
        restart(false);
        ShadowLog.clear();
        Logger.d("T", "below the level");
        Logger.i("T", "info");
        Logger.e("boom");
        Logger.updateEnableLog(false);
        Logger.w("T", "while off");
        Logger.updateEnableLog(true);
        Logger.w("T", "back on");
        List<String> lines = new ArrayList<>();
        // item.type is the android.util.Log priority, so 4, 5 and 6 in the expected strings mean
        // INFO, WARN and ERROR.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("hilog")) lines.add(item.type + item.msg);
        // The DEBUG line falls below INFO, and the WARN written while disabled is dropped; the
        // single-argument error is logged with "hilog" as its tag.
        assertEquals(Arrays.asList("4[T] >>> info", "6[hilog] >>> boom", "5[T] >>> back on"), lines);
    }

    /** The NN of each "line NN" in the log files, oldest file first. */
    private static List<Integer> lines(File dir) {
        List<Integer> kept = new ArrayList<>();
        File[] files = dir.listFiles();
        // Name order works as age order here: the date is shared and only the suffix from 1 to 3
        // differs.
        Arrays.sort(files);
        try {
            for (File f : files) {
                // The 400-byte bound gives room above the 300-byte limit for the line that
                // triggers a rotation.
                assertTrue(f.getName(), f.getName().matches("hilog_\\d{4}-\\d\\d-\\d\\d_[123]\\.log") && f.length() < 400);
                for (String line : Files.readAllLines(f.toPath())) {
                    if (line.contains("line ")) kept.add(Integer.parseInt(line.replaceAll(".*line (\\d\\d).*", "$1")));
                }
            }
        } catch (java.io.IOException renamedWhileRotating) {
            // A file can be renamed between listing and reading; an empty result makes the waitFor
            // predicate retry instead of failing.
            kept.clear();
        }
        return kept;
    }

    @Test
    public void fileLogRotatesOverTheNewestFiles() throws Exception {
        File dir = restart(true);
        for (int i = 0; i < 40; i++) Logger.i("T", String.format("line %02d ..............", i));
        // Polls until the last line is readable from disk before checking anything.
        waitFor(() -> lines(dir).contains(39));
        Logger.updateEnableLog(false);
        // Written after logging is switched off, so the last kept number must still be 39.
        Logger.i("T", "line 99 not written");

        // Forty lines still leave exactly three files, the limit set in restart.
        assertEquals(3, dir.listFiles().length);
        List<Integer> kept = lines(dir);
        assertTrue(kept.toString(), kept.get(0) > 0); // the oldest went with the oldest file
        for (int i = 0; i < kept.size(); i++) assertEquals(kept.get(0) + i, (int) kept.get(i)); // in order, none lost
        assertEquals(39, (int) kept.get(kept.size() - 1));
    }
}
