package vasl.aids;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import vasl.counters.Counter;
import vasl.maps.Map;

/**
 * The toolbar shown in the corner of the map: a counter of each kind and a field for the type of
 * all of them. Dragging a counter from here onto the map adds a copy of it.
 */
public class AddAny extends Panel implements ActionListener
{
    /**
     * The kinds of counters that Counter.create knows.
     */
    static final String kinds[] = { "lab", "rot", "unit", "gun", "veh", "count" };

    CounterCanvas canvas[] = new CounterCanvas [kinds.length];

    TextField type;

    /**
     * Constructor. The toolbar starts hidden.
     */
    public AddAny (Map map)
    {
        setLayout (new BorderLayout());

        Panel counters = new Panel (new GridLayout (1, kinds.length));

        for (int n = 0; n < kinds.length; n ++)
        {
            canvas[n] = new CounterCanvas (Counter.create (kinds[n]));

            // the map selects a copy on mouse down and places it on mouse up
            canvas[n].addMouseListener (map);
            counters.add (canvas[n]);
        }

        add ("Center", counters);

        // Enter sets the typed type on all the counters
        type = new TextField();
        type.addActionListener (this);
        add ("South", type);

        setVisible (false);
    }

    // ActionListener interface method
    //
    public void actionPerformed (ActionEvent event)
    {
        // an empty type can't be set on a counter
        if (type.getText().length() == 0)
            return;

        for (int n = 0; n < kinds.length; n ++)
        {
            canvas[n].c.setType (type.getText());
            canvas[n].repaint();
        }
    }
}
