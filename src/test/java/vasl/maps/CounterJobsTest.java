package vasl.maps;

import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;
import static vasl.TestWork.*;

import java.awt.Point;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import vasl.controls.Scenario;
import vasl.counters.Counter;
import vasl.counters.Labeled;
import vasl.counters.Stack;

/** Counters on the map: keys, mouse moves and reports, Delete and Mark All Unmoved (jobs 7, 8, 11). */
public class CounterJobsTest {
    static Scenario scen;
    static Map map;

    @BeforeClass
    public static void start() throws Exception {
        setUp("NAME alice", "HOST localhost:1", "MapSize 700\t640", "markMoved true");
        scen = new Scenario();
        map = scen.map;
        map.processRemoteCommand("bd1 0 0");
        map.processRemoteCommand("end_save");
        waitUntil("map window", () -> map.isShowing());
    }

    /** Adds a counter at a map point as a remote does; returns the stack there. */
    static Stack add(String kind, int x, int y, String rest) {
        map.processRemoteCommand("ADD" + kind + "\t" + x + "\t" + y + "\t" + rest);
        return map.find(new Point(x, y));
    }

    /** A mouse event at a map point. */
    static void at(int id, int x, int y, int mods) {
        mouse(map, id, (int) (x * map.zoom) - map.holder.xoff, (int) (y * map.zoom) - map.holder.yoff, mods);
    }

    /** A right click at a map point as the toolkit sends it: the button mask on the press only. */
    static void rightClick(int x, int y) {
        for (int id : new int[] { MOUSE_PRESSED, MOUSE_RELEASED })
            map.dispatchEvent(new MouseEvent(map, id, System.currentTimeMillis(), id == MOUSE_PRESSED ? BUTTON3_DOWN_MASK : 0,
                    (int) (x * map.zoom) - map.holder.xoff, (int) (y * map.zoom) - map.holder.yoff, 1, false, BUTTON3));
    }

    static void move(int x0, int y0, int x1, int y1) {
        at(MOUSE_PRESSED, x0, y0, 0);
        at(MOUSE_RELEASED, x1, y1, 0);
    }

    @Test
    public void counterKeys() throws Exception {
        Stack s = add("unit", 56, 32, "bob\tblank\t\tge\tfalse\tfalse\t0");
        add("gun", 56, 32, "bob\tgun;A;1,2\t\tge\tfalse\t3\tfalse\t1");
        Counter u = s.counter[0], g = s.counter[1];
        move(56, 32, 56, 32);
        assertTrue(map.isSelected(g));
        for (char c : "oxcfLA\n".toCharArray())
            type(map, c);
        assertEquals("alice", u.owner);
        assertEquals("gun\t56\t32\talice\tgun;A;1,2\tA\tge\ttrue\t4\ttrue\t1", g.toString());
        type(map, 'k');
        assertEquals(3, s.ncounters);
        key(map, KeyEvent.VK_DOWN);
        assertSame(g, s.counter[0]);
        // d deletes all selected counters; the emptied stack leaves the map
        int n = map.nstacks;
        for (int i = 0; i < 3; i++)
            map.select(s.counter[i]);
        type(map, 'd');
        assertEquals(0, s.ncounters);
        assertEquals(n - 1, map.nstacks);
        // Backspace clears the labels of the labeled counters among the selected ones
        Stack t = add("lab", 168, 288, "alice\tblank\tA\tfalse\t0");
        add("count", 168, 288, "alice\tblank\tfalse\t1");
        map.select(t.counter[0]);
        map.select(t.counter[1]);
        type(map, 'L');
        type(map, '\b');
        assertEquals("", ((Labeled) t.counter[0]).label);
        assertEquals(0, map.changingLabel.size());
    }

    @Test
    public void mouseMovesAndReports() throws Exception {
        Stack s = add("unit", 112, 128, "alice\tblank\t\tge\tfalse\tfalse\t0");
        add("veh", 112, 128, "alice\tblank;tk\t\tge\tfalse\tfalse\t1");
        Counter u = s.counter[0], v = s.counter[1];
        move(112, 128, 224, 128);
        String chat = find(scen, TextArea.class, null).getText();
        assertTrue(chat, chat.contains("* Blank, Blank moves E3 *"));
        assertEquals(new Point(224, 128), v.s.pos);
        assertSame(u.s, v.s);
        assertEquals("(moved)", ((Labeled) u).label);
        // right-click fans the stack out; dragging its upper counter splits it
        rightClick(224, 128);
        assertTrue(u.s.expanded);
        map.selectNone();
        move(224 + 16, 128 - 30, 336, 128);
        assertTrue(find(scen, TextArea.class, null).getText().contains("* Blank splits into G3 *"));
        assertEquals(new Point(336, 128), v.s.pos);
        assertEquals(new Point(224, 128), u.s.pos);
    }

    @Test
    public void deleteMarkersAndMarkAllUnmoved() throws Exception {
        add("count", 0, 256, "alice\tdm\tfalse\t0");
        Stack s = add("lab", 56, 288, "alice\tblank\tA(moved)\tfalse\t0");
        add("count", 56, 288, "bob\tdm\tfalse\t1");
        choose(menuItem(scen, "DM"));
        assertFalse(map.counterList().contains("\tdm\t"));
        assertEquals(1, s.ncounters);
        key(map, KeyEvent.VK_F8);
        assertEquals("A", ((Labeled) s.counter[0]).label);
    }

    /** Dragging a stack moves only the counters that are neither hidden from me nor immobile. */
    @Test
    public void hiddenAndImmobileCountersStay() throws Exception {
        Stack s = add("rot", 448, 128, "none\tblank\tfalse\t2\t0");
        add("unit", 448, 128, "HIPbob\tblank\t\tge\tfalse\tfalse\t1");
        add("unit", 448, 128, "alice\tblank\t\tge\tfalse\tfalse\t2");
        Counter rot = s.counter[0], hidden = s.counter[1], mine = s.counter[2];
        assertTrue(hidden.invisible && rot.immobile);
        move(448, 128, 448, 256);
        assertEquals(new Point(448, 256), mine.s.pos);
        assertEquals(1, mine.s.ncounters);
        assertEquals(new Point(448, 128), rot.s.pos);
        assertEquals(new Point(448, 128), hidden.s.pos);
    }
}
