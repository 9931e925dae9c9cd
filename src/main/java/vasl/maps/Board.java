package vasl.maps;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import vasl.tools.DataArchive;
import vasl.tools.Pref;

/**
 * One map board: its place in the map, its overlays and SSR keys, its images and its hex grid.
 */
public class Board
{
    // The layout text this board was built from, without the leading "bd"
    String layout;

    String name, version = "";

    // Row and column of the board in the map, and whether it is turned 180 degrees
    int row, col;
    boolean reversed;

    // Hex column width and row height
    double dx = 56, dy = 64;

    // Board size: columns A..K and rows of 8 hexes, odd columns shifted down by half a row. The
    // hexes on the edges are halves, so boards side by side, one above the other or reversed keep
    // one grid.
    int width = 560, height = 512;

    /**
     * The board image for each zoom: full size, 1/1.5, 1/2.25 and 1/3.375.
     */
    Image image[] = new Image [4];

    // Overlays, the SSROverlay included, in the order they are applied
    Vector overlays = new Vector ();

    // The board image before overlays and reversal
    BufferedImage base;

    /**
     * Constructor reading only the layout: name row col [r] [ov:name@hex ...] [ssr:key,key,...]
     */
    public Board (String layout)
    {
        this.layout = layout;

        StringTokenizer t = new StringTokenizer (layout, " ");
        name = t.nextToken();
        row = Integer.parseInt (t.nextToken());
        col = Integer.parseInt (t.nextToken());

        while (t.hasMoreTokens())
        {
            String s = t.nextToken();

            if (s.equals ("r"))
                reversed = true;
            else if (s.startsWith ("ov:"))
                overlays.addElement (new Overlay (
                        s.substring (3, s.indexOf ('@')),
                        s.substring (s.indexOf ('@') + 1)));
            else if (s.startsWith ("ssr:"))
                overlays.addElement (new SSROverlay (s.substring (4)));
        }
    }

    /**
     * Constructor reading the layout and the board archive and building the images.
     */
    public Board (String layout, Component c) throws BoardException
    {
        this (layout);
        setBaseImage (c);
        makeImages (c);
    }

    /**
     * Return the layout text this board was built from.
     */
    public String toString()
    {
        return "bd" + layout;
    }

    /**
     * Return the name of the board's file in the board folder.
     */
    public String archiveName()
    {
        return "bd" + name;
    }

    /**
     * Read the board image and version from the board archive.
     */
    public void setBaseImage (Component c) throws BoardException
    {
        Image img = DataArchive.findImage (Pref.getPrefs().boardURL, archiveName(), archiveName() + ".gif");

        if (img == null)
            throw new BoardException ("Board " + name + " not found");

        // wait until the image is read
        MediaTracker tracker = new MediaTracker (c);
        tracker.addImage (img, 0);

        try
        {
            tracker.waitForAll();
        }
        catch (InterruptedException e)
        {
        }

        if (tracker.isErrorAny() || img.getWidth (null) <= 0)
            throw new BoardException ("Board " + name + " cannot be read");

        version = readVersion (DataArchive.getFileStream (Pref.getPrefs().boardURL, archiveName(), "data"));

        width = img.getWidth (null);
        height = img.getHeight (null);
        base = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);
        base.getGraphics().drawImage (img, 0, 0, null);
    }

    /**
     * Make a plain board-sized image showing the given message.
     */
    public void setBaseImage (Component c, String message)
    {
        base = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);

        Graphics g = base.getGraphics();
        g.setColor (Color.lightGray);
        g.fillRect (0, 0, width, height);

        g.setColor (Color.black);
        FontMetrics fm = g.getFontMetrics();
        g.drawString (message, (width - fm.stringWidth (message)) / 2, height / 2);
    }

    /**
     * Apply the overlays and the reversal to the base image and make the images for all zooms.
     */
    public void makeImages (Component c)
    {
        BufferedImage img = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        g.drawImage (base, 0, 0, null);

        for (int n = 0; n < overlays.size(); n ++)
        {
            ((Overlay) overlays.elementAt (n)).apply (img, this, c);
        }

        // turn a reversed board by 180 degrees
        if (reversed)
        {
            BufferedImage turned = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);
            turned.getGraphics().drawImage (img, width, height, -width, -height, null);
            img = turned;
        }

        image [0] = img;

        // each smaller image is scaled down by another 1.5
        double scale = 1.0;

        for (int n = 1; n < 4; n ++)
        {
            scale *= 1.5;

            BufferedImage small = new BufferedImage (
                    (int) (width / scale),
                    (int) (height / scale),
                    BufferedImage.TYPE_INT_RGB);
            Graphics2D gs = (Graphics2D) small.getGraphics();
            gs.setRenderingHint (RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            gs.drawImage (img, 0, 0, small.getWidth(), small.getHeight(), null);
            image [n] = small;
        }
    }

    /**
     * Return the offset of this board in the map: the widths of the boards before it in its row
     * and the heights of the rows above.
     */
    public Dimension offset (Vector boards)
    {
        Dimension d = new Dimension();

        for (int r = 0; r < row; r ++)
        {
            int h = 0;

            for (int n = 0; n < boards.size(); n ++)
            {
                Board b = (Board) boards.elementAt (n);

                if (b.row == r)
                    h = Math.max (h, b.height);
            }

            d.height += h;
        }

        for (int n = 0; n < boards.size(); n ++)
        {
            Board b = (Board) boards.elementAt (n);

            if (b.row == row && b.col < col)
                d.width += b.width;
        }

        return d;
    }

    /**
     * Return the column and row of the hex whose centre is nearest to a board point.
     */
    Point hexAt (Point p)
    {
        Point best = null;
        double min = 0;

        // the nearest centre is in the column of the point or in one beside it
        int c0 = (int) Math.round (p.x / dx);

        for (int c = c0 - 1; c <= c0 + 1; c ++)
        {
            double shift = (c % 2 != 0) ? dy / 2 : 0;
            int r = (int) Math.round ((p.y - shift) / dy);
            Point centre = hexCentre (c, r);
            double d = centre.distance (p);

            if (best == null || d < min)
            {
                best = new Point (c, r);
                min = d;
            }
        }

        return best;
    }

    /**
     * Return the centre of the hex at a column and row.
     */
    Point hexCentre (int c, int r)
    {
        return new Point (
                (int) (c * dx),
                (int) (r * dy + ((c % 2 != 0) ? dy / 2 : 0)));
    }

    /**
     * Snap a board point to the nearest hex centre.
     */
    public Point snapTo (Point p)
    {
        Point h = hexAt (p);

        return hexCentre (h.x, h.y);
    }

    /**
     * Snap a board point to the nearest corner of its hex.
     */
    public Point snapToVertex (Point p)
    {
        Point centre = snapTo (p);

        // corners of a hex with flat top and bottom: left, right and four at half height
        double side = 2 * dx / 3;
        double corner[][] = {
                {-side, 0}, {side, 0},
                {-side / 2, -dy / 2}, {side / 2, -dy / 2},
                {-side / 2, dy / 2}, {side / 2, dy / 2}};

        Point best = null;

        for (int n = 0; n < corner.length; n ++)
        {
            Point v = new Point (
                    (int) Math.round (centre.x + corner [n][0]),
                    (int) Math.round (centre.y + corner [n][1]));

            if (best == null || v.distance (p) < best.distance (p))
                best = v;
        }

        return best;
    }

    /**
     * Return the name of the hex at a board point: board name, column letters and row number.
     */
    public String hexName (int x, int y, String boardName)
    {
        Point h = hexAt (localCoordinates (new Point (x, y)));

        // columns A..Z, then AA, BB, ...
        String letters = "";

        for (int n = 0; n <= h.x / 26; n ++)
        {
            letters += (char) ('A' + h.x % 26);
        }

        return boardName + letters + (h.y + 1);
    }

    /**
     * Return the range in hexes of a displacement in board pixels.
     */
    public int rangeInHexes (int dx, int dy)
    {
        // columns crossed, and half rows up or down
        int columns = (int) Math.abs (Math.round (dx / this.dx));
        int halfRows = (int) Math.abs (Math.round (2 * dy / this.dy));

        // each column step also moves half a row; the rest takes whole rows
        return columns + Math.max (0, (halfRows - columns + 1) / 2);
    }

    /**
     * Turn a point of the board as shown into the unreversed board's frame.
     */
    public Point localCoordinates (Point p)
    {
        if (reversed)
            return new Point (width - p.x, height - p.y);
        else
            return new Point (p);
    }

    /**
     * Turn a point of the unreversed board's frame into the board as shown.
     */
    public Point globalCoordinates (Point p)
    {
        return localCoordinates (p);
    }

    /**
     * Return the version given by the "version" line of a data stream, "" if none.
     */
    static String readVersion (InputStream is)
    {
        String v = "";

        try
        {
            BufferedReader in = new BufferedReader (new InputStreamReader (is));
            String s;

            while ((s = in.readLine()) != null)
            {
                if (s.startsWith ("version"))
                    v = s.substring ("version".length()).trim();
            }

            in.close();
        }
        catch (Exception e)
        {
        }

        return v;
    }
}
