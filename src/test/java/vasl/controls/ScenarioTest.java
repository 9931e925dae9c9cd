/*
 * Opens one Scenario window in a fresh working directory and drives it without a server. Board and
 * counter lines are fed straight to processRemoteCommand. File dialogs that never show return
 * preset files. Modal questions are answered by pressing their buttons from another thread. Every
 * test shares that one window, and each sets up the map it needs.
 */
package vasl.controls;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Label;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import vasl.TestWork;
import vasl.tools.dialogs.Warning;
import vasl.tools.dialogs.YesNoCancelQuery;

/** Jobs of the control window: start, Close Scenario, Save Map Image / as Text, Save and Load Game. */
public class ScenarioTest {
    static File dir;
    static Scenario scen;
    /**
     * One counter line: position 56,32, owner alice, image tk, then a false flag and a 0.
     */
    static String TANK = "count\t56\t32\talice\ttk\tfalse\t0";

    @BeforeClass
    public static void start() throws Exception {
        dir = TestWork.setUp("NAME alice", "HOST localhost:1");
        EventQueue.invokeAndWait(() -> scen = new Scenario());
    }

    /** A file dialog that does not show and answers with the given file of the working directory. */
    static FileDialog file(File dir, String name) {
        // The program reads the directory and file from this dialog. Because setVisible does
        // nothing, no window appears and nothing blocks.
        FileDialog fd = new FileDialog(new Frame()) {
            public void setVisible(boolean b) { }
        };
        fd.setDirectory(dir.getPath());
        fd.setFile(name);
        return fd;
    }

    /** Lines as the game server delivers them. */
    static void remote(Scenario s, String... lines) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // Run on the event thread, the same thread that handles the window's own events.
            for (String l : lines) s.map.processRemoteCommand(l);
        });
    }

    @Test
    public void startShowsMenusStatusAndChat() throws Exception {
        assertTrue(scen.isShowing() && scen.status.isShowing() && scen.chat.isShowing() && scen.say.isShowing());
        for (String item : new String[] { "New Scenario", "Close Scenario", "Load Game", "Save Game",
                "Tournament mode", "Edit Preferences", "Show/Hide Toolbar", "Check LOS", "Delete",
                "Mark All Unmoved", "Save Map Image", "Save Map as Text" })
            TestWork.menuItem(scen, item);
    }

    /** In a working directory without VASLdata (ScenarioTest.main in a JVM of its own). */
    @Test
    public void missingDataWarnsAndEnds() throws Exception {
        // Runs this class's main in a child JVM with the same class path, in an empty temporary
        // directory. The child's error stream is merged into its output.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), ScenarioTest.class.getName())
                .directory(Files.createTempDirectory("nodata").toFile()).redirectErrorStream(true).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(p.getInputStream().readAllBytes());
        // Exit code 0 can only come from the program ending itself; main's own exit after its 20 s
        // wait would give 3.
        assertTrue(out, out.startsWith("Error reading file") && p.exitValue() == 0);
    }

    public static void main(String[] args) throws Exception {
        // Run on another thread because the warning dialog blocks it.
        TestWork.background(() -> Scenario.main(args));
        Warning w = TestWork.window(Warning.class);
        System.out.println(TestWork.find(w, Label.class, null).getText());
        TestWork.press(w, "OK");
        // Leaves time for the program to exit by itself after OK; otherwise the exit code 3 makes
        // the test fail.
        Thread.sleep(20000);
        System.exit(3);
    }

    @Test
    public void closeScenarioAsksToSaveChanges() throws Exception {
        remote(scen, "bd1 0 0", TANK, "end_save");
        scen.sendMessage("CHAT hello");
        assertTrue(scen.modified && scen.map.close.isEnabled());
        // Chosen from a background thread because the question dialog blocks until it is answered.
        TestWork.background(() -> TestWork.choose(scen.map.close));
        // No closes the scenario without saving.
        TestWork.press(TestWork.window(YesNoCancelQuery.class), "No");
        TestWork.waitUntil("closed", () -> !scen.map.close.isEnabled());
        assertEquals("", scen.map.boardLayout());
        assertFalse(TestWork.menuItem(scen, "Save Game").isEnabled());
        // shown again at the same size, the map window still makes room for its zoom button
        remote(scen, "bd1 0 0", "end_save");
        Button zoom = scen.map.zoomOut;
        TestWork.waitUntil("zoom button", () -> zoom.getWidth() > 0 && zoom.getParent().getWidth() > zoom.getWidth());
    }

    @Test
    public void saveMapImageAndText() throws Exception {
        remote(scen, "bd1 0 0", TANK, "end_save");
        scen.fdSave = file(dir, "map.ppm");
        TestWork.choose(TestWork.menuItem(scen, "Save Map Image"));
        byte[] ppm = Files.readAllBytes(new File(dir, "map.ppm").toPath());
        // A P6 header for 560 by 512 pixels with a maximum of 255, followed by three bytes per
        // pixel; the header is 15 characters.
        String head = "P6\n560 512\n255\n";
        assertEquals(head, new String(ppm, 0, head.length()));
        assertEquals(head.length() + 560 * 512 * 3, ppm.length);
        // Pixel (300, 300) starts at 15 + (300 * 560 + 300) * 3 = 504915.
        int at = head.length() + (300 * 560 + 300) * 3; // board colour away from the counter
        assertEquals(0x88aa55, (ppm[at] & 255) << 16 | (ppm[at + 1] & 255) << 8 | ppm[at + 2] & 255);

        scen.fdSave = file(dir, "map.txt");
        TestWork.choose(TestWork.menuItem(scen, "Show my concealed"));
        assertEquals("B1\n  Tank\n", new String(Files.readAllBytes(new File(dir, "map.txt").toPath())));
    }

    @Test
    public void savedGameLoadsBackTheSameLayoutAndCounters() throws Exception {
        // A layout of two boards, with an overlay on the first and the second board's line ending
        // in r, plus two counters.
        remote(scen, "bd1 0 0 ov:X@C3bd2 0 1 r", TANK, "count\t112\t128\talice\tdm\tfalse\t0", "end_save");
        String layout = scen.map.boardLayout(), counters = scen.map.counterList();
        scen.fdSave = file(dir, "game");
        // The chat message sets modified, so the assertion after the save shows that saving
        // cleared it.
        scen.sendMessage("CHAT changed");
        EventQueue.invokeAndWait(() -> TestWork.choose(TestWork.menuItem(scen, "Save Game")));
        assertFalse(scen.modified);
        assertEquals(layout + "\n" + counters + "end_save\n", new String(Files.readAllBytes(new File(dir, "game").toPath())));

        // Loads a different board first, so matching values afterwards can only come from the
        // loaded file.
        remote(scen, "bd2 0 0", "end_save");
        scen.fdLoad = file(dir, "game");
        EventQueue.invokeAndWait(() -> TestWork.choose(TestWork.menuItem(scen, "Load Game")));
        assertEquals(layout, scen.map.boardLayout());
        assertEquals(counters, scen.map.counterList());
    }
}
