/*
 * Covers preferences in three tests: values typed in the editor are saved and a newly built Pref
 * reads them back, check refuses an empty name after a warning, and tournament mode locks the name
 * field and stops a click from selecting bob's counter. Scenario building and AWT events run on
 * the event thread through invokeAndWait, while menu actions that open dialogs run on background
 * threads.
 */
package vasl.tools;

import static org.junit.Assert.*;

import java.awt.CheckboxMenuItem;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.Test;

import vasl.TestWork;
import vasl.controls.Scenario;
import vasl.tools.dialogs.Warning;

/** Preferences: edited, written to VASLPref and read back; the name check; tournament mode. */
public class PrefTest {
    static Scenario scen;

    @BeforeClass
    public static void start() throws Exception {
        TestWork.setUp("NAME alice", "HOST localhost:1");
        EventQueue.invokeAndWait(() -> scen = new Scenario());
    }

    @Test
    public void editedPreferencesAreWrittenAndReadBack() throws Exception {
        EventQueue.invokeAndWait(() -> scen.setLocation(30, 40));
        // The window's place is saved to the preferences, so the test polls until it arrives.
        TestWork.waitUntil("place saved", () -> Pref.getPrefs().controlLocation.equals(new Point(30, 40)));

        TestWork.background(() -> TestWork.choose(TestWork.menuItem(scen, "Edit Preferences")));
        PrefEditor ed = TestWork.window(PrefEditor.class);
        ed.name.setText("bob");
        ed.host.setText("example.net:6000");
        ed.boardURL.setText("/tmp/b/");
        ed.reportMoves.setState(false);
        ed.centerOnMove.setState(false);
        ed.markMoved.setState(true);
        ed.snapLOS.setState(false);
        ed.fontSize.select("16");
        // Choice.select fires no item event, so one is sent to apply the new size at once.
        EventQueue.invokeAndWait(() -> ed.fontSize.dispatchEvent(
                new ItemEvent(ed.fontSize, ItemEvent.ITEM_STATE_CHANGED, "16", ItemEvent.SELECTED)));
        assertEquals(16, scen.map.getFont().getSize());
        TestWork.press(ed, "OK");
        TestWork.waitUntil("closed", () -> !ed.isShowing());

        // The private constructor builds a second Pref as at the next start, so the values must
        // come from what OK wrote rather than from the shared instance.
        Constructor<Pref> c = Pref.class.getDeclaredConstructor();
        c.setAccessible(true);
        Pref p = c.newInstance(); // as at the next start
        // The host field is split at the colon into hostname and port 6000.
        assertEquals("bob|example.net|6000|/tmp/b/|false|false|true|false|16|java.awt.Point[x=30,y=40]",
                p.me + "|" + p.hostname + "|" + p.port + "|" + p.boardURL + "|" + p.reportMoves + "|"
                + p.centerOnMove + "|" + p.markMoved + "|" + p.snapLOS + "|" + p.fontSize + "|" + p.controlLocation);
        assertEquals("bob", p.editor.name.getText());
        assertEquals("16", p.editor.fontSize.getSelectedItem());
    }

    @Test
    public void checkWarnsAboutAMissingName() throws Exception {
        String me = Pref.getPrefs().me;
        boolean[] ok = { true };
        try {
            // Pref is shared across tests, so the finally block restores the name even when an
            // assertion fails.
            Pref.getPrefs().me = "";
            // check waits on the warning, so it runs in the background while the test presses OK.
            Thread t = TestWork.background(() -> ok[0] = Pref.getPrefs().check());
            TestWork.press(TestWork.window(Warning.class), "OK");
            t.join(20000);
            assertFalse(ok[0]);
        } finally {
            Pref.getPrefs().me = me;
        }
    }

    /** Presses the mouse on hex B1. */
    static boolean clickSelects() throws Exception {
        // Subtracting the map offset turns B1's centre (56, 32) into a point on the map panel.
        Point o = scen.map.getOffset();
        EventQueue.invokeAndWait(() -> TestWork.mouse(scen.map, MouseEvent.MOUSE_PRESSED, 56 - o.x, 32 - o.y, 0));
        return !scen.map.noneSelected();
    }

    @Test
    public void tournamentModeLocksTheNameAndConcealedEnemies() throws Exception {
        EventQueue.invokeAndWait(() -> {
            for (String l : new String[] { "bd1 0 0", "unit\t56\t32\tbob\tblank\t\tge\ttrue\tfalse\t0", "end_save" })
                scen.map.processRemoteCommand(l);
        });
        assertTrue(clickSelects());
        CheckboxMenuItem t = (CheckboxMenuItem) TestWork.menuItem(scen, "Tournament mode");
        t.setState(true);
        // setState fires no item event, so one is dispatched to switch the mode on.
        EventQueue.invokeAndWait(() -> t.dispatchEvent(
                new ItemEvent(t, ItemEvent.ITEM_STATE_CHANGED, t.getLabel(), ItemEvent.SELECTED)));
        assertTrue(Pref.getPrefs().tournyMode);
        assertFalse(Pref.getPrefs().editor.name.isEditable());
        // With tournament mode on, the same click no longer selects bob's counter.
        assertFalse(clickSelects());
    }
}
