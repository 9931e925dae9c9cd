/*
 * Tests how VersionChecker decides whether a board needs an update, and how the Ignore and Stop
 * buttons end an update. setUp runs once and sets a user and host through TestWork, copies the
 * stub update tree into a temporary directory, and points the vasl.updates property at that copy.
 * update runs the checker's update on a background thread, so the test thread can press buttons in
 * the DownloadQuery and DownloadTracker windows; the outcome is left in the shared static result
 * field.
 */
package vasl.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import vasl.TestWork;

/** Rules of board updates: which versions need one, Ignore, and Stop. */
public class VersionCheckerTest {
    static File src;
    static boolean result;

    @BeforeClass
    public static void setUp() throws Exception {
        TestWork.setUp("NAME alice", "HOST localhost:1");
        src = Files.createTempDirectory("updates").toFile();
        TestWork.copyTree(new File(TestWork.ROOT, "stubs/updates").toPath(), src.toPath());
        System.setProperty("vasl.updates", src.toURI().toString());
    }

    static Thread update(String... files) {
        // result is written by the background thread and read only after join.
        return TestWork.background(() -> result = VersionChecker.getChecker().update(new Vector(Arrays.asList(files))));
    }

    @Test
    public void onlyAnotherVersionOnTheSourceNeedsAnUpdate() {
        VersionChecker v = VersionChecker.getChecker();
        // Against the copied source, bd1 at 1.0 needs no update, while bd1 at 1.1 and bd2 at 1.0
        // do.
        assertTrue(v.checkVersion("bd1", "1.1"));
        assertFalse(v.checkVersion("bd1", "1.0"));
        assertTrue(v.checkVersion("bd2", "1.0"));
        try {
            System.setProperty("vasl.updates", new File(src, "missing").toURI().toString());
            // A missing source directory, or no property at all, counts as needing an update.
            assertTrue(v.checkVersion("bd1", "1.0"));
            System.clearProperty("vasl.updates");
            assertTrue(v.checkVersion("bd1", "1.0"));
        } finally {
            // Restores the source for the other tests, even if an assertion fails.
            System.setProperty("vasl.updates", src.toURI().toString());
        }
    }

    @Test
    public void ignoreDownloadsNothing() throws Exception {
        Thread t = update("bd1");
        TestWork.press(TestWork.window(DownloadQuery.class), "Ignore");
        t.join(20000);
        assertFalse(result);
        assertEquals("1.0", VersionChecker.getChecker().localVersion("bd1"));
    }

    @Test
    public void stopEndsTheDownload() throws Exception {
        // a pipe nobody writes to: reading bd2 never ends by itself
        new ProcessBuilder("mkfifo", new File(src, "bd2").getPath()).start().waitFor();
        Thread t = update("bd2", "bd1");
        TestWork.press(TestWork.window(DownloadQuery.class), "Update only these files");
        TestWork.press(TestWork.window(DownloadTracker.class), "Stop");
        t.join(20000);
        // The thread must end within the 20-second join and report failure, and bd1, listed after
        // the blocked bd2, keeps its local 1.0.
        assertFalse(t.isAlive() || result);
        assertEquals("1.0", VersionChecker.getChecker().localVersion("bd1"));
    }
}
