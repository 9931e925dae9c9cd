package vasl.maps;

import static org.junit.Assert.*;
import static vasl.TestWork.*;

import java.awt.Choice;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import org.junit.BeforeClass;
import org.junit.Test;
import vasl.controls.Scenario;
import vasl.tools.dialogs.YesNoQuery;

/** Job 3: New Scenario through the board picker. */
public class NewScenarioTest {
    static Scenario scen;
    static Map map;
    static Thread bg;

    @BeforeClass
    public static void start() throws Exception {
        setUp("NAME alice", "HOST localhost:1");
        scen = new Scenario();
        map = scen.map;
    }

    /** Chooses New Scenario, answers "Modify current boards?" if given, and returns the picker. */
    static BoardPicker newScenario(String modify) throws Exception {
        scen.modified = false;
        bg = background(() -> choose(menuItem(scen, "New Scenario")));
        if (modify != null) press(window(YesNoQuery.class), modify);
        return window(BoardPicker.class);
    }

    /** Presses OK and waits until New Scenario is done. */
    static void ok(BoardPicker p) throws Exception {
        press(p, "OK");
        bg.join(20000);
    }

    static int rgb(int board, int x, int y) {
        return ((BufferedImage) ((Board) map.boards.elementAt(board)).image[0]).getRGB(x, y) & 0xffffff;
    }

    @Test
    public void newScenarioModifyAndUnreadableBoard() throws Exception {
        // two boards in a row, the second reversed, overlay X on 1C3, ground snow
        BoardPicker p = newScenario(null);
        p.rows[0].setText("1 2");
        p.reversed.setText("2");
        p.ovName.setText("X");
        p.ovHex.setText("C3");
        p.ovBoard.setText("1");
        press(p, "Add Overlay");
        Choice snow = TerrainOptionsTest.nth(p.weather, Choice.class, 0);
        snow.select("Ground Snow");
        snow.dispatchEvent(new ItemEvent(snow, ItemEvent.ITEM_STATE_CHANGED, "Ground Snow", ItemEvent.SELECTED));
        assertEquals("ground snow", p.ssrText.getText());
        ok(p);
        assertTrue(map.holder.isShowing());
        assertEquals("bd1 0 0 ov:X@C3 ssr:MarshToOpenGround,Winterbd2 0 1 r ssr:MarshToOpenGround,Winter",
                map.boardLayout());
        assertEquals(0xffffff, rgb(0, 5, 5));
        assertEquals(0xffffff, rgb(1, 5, 5));
        assertEquals(0x774422, rgb(0, 112, 128));

        // a counter on 2H7 of the reversed board stays there when board 2 comes first, unreversed
        map.processRemoteCommand("ADDcount\t728\t96\talice\tblank\tfalse\t0");
        assertEquals("2H7", map.hexName(map.stack[0].pos));
        p = newScenario("Yes");
        assertEquals("1 2|2|X at C3 on 1", p.rows[0].getText() + "|" + p.reversed.getText() + "|" + p.overlays.getItem(0));
        p.rows[0].setText("2 1");
        p.reversed.setText("");
        ok(p);
        assertTrue(map.boardLayout().startsWith("bd2 0 0 ssr"));
        assertEquals(new Point(392, 416), map.stack[0].pos);
        assertEquals("2H7", map.hexName(map.stack[0].pos));

        // a board that cannot be read shows as a placeholder with the error
        p = newScenario("No");
        p.rows[0].setText("1 9");
        ok(p);
        assertEquals("bd1 0 0bd9 0 1", map.boardLayout());
        assertEquals(0, map.nstacks);
        assertEquals(0xc0c0c0, rgb(1, 5, 5));
        boolean text = false;
        for (int x = 200; x < 360; x++)
            text |= rgb(1, x, 252) == 0;
        assertTrue(text);
    }
}
