/*
 * Asks the user whether to update the named files, with three buttons that map to NONE, SOME or
 * ALL. The dialog is modal and shown by the constructor, so construction blocks until a button
 * hides and disposes it; value() then returns the choice.
 */
package vasl.tools;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DownloadQuery extends Dialog implements ActionListener {
    public static final int NONE    = 0;
    public static final int SOME    = 1;
    public static final int ALL     = 2;
    static String someString = "Update only these files";
    static String allString = "Check and update all files";
    static String noneString = "Ignore";
    int answer = NONE;
    public DownloadQuery(String file) {
        super(new Frame("Update Files"),true);
        setLayout(new GridLayout(5,1));
        add(new Label(file));
        add(new Label("Do you want to update them automatically?"));
        Button b = new Button(someString);
        b.addActionListener(this);
        add(b);
        b = new Button(allString);
        b.addActionListener(this);
        add(b);
        b = new Button(noneString);
        b.addActionListener(this);
        add(b);
        pack();
        // Centres the packed dialog on screen, e.g. a 300-pixel-wide dialog on a 1920-pixel screen
        // sits at x = 960 - 150 = 810.
        setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2-getSize().width/2,
                Toolkit.getDefaultToolkit().getScreenSize().height/2-getSize().height/2);
        setVisible(true);
    }
    public void actionPerformed(ActionEvent ae) {
        // Buttons are told apart by action command, which defaults to their label, so the label
        // strings also serve as the keys.
        if (allString.equals(ae.getActionCommand()))
            answer = ALL;
        else if (someString.equals(ae.getActionCommand()))
            answer = SOME;
        else
            answer = NONE;
        setVisible(false);
        dispose();
    }
    public int value() { return answer; }
};
