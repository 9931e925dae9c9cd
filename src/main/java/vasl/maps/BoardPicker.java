package vasl.maps;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import vasl.tools.Pref;

/**
 * Modal dialog for choosing the boards of a new scenario: boards in rows, reversed boards,
 * overlays at a hex and the SSR terrain options.
 */
public class BoardPicker extends Dialog implements ActionListener, ItemListener
{
    // Version line of boardData
    String version = "";

    // Board names of each row, separated by spaces
    TextField rows[] = new TextField [3];

    // Names of the boards turned 180 degrees, separated by spaces
    TextField reversed = new TextField (20);

    // The next overlay to add, and the overlays added, each as "name at hex on board"
    TextField ovName = new TextField (4), ovHex = new TextField (4), ovBoard = new TextField (4);
    List overlays = new List (4);

    // SSR option groups
    WallOptions walls = new WallOptions();
    WaterOptions water = new WaterOptions();
    MiscOptions misc = new MiscOptions();
    WeatherOptions weather = new WeatherOptions (this, misc.PTO, misc.roads);
    TerrainOptions groups[] = {walls, water, weather, misc};

    // Plain text of the chosen options
    Label ssrText = new Label ("", Label.LEFT);

    // True when the dialog was closed with OK
    boolean ok;

    /**
     * Constructor.
     */
    public BoardPicker()
    {
        super (new Frame(), "Choose Boards", true);

        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        setLayout (gridbaglayout);

        // boards in rows and the reversed ones
        Panel boards = new Panel (new GridLayout (0, 2));

        for (int n = 0; n < rows.length; n ++)
        {
            rows [n] = new TextField (20);
            boards.add (new Label ("Boards of row " + (n + 1)));
            boards.add (rows [n]);
        }

        boards.add (new Label ("Reversed boards"));
        boards.add (reversed);

        // overlays
        Panel ov = new Panel (new FlowLayout (FlowLayout.LEFT));
        ov.add (new Label ("Overlay"));
        ov.add (ovName);
        ov.add (new Label ("at hex"));
        ov.add (ovHex);
        ov.add (new Label ("on board"));
        ov.add (ovBoard);
        ov.add (button ("Add Overlay"));
        ov.add (button ("Remove Overlay"));

        // SSR options, each change shows their plain text
        Panel options = new Panel (new GridLayout (1, 0, 10, 0));

        for (int n = 0; n < groups.length; n ++)
        {
            options.add (groups [n]);

            Component k[] = groups [n].getComponents();

            for (int i = 0; i < k.length; i ++)
            {
                if (k [i] instanceof Choice)
                {
                    ((Choice) k [i]).removeItemListener (this);
                    ((Choice) k [i]).addItemListener (this);
                }
                else if (k [i] instanceof Checkbox)
                    ((Checkbox) k [i]).addItemListener (this);
            }
        }

        Panel buttons = new Panel();
        buttons.add (button ("OK"));
        buttons.add (button ("Cancel"));

        Component parts[] = {boards, ov, overlays, new Label ("SSR terrain"), options, ssrText, buttons};

        for (int n = 0; n < parts.length; n ++)
        {
            gridbaglayout.setConstraints (parts [n], gridbagconstraints);
            add (parts [n]);
        }

        // closing the window cancels
        addWindowListener (new WindowAdapter()
        {
            public void windowClosing (WindowEvent e)
            {
                ok = false;
                setVisible (false);
            }
        });

        readVersion();
        pack();
        setLocation (
                Toolkit.getDefaultToolkit().getScreenSize().width / 2 - getSize().width / 2,
                Toolkit.getDefaultToolkit().getScreenSize().height / 2 - getSize().height / 2);
    }

    /**
     * Make a button sending its actions to this dialog.
     */
    Button button (String label)
    {
        Button b = new Button (label);
        b.addActionListener (this);
        return b;
    }

    // ActionListener interface method
    //
    public void actionPerformed (ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals ("Add Overlay"))
            overlays.add (ovName.getText().trim() + " at " + ovHex.getText().trim() + " on " + ovBoard.getText().trim());
        else if (cmd.equals ("Remove Overlay") && overlays.getSelectedIndex() >= 0)
            overlays.remove (overlays.getSelectedIndex());
        else if (cmd.equals ("OK") || cmd.equals ("Cancel"))
        {
            ok = cmd.equals ("OK");
            setVisible (false);
        }
    }

    // ItemListener interface method
    //
    public void itemStateChanged (ItemEvent e)
    {
        showText();
    }

    /**
     * Show the plain text of the chosen SSR options.
     */
    void showText()
    {
        String s = "";

        for (int n = 0; n < groups.length; n ++)
        {
            s += groups [n].plainText();
        }

        if (s.endsWith (", "))
            s = s.substring (0, s.length() - 2);

        ssrText.setText (s);
    }

    /**
     * Read the version line of boardData.
     */
    void readVersion()
    {
        try
        {
            version = Board.readVersion (new FileInputStream (Pref.getPrefs().boardURL + "boardData"));
        }
        catch (Exception e)
        {
            version = "";
        }
    }

    /**
     * Empty the board rows and overlays and reset the options.
     */
    public void clear()
    {
        for (int n = 0; n < rows.length; n ++)
        {
            rows [n].setText ("");
        }

        reversed.setText ("");
        overlays.removeAll();

        for (int n = 0; n < groups.length; n ++)
        {
            groups [n].reset();
        }

        showText();
    }

    /**
     * Fill the board rows, reversed boards and overlays from the boards of a map.
     */
    public void setBoards (Vector boards)
    {
        for (int n = 0; n < rows.length; n ++)
        {
            rows [n].setText ("");
        }

        reversed.setText ("");
        overlays.removeAll();

        for (int n = 0; n < boards.size(); n ++)
        {
            Board b = (Board) boards.elementAt (n);

            rows [b.row].setText ((rows [b.row].getText() + " " + b.name).trim());

            if (b.reversed)
                reversed.setText ((reversed.getText() + " " + b.name).trim());

            for (int i = 0; i < b.overlays.size(); i ++)
            {
                Overlay o = (Overlay) b.overlays.elementAt (i);

                if (!(o instanceof SSROverlay))
                    overlays.add (o.name + " at " + o.hex + " on " + b.name);
            }
        }
    }

    /**
     * Return the chosen boards in row order, loaded; empty after Cancel. A board that cannot be
     * read shows the error instead.
     */
    public Vector getBoardList()
    {
        Vector v = new Vector();

        if (!ok)
            return v;

        ok = false;
        readVersion();

        // the option groups' keys, comma separated
        String ssr = (walls.toString() + water.toString() + weather.toString() + misc.toString()).replace ('\t', ',');

        if (ssr.endsWith (","))
            ssr = ssr.substring (0, ssr.length() - 1);

        int row = 0;

        for (int n = 0; n < rows.length; n ++)
        {
            StringTokenizer t = new StringTokenizer (rows [n].getText(), " ");

            if (!t.hasMoreTokens())
                continue;

            for (int col = 0; t.hasMoreTokens(); col ++)
            {
                String name = t.nextToken();
                String layout = name + " " + row + " " + col;

                if ((" " + reversed.getText() + " ").indexOf (" " + name + " ") >= 0)
                    layout += " r";

                // overlays: "name at hex on board"
                for (int i = 0; i < overlays.getItemCount(); i ++)
                {
                    StringTokenizer o = new StringTokenizer (overlays.getItem (i), " ");
                    String ov = o.nextToken();
                    o.nextToken();
                    String hex = o.nextToken();
                    o.nextToken();

                    if (o.nextToken().equals (name))
                        layout += " ov:" + ov + "@" + hex;
                }

                if (ssr.length() > 0)
                    layout += " ssr:" + ssr;

                try
                {
                    v.addElement (new Board (layout, this));
                }
                catch (BoardException e)
                {
                    // as Map.setBoards: the board shows the error message
                    Board b = new Board (layout);
                    b.setBaseImage (this, e.getMessage());
                    b.makeImages (this);
                    v.addElement (b);
                }
            }

            row ++;
        }

        return v;
    }
}
