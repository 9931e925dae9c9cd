/*
 * Runs New Scenario with board 1 while the vasl.updates property points at a temporary copy of the
 * stub update folder. The menu choice runs on a background thread while the test fills in the
 * board picker and confirms the download query, then joins it for at most 20 s.
 */
package vasl.maps;

import static org.junit.Assert.*;
import static vasl.TestWork.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import vasl.controls.Scenario;
import vasl.tools.Pref;

/** Job 4: New Scenario with an outdated board offers the update, downloads it and reloads the map. */
public class BoardUpdateTest {
    @Test
    public void newScenarioUpdatesAnOutdatedBoard() throws Exception {
        setUp("NAME alice", "HOST localhost:1");
        File src = Files.createTempDirectory("updates").toFile();
        copyTree(new File(ROOT, "stubs/updates").toPath(), src.toPath());
        System.setProperty("vasl.updates", src.toURI().toString());
        Scenario scen = new Scenario();

        Thread bg = background(() -> choose(menuItem(scen, "New Scenario")));
        BoardPicker p = window(BoardPicker.class);
        p.rows[0].setText("1");
        press(p, "OK");
        press(window(Class.forName("vasl.tools.DownloadQuery").asSubclass(Window.class)), "Check and update all files");
        bg.join(20000);

        // A mismatch of −1 means the installed bd1 equals the update byte for byte; the pixel
        // check shows the map reloaded it.
        assertEquals(-1, Files.mismatch(new File(Pref.getPrefs().boardURL, "bd1").toPath(), new File(src, "bd1").toPath()));
        Board b = (Board) scen.map.boards.elementAt(0);
        assertEquals(0x5577aa, ((BufferedImage) b.image[0]).getRGB(5, 5) & 0xffffff);
    }
}
