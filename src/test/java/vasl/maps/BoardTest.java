/*
 * Checks Board with no map window: hex names, ranges and snapping on a grid whose hex centres lie
 * 56 px apart across and 64 px down, the mirroring of reversed boards, layout strings read back,
 * board offsets, and image loading. The image tests pass a Panel and read board files from the
 * preference boardURL; the last test writes its own bd7 there.
 */
package vasl.maps;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.junit.BeforeClass;
import org.junit.Test;
import vasl.TestWork;
import vasl.tools.Pref;

public class BoardTest {
    @BeforeClass
    public static void work() throws Exception {
        TestWork.setUp("NAME alice");
    }

    /**
     * The mask drops the alpha byte, so results compare with plain 0xRRGGBB values.
     */
    static int rgb(Board b, int x, int y) {
        return ((BufferedImage) b.image[0]).getRGB(x, y) & 0xffffff;
    }

    @Test
    public void hexNamesAndRanges() {
        Board b = new Board("2 0 0");
        // A centre is column index times 56 across and (row − 1) times 64 down, plus 32 in odd
        // columns, so (512, 468) lies nearest J8 at (504, 480).
        assertEquals("2A1", b.hexName(12, 18, "2"));
        assertEquals("B1", b.hexName(56, 32, ""));    // odd columns half a row lower
        assertEquals("C3", b.hexName(112, 128, ""));
        assertEquals("J8", b.hexName(512, 468, ""));
        assertEquals("AA1", b.hexName(26 * 56, 0, ""));
        assertEquals(0, b.rangeInHexes(10, 10));
        // The arguments are the x and y gaps between two points: A1 to A4 is 3 × 64 px.
        assertEquals(3, b.rangeInHexes(0, -192));     // A1 - A4
        assertEquals(1, b.rangeInHexes(56, 32));      // A1 - B1
        assertEquals(4, b.rangeInHexes(224, 0));      // A1 - E1
        assertEquals(4, b.rangeInHexes(-112, -192));  // C4 - A1
    }

    @Test
    public void snapping() {
        Board b = new Board("1 0 0");
        assertEquals(new Point(0, 0), b.snapTo(new Point(12, 18)));
        assertEquals(new Point(56, 32), b.snapTo(new Point(42, 48)));
        // Ten columns of 56 px put x 560 on the next board.
        assertEquals(new Point(560, 0), b.snapTo(new Point(562, 8)));    // K1: the next board's A1
        // C2's centre is (112, 64), so its left corner lies 37 px left of it and its upper right
        // corner 19 px right and 32 px up.
        assertEquals(new Point(75, 64), b.snapToVertex(new Point(78, 65)));     // left corner of C2
        assertEquals(new Point(131, 32), b.snapToVertex(new Point(128, 36)));   // upper right of C2
    }

    @Test
    public void reversedBoardCoordinates() {
        Board r = new Board("2 0 1 r");
        // Reversal mirrors through the 560 × 512 board, (56, 32) to (504, 480), and back again;
        // without r the point stays as it is.
        assertEquals(new Point(504, 480), r.localCoordinates(new Point(56, 32)));
        assertEquals(new Point(56, 32), r.globalCoordinates(new Point(504, 480)));
        assertEquals("2J8", r.hexName(56, 32, "2"));
        assertEquals("2B1", r.hexName(504, 480, "2"));
        assertEquals(new Point(56, 32), new Board("2 0 1").localCoordinates(new Point(56, 32)));
    }

    @Test
    public void layoutReadBackAndOffsets() {
        String s = "1 0 0 ov:X@C3 ssr:MarshToOpenGround,Winter";
        // The fields are board, row and column, so b at row 0 column 1 gets offset (560, 0) and c
        // at row 1 column 0 gets (0, 512).
        Board a = new Board(s), b = new Board("2 0 1 r"), c = new Board("3 1 0");
        assertEquals("bd" + s, a.toString());
        Overlay o = (Overlay) a.overlays.elementAt(0);
        assertEquals("ovX C3", o.archiveName() + " " + o.hex);
        assertEquals("MarshToOpenGround,Winter", ((SSROverlay) a.overlays.elementAt(1)).keys);
        Vector all = new Vector(Arrays.asList(a, b, c));
        assertEquals(new Dimension(0, 0), a.offset(all));
        assertEquals(new Dimension(560, 0), b.offset(all));
        assertEquals(new Dimension(0, 512), c.offset(all));
    }

    @Test
    public void imagesWithOverlaySSRAndReversal() throws Exception {
        Panel p = new Panel();
        Board b = new Board("1 0 0 ov:X@C3 ssr:Mud", p);
        assertEquals("1.0", b.version);
        assertEquals(0x8b7355, rgb(b, 5, 5));         // the Mud rule
        assertEquals(0x774422, rgb(b, 112, 128));     // overlay centred on C3
        // image[3] is a scaled copy: 512 / 3.375 gives 151 px high.
        assertEquals((int) (512 / 3.375), b.image[3].getHeight(null));
        Board r = new Board("1 0 0 r ov:X@C3 ssr:NoRule", p);
        assertEquals(0x88aa55, rgb(r, 5, 5));         // a key with no rule changes nothing
        assertEquals(0x774422, rgb(r, 448, 384));     // C3 turned round
        try {
            new Board("9 0 0", p);
            fail();
        } catch (BoardException e) {
            assertEquals("Board 9 not found", e.getMessage());
        }
    }

    /** A board image in a compressed entry too large for one read is read whole. */
    @Test
    public void largeCompressedBoardImage() throws Exception {
        // Seeded random pixels compress poorly, which keeps the entry large, and the seed makes
        // each run alike.
        BufferedImage src = new BufferedImage(560, 512, BufferedImage.TYPE_BYTE_INDEXED);
        Random r = new Random(1);
        for (int y = 0; y < 512; y++)
            for (int x = 0; x < 560; x++)
                src.getRaster().setSample(x, y, 0, r.nextInt(256));
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(Pref.getPrefs().boardURL + "bd7"));
        z.putNextEntry(new ZipEntry("bd7.gif"));
        ImageIO.write(src, "gif", z);
        z.putNextEntry(new ZipEntry("data"));
        z.write("version 1.0\n".getBytes());
        z.close();
        Board b = new Board("7 0 0", new Panel());
        // The last pixel is compared, which an image read only in part would leave wrong.
        assertEquals(src.getRGB(559, 511) & 0xffffff, rgb(b, 559, 511));
    }
}
