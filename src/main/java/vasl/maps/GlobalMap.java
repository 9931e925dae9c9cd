package vasl.maps;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import vasl.tools.Pref;

/**
 * The global view: the whole map at the smallest board images, with the rectangle of the main view.
 */
public class GlobalMap extends Frame implements ComponentListener, MouseListener
{
    /**
     * Zoom factor of the smallest board images (index 3).
     */
    static final double scale = 1 / 3.375;

    Map map;

    /**
     * Constructor. The map holder does not exist yet.
     */
    public GlobalMap (Map map)
    {
        this.map = map;

        setLocation (Pref.getPrefs().globalLocation);

        addComponentListener (this);
        addMouseListener (this);
    }

    // ComponentListener interface methods
    //
    public void componentHidden (ComponentEvent e) {}

    public void componentMoved (ComponentEvent e)
    {
        Pref.getPrefs().setGlobalLocation (getLocation());
    }

    public void componentResized (ComponentEvent e) {}
    public void componentShown (ComponentEvent e) {}

    // MouseListener interface methods
    //
    public void mouseClicked (MouseEvent e) {}
    public void mouseEntered (MouseEvent e) {}
    public void mouseExited (MouseEvent e) {}

    /**
     * A click centers the main view on the point clicked.
     */
    public void mousePressed (MouseEvent e)
    {
        Insets in = getInsets();

        map.centerAt (new Point (
                (int) ((e.getX() - in.left) / scale),
                (int) ((e.getY() - in.top) / scale)));

        map.holder.scaleSlider();
        map.repaint();
    }

    public void mouseReleased (MouseEvent e) {}

    /**
     * Draw the map and the rectangle of the main view.
     */
    public void paint (Graphics g)
    {
        Insets in = getInsets();

        map.drawMapImage (g, in.left, in.top, 3, scale);

        // The view covers the panel size at the map's zoom, starting at the holder's offset.
        g.setColor (Color.red);
        g.drawRect (
                in.left + (int) (map.holder.xoff / map.zoom * scale),
                in.top + (int) (map.holder.yoff / map.zoom * scale),
                (int) (map.getSize().width / map.zoom * scale),
                (int) (map.getSize().height / map.zoom * scale));
    }

    /**
     * Show the global view sized to the map, or hide it when no map is loaded.
     */
    void setup (boolean loaded)
    {
        if (loaded)
        {
            // The insets are known once the window has a peer.
            addNotify();

            Insets in = getInsets();
            Dimension size = map.mapSize();

            setSize (
                    (int) (size.width * scale) + in.left + in.right,
                    (int) (size.height * scale) + in.top + in.bottom);
        }

        setVisible (loaded);
        repaint();
    }
}
