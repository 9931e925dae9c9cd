/*
 * Drives the map window of a scenario laid out as two boards side by side, so board 2's points
 * start at x 560. All tests share one static scenario and map, so each sets the zoom or selection
 * it needs and clears what it leaves: the last test zooms out first only when the zoom is 1 or
 * more, and the click test deselects at its end.
 */
package vasl.maps;

import static org.junit.Assert.*;
import static vasl.TestWork.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import vasl.aids.CounterCanvas;
import vasl.controls.Scenario;

/** Map window, toolbar and global view (jobs 6 and 10). */
public class MapWindowsTest {
    static Scenario scen;
    static Map map;

    @BeforeClass
    public static void start() throws Exception {
        setUp("NAME alice", "HOST localhost:1");
        scen = new Scenario();
        map = scen.map;
        map.processRemoteCommand("bd1 0 0bd2 0 1");
        map.processRemoteCommand("end_save");
        // Both the map and the global view must be on screen before any test sends events to them.
        waitUntil("map window", () -> map.isShowing() && map.global.isShowing());
    }

    /** Map point (unzoomed) to a point of the map panel. */
    static Point screen(int x, int y) {
        // For example, (672, 128) at zoom 0.5 with xoff 100 gives x = 336 − 100 = 236.
        return new Point((int) (x * map.zoom) - map.holder.xoff, (int) (y * map.zoom) - map.holder.yoff);
    }

    @Test
    public void toolbarAddsTypedCounter() throws Exception {
        choose(menuItem(scen, "Show/Hide Toolbar"));
        assertTrue(map.rb.isShowing());
        // Space toggles the toolbar; the second press shows it again for the rest of the test.
        type(map, ' ');
        assertFalse(map.rb.isShowing());
        type(map, ' ');
        flush();

        TextField field = find(map.rb, TextField.class, null);
        field.setText("prep");
        // setText fires no action, so the event is sent by hand to load the typed counter.
        field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, "prep"));
        CounterCanvas canvas = find(map.rb, CounterCanvas.class, null);
        assertEquals("prep", canvas.c.type);
        // at the default map window size the toolbar keeps room for a whole counter
        assertTrue(canvas.getWidth() >= 60);

        // drop it on hex 1B4 (column 1, row 3: centre 56, 224)
        map.centerAt(new Point(56, 224));
        Point p = screen(56, 224);
        // Subtracting each ancestor's position up to the map turns the map-panel point into canvas
        // coordinates for the drag.
        for (Component k = canvas; k != map; k = k.getParent())
            p.translate(-k.getX(), -k.getY());
        int before = map.nstacks;
        drag(canvas, 5, 5, p.x, p.y, 0);
        assertEquals(before + 1, map.nstacks);
        vasl.counters.Stack s = map.stack[map.nstacks - 1];
        assertEquals("prep", s.counter[0].type);
        assertEquals("1B4", s.hexName());
    }

    @Test
    public void zoomScrollAndGlobalView() throws Exception {
        double z = map.zoom;
        press(map.holder, "Zoom out");
        assertEquals(z / 1.5, map.zoom, 1e-9);
        assertTrue(map.zoomIn.isVisible());
        // Each zoom step divides or multiplies by 1.5; F4 zooms in and F3 zooms out.
        key(map, KeyEvent.VK_F4);
        assertEquals(z, map.zoom, 1e-9);
        key(map, KeyEvent.VK_F3);
        assertEquals(z / 1.5, map.zoom, 1e-9);

        int x = map.holder.xoff, y = map.holder.yoff;
        key(map, KeyEvent.VK_RIGHT);
        key(map, KeyEvent.VK_DOWN);
        // An arrow key scrolls one hex step, 56 px across or 64 px down, times the zoom.
        assertEquals(x + (int) (56 * map.zoom), map.holder.xoff);
        assertEquals(y + (int) (64 * map.zoom), map.holder.yoff);

        // global view pixel (100, 50) is map point (337, 168)
        mouse(map.global, MouseEvent.MOUSE_PRESSED, map.global.getInsets().left + 100, map.global.getInsets().top + 50, 0);
        // Two pixels of slack allow for rounding in the scale.
        assertTrue(map.holder.distanceFromCenter(new Point(337, 168)) <= 2);
    }

    /** After zooming and scrolling, a click inside hex 2C3 picks the counter there, one outside does not. */
    @Test
    public void clickFindsHexAfterZoomAndScroll() throws Exception {
        // 2C3: second board (x + 560), column 2, row 2: centre 560 + 112, 128
        map.processRemoteCommand("ADDcount\t672\t128\talice\tdm\tfalse\t0");
        map.centerAt(new Point(672, 128));
        press(map.holder, "Zoom out");
        key(map, KeyEvent.VK_RIGHT);
        key(map, KeyEvent.VK_DOWN);

        // (692, 108) is 20 px right of and above the centre, inside 2C3; (712, 158) is 40 px right
        // and 30 px down, outside it.
        Point in = screen(672 + 20, 128 - 20), out = screen(672 + 40, 128 + 30);
        mouse(map, MouseEvent.MOUSE_PRESSED, out.x, out.y, 0);
        assertTrue(map.noneSelected());
        mouse(map, MouseEvent.MOUSE_PRESSED, in.x, in.y, 0);
        assertEquals("2C3", ((vasl.counters.Counter) map.selected.elementAt(0)).s.hexName());
        mouse(map, MouseEvent.MOUSE_RELEASED, in.x, in.y, 0);
        // The release and the deselect leave no drag or selection behind for the other tests.
        map.selectNone();
    }

    @Test
    public void zoomInThenOutKeepsCentre() throws Exception {
        if (map.zoom >= 1.0)
            press(map.holder, "Zoom out");
        key(map, KeyEvent.VK_RIGHT);
        int x = map.holder.xoff, y = map.holder.yoff;
        key(map, KeyEvent.VK_F4);
        assertNotEquals(x, map.holder.xoff);
        key(map, KeyEvent.VK_F3);
        // One pixel of slack allows for rounding when the offset is rescaled twice.
        assertEquals(x, map.holder.xoff, 1);
        assertEquals(y, map.holder.yoff, 1);
    }
}
