package vasl.maps;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import vasl.tools.Pref;

/**
 * The SSR terrain keys of a board, applied to its image as the colour rules of boardData. It has
 * no archive of its own.
 */
public class SSROverlay extends Overlay
{
    // The keys, comma separated
    String keys;

    /**
     * Constructor.
     */
    public SSROverlay (String keys)
    {
        super ("", "");
        this.keys = keys;
    }

    /**
     * Replace the colours that the rules of the keys name. A key with no rule changes nothing.
     */
    void apply (BufferedImage img, Board b, Component c)
    {
        Hashtable colours = new Hashtable();

        // rules: Key<TAB>fromRGB<TAB>toRGB, in hex
        try
        {
            BufferedReader in = new BufferedReader (new FileReader (Pref.getPrefs().boardURL + "boardData"));
            String s;

            while ((s = in.readLine()) != null)
            {
                StringTokenizer t = new StringTokenizer (s, "\t");

                if (t.countTokens() == 3 && ("," + keys + ",").indexOf ("," + t.nextToken() + ",") >= 0)
                {
                    colours.put (
                            Integer.valueOf (t.nextToken(), 16),
                            Integer.valueOf (t.nextToken(), 16));
                }
            }

            in.close();
        }
        catch (Exception e)
        {
        }

        if (colours.size() == 0)
            return;

        for (int y = 0; y < img.getHeight(); y ++)
        {
            for (int x = 0; x < img.getWidth(); x ++)
            {
                Integer to = (Integer) colours.get (Integer.valueOf (img.getRGB (x, y) & 0xffffff));

                if (to != null)
                    img.setRGB (x, y, 0xff000000 | to.intValue());
            }
        }
    }
}
