/*
 * Installs CrashHandler as the default uncaught-exception handler and calls it directly with an
 * exception. It then checks that exactly one file in ERROR_INFO_PATH holds the trace. The earlier
 * default handler is cleared before init and restored in finally, so tests after this one keep it.
 * The folder must hold no earlier log, or the count of one fails.
 */
package com.norvavel.music.fm.apperror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvavel.music.fm.constdata.ShareData;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** N15: an uncaught exception leaves a crash log where MainApplication picks up the files it uploads. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Test
    public void writesTheCrashLogToTheUploadFolder() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(null);
        try {
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            // The handler is called by hand, not by throwing, so the test thread goes on to check
            // the file.
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        File[] logs = new File(ShareData.ERROR_INFO_PATH).listFiles();
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The whole log is the failure message, so a miss shows what was written.
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
    }
}
