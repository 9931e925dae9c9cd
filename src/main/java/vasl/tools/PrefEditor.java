/*
 * A nine-row, two-column grid of labels and inputs whose starting values come from the Pref handed
 * to the constructor. The one OK button's handler copies every input back into that same Pref
 * object, splitting the host entry at its colon, then calls write on it. It hides the dialog
 * without disposing it.
 */
package vasl.tools;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

/**
 * Modal dialog editing the preferences. OK stores the fields in Pref and writes the file.
 */
public class PrefEditor extends Dialog implements ActionListener {
    /**
     * The offered font sizes, kept as text; the chosen item's text is what goes into
     * pref.fontSize.
     */
    static String sizes[] = { "8", "9", "10", "11", "12", "14", "16", "18", "20", "24" };
    public TextField name = new TextField(20);
    public Choice fontSize = new Choice();
    TextField host = new TextField(20), boardURL = new TextField(20);
    Checkbox reportMoves = new Checkbox("Report moves"), centerOnMove = new Checkbox("Center on moves"),
            markMoved = new Checkbox("Mark moved units"), snapLOS = new Checkbox("Snap LOS to hex corners");
    Pref pref;
    /**
     * Built by the Pref constructor, so it takes its values from p and not from Pref.getPrefs().
     */
    public PrefEditor(Pref p) {
        super(new Frame("Preferences"),"Preferences",true);
        pref = p;
        // Nine rows of two cells hold exactly the eighteen components added below. Each checkbox
        // is paired with an empty label to its right, and the OK button with one to its left, so
        // that every row stays filled.
        setLayout(new GridLayout(9,2));
        add(new Label("Name"));
        add(name);
        add(new Label("Game server (host:port)"));
        add(host);
        add(new Label("Board folder"));
        add(boardURL);
        add(reportMoves);
        add(new Label());
        add(centerOnMove);
        add(new Label());
        add(markMoved);
        add(new Label());
        add(snapLOS);
        add(new Label());
        add(new Label("Font size"));
        for (int i = 0; i < sizes.length; i++)
            fontSize.addItem(sizes[i]);
        add(fontSize);
        add(new Label());
        Button b = new Button("OK");
        b.addActionListener(this);
        add(b);
        // A null name shows as empty text; a blank entry is later stored as "" after trim.
        name.setText(p.me == null ? "" : p.me);
        // Shown in the same host:port form that actionPerformed splits, e.g. "localhost:1".
        host.setText(p.hostname+":"+p.port);
        boardURL.setText(p.boardURL);
        reportMoves.setState(p.reportMoves);
        centerOnMove.setState(p.centerOnMove);
        markMoved.setState(p.markMoved);
        snapLOS.setState(p.snapLOS);
        fontSize.select(p.fontSize);
        pack();
        // Centred on the screen; pack must come first so that getSize holds the final size.
        setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2-getSize().width/2,
                Toolkit.getDefaultToolkit().getScreenSize().height/2-getSize().height/2);
    }
    public void actionPerformed(ActionEvent ae) {
        pref.me = name.getText().trim();
        // A host entry that is not host:port gets port -1, which Pref.check() reports.
        try {
            // For "localhost:1" the tokens are "localhost" and "1". A missing port throws
            // NoSuchElementException and a non-numeric one NumberFormatException. In either case
            // hostname has already been replaced.
            StringTokenizer tok = new StringTokenizer(host.getText().trim(), ":");
            pref.hostname = tok.nextToken();
            pref.port = Integer.parseInt(tok.nextToken());
        } catch (Exception e) {
            pref.port = -1;
        }
        pref.boardURL = boardURL.getText().trim();
        pref.reportMoves = reportMoves.getState();
        pref.centerOnMove = centerOnMove.getState();
        pref.markMoved = markMoved.getState();
        pref.snapLOS = snapLOS.getState();
        pref.fontSize = fontSize.getSelectedItem();
        pref.write();
        setVisible(false);
    }
};
