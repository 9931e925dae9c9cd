package vasl.aids;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

import vasl.counters.Counter;

/**
 * A canvas in the toolbar showing one counter.
 */
public class CounterCanvas extends Canvas
{
    /**
     * The counter shown; the map drags a copy of it onto the board.
     */
    public Counter c;

    /**
     * Constructor.
     */
    public CounterCanvas (Counter c)
    {
        this.c = c;

        // a press here must not take the focus from the map, which would drop the selected copy
        setFocusable (false);
    }

    /**
     * Room for the larger counter size and a border.
     */
    public Dimension getPreferredSize()
    {
        return new Dimension (64, 64);
    }

    /**
     * The same, so that a narrow map window does not squash the toolbar.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    /**
     * Draw the counter at the center of the canvas.
     */
    public void paint (Graphics g)
    {
        c.draw (g, getSize().width / 2, getSize().height / 2, this);
    }
}
