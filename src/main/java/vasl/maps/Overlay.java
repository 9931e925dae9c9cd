package vasl.maps;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.BufferedImage;

import vasl.tools.DataArchive;
import vasl.tools.Pref;

/**
 * An overlay image drawn onto a board, centred on a hex of the unreversed board.
 */
public class Overlay
{
    String name, hex, version = "";

    /**
     * Constructor.
     */
    public Overlay (String name, String hex)
    {
        this.name = name;
        this.hex = hex;
    }

    /**
     * Return the name of the overlay's file in the board folder.
     */
    public String archiveName()
    {
        return "ov" + name;
    }

    /**
     * Read the overlay archive and draw its image onto a board image. An overlay that cannot be
     * read draws nothing.
     */
    void apply (BufferedImage img, Board b, Component c)
    {
        Image ov = DataArchive.findImage (Pref.getPrefs().boardURL, archiveName(), archiveName() + ".gif");

        if (ov == null)
            return;

        version = Board.readVersion (DataArchive.getFileStream (Pref.getPrefs().boardURL, archiveName(), "data"));

        MediaTracker tracker = new MediaTracker (c);
        tracker.addImage (ov, 0);

        try
        {
            tracker.waitForAll();
        }
        catch (InterruptedException e)
        {
        }

        // hex name: column letters, then the row number
        int i = 0;

        while (i < hex.length() && Character.isLetter (hex.charAt (i)))
        {
            i ++;
        }

        Point p = b.hexCentre (
                (Character.toUpperCase (hex.charAt (0)) - 'A') + 26 * (i - 1),
                Integer.parseInt (hex.substring (i)) - 1);

        img.getGraphics().drawImage (ov, p.x - ov.getWidth (null) / 2, p.y - ov.getHeight (null) / 2, null);
    }
}
