/*
 * A centred modal dialog: the question on one row, three buttons in a panel on the next. Pressing
 * any button records its answer, hides and disposes the dialog. The constructor's call to
 * setVisible(true) then returns to the caller, who reads value().
 */
package vasl.tools.dialogs;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal Yes/No/Cancel question. The constructor blocks until a button closes it; value() is 1 for
 * Yes, 0 for No and -1 for Cancel.
 */
public class YesNoCancelQuery extends Dialog implements ActionListener {
    /**
     * Starts as -1, so any read before a button is pressed gives the Cancel answer.
     */
    int answer = -1;
    public YesNoCancelQuery(String question) {
        super(new Frame("Question"),"Question",true);
        setLayout(new GridLayout(2,1));
        add(new Label(question));
        Panel p = new Panel();
        String labels[] = { "Yes", "No", "Cancel" };
        for (int i = 0; i < labels.length; i++) {
            // With no command set, a button's action command is its label, which is what
            // actionPerformed compares.
            Button b = new Button(labels[i]);
            b.addActionListener(this);
            p.add(b);
        }
        add(p);
        pack();
        setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2-getSize().width/2,
                Toolkit.getDefaultToolkit().getScreenSize().height/2-getSize().height/2);
        setVisible(true);
    }
    public void actionPerformed(ActionEvent ae) {
        // Only the exact labels "Yes" and "No" are told apart; any other command counts as Cancel.
        if ("Yes".equals(ae.getActionCommand()))
            answer = 1;
        else if ("No".equals(ae.getActionCommand()))
            answer = 0;
        else
            answer = -1;
        setVisible(false);
        dispose();
    }
    public int value() { return answer; }
};
