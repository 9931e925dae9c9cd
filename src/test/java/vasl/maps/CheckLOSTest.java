package vasl.maps;

import static org.junit.Assert.*;
import static vasl.TestWork.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import org.junit.BeforeClass;
import org.junit.Test;
import vasl.controls.Scenario;
import vasl.tools.Pref;

/** Job 9: Check LOS shows the range in hexes, snapping to hex corners. */
public class CheckLOSTest {
    static Scenario scen;
    static Map map;

    @BeforeClass
    public static void start() throws Exception {
        setUp("NAME alice", "HOST localhost:1");
        scen = new Scenario();
        map = scen.map;
        map.processRemoteCommand("bd1 0 0");
        map.processRemoteCommand("end_save");
        waitUntil("map window", () -> map.isShowing());
    }

    /** Draws a line of sight and returns it before the mouse is released. */
    static Rectangle los(int x0, int y0, int x1, int y1) throws Exception {
        choose(menuItem(scen, "Check LOS"));
        mouse(map, MouseEvent.MOUSE_PRESSED, x0, y0, 0);
        mouse(map, MouseEvent.MOUSE_DRAGGED, x1, y1, 0);
        Rectangle r = new Rectangle(map.LOS);
        map.paint(new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB).getGraphics());
        mouse(map, MouseEvent.MOUSE_RELEASED, x1, y1, 0);
        assertFalse(map.hideCounters);
        return r;
    }

    static int range(Rectangle r) {
        return ((Board) map.boards.elementAt(0)).rangeInHexes(r.width - r.x, r.height - r.y);
    }

    @Test
    public void rangeAndSnapping() throws Exception {
        assertEquals(0, map.holder.xoff + map.holder.yoff);
        // corner of A2/B1 to corner of E2/F1: four hexes
        assertEquals(new Rectangle(37, 64, 261, 64), los(32, 62, 257, 67));
        assertEquals(4, range(los(32, 62, 257, 67)));
        // B1 to D4 without snapping
        Pref.getPrefs().snapLOS = false;
        Rectangle r = los(56, 32, 168, 224);
        assertEquals(new Rectangle(56, 32, 168, 224), r);
        assertEquals(4, range(r));
    }
}
