package vasl.maps;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import vasl.tools.Pref;

/**
 * The map window: holds the Map panel, its scrollbars and the zoom buttons, and the offset of the view.
 */
public class MapHolder extends Frame implements AdjustmentListener, ComponentListener
{
    /**
     * Top-left corner of the view in zoomed map pixels.
     */
    int xoff, yoff;

    Map map;

    Scrollbar hScroll, vScroll;

    /**
     * Constructor.
     */
    public MapHolder (Map map)
    {
        this.map = map;

        setLayout (new BorderLayout());
        add ("Center", map);

        vScroll = new Scrollbar (Scrollbar.VERTICAL);
        vScroll.addAdjustmentListener (this);
        add ("East", vScroll);

        hScroll = new Scrollbar (Scrollbar.HORIZONTAL);
        hScroll.addAdjustmentListener (this);

        // the zoom buttons sit to the right of the horizontal scrollbar
        Panel buttons = new Panel (new FlowLayout (FlowLayout.RIGHT, 2, 0));
        buttons.add (map.zoomOut);
        buttons.add (map.zoomIn);

        Panel bottom = new Panel (new BorderLayout());
        bottom.add ("Center", hScroll);
        bottom.add ("East", buttons);
        add ("South", bottom);

        setLocation (Pref.getPrefs().mapLocation);
        setSize (Pref.getPrefs().mapSize);

        // Closing the window closes the scenario.
        addWindowListener (map);
        addComponentListener (this);
    }

    // AdjustmentListener interface method
    //
    public void adjustmentValueChanged (AdjustmentEvent e)
    {
        xoff = hScroll.getValue();
        yoff = vScroll.getValue();
        map.repaint();
    }

    // ComponentListener interface methods
    //
    public void componentHidden (ComponentEvent e) {}

    public void componentMoved (ComponentEvent e)
    {
        Pref.getPrefs().setMapLocation (getLocation());
    }

    public void componentResized (ComponentEvent e)
    {
        Pref.getPrefs().setMapSize (getSize());
        scaleSlider();
    }

    // A window shown again at the same size gets no resize event: lay it out here too.
    public void componentShown (ComponentEvent e)
    {
        scaleSlider();
    }

    /**
     * Return the distance in map pixels from the given map point to the center of the view.
     */
    int distanceFromCenter (Point p)
    {
        int
                x = (int) ((xoff + map.getSize().width / 2) / map.zoom) - p.x,
                y = (int) ((yoff + map.getSize().height / 2) / map.zoom) - p.y;

        return (int) Math.sqrt (x * x + y * y);
    }

    /**
     * Lay out the window and set the scrollbars from the zoomed map size and the size of the view.
     */
    void scaleSlider()
    {
        validate();

        Dimension size = map.mapSize();

        hScroll.setValues (xoff, map.getSize().width, 0, (int) (size.width * map.zoom));
        hScroll.setUnitIncrement ((int) (map.dx() * map.zoom));
        hScroll.setBlockIncrement (map.getSize().width);

        vScroll.setValues (yoff, map.getSize().height, 0, (int) (size.height * map.zoom));
        vScroll.setUnitIncrement ((int) (map.dy() * map.zoom));
        vScroll.setBlockIncrement (map.getSize().height);
    }

    /**
     * Scroll the view by the given distance in map pixels.
     */
    void scrollMap (int dx, int dy)
    {
        xoff += (int) (dx * map.zoom);
        yoff += (int) (dy * map.zoom);

        scaleSlider();
        map.repaint();
    }
}
