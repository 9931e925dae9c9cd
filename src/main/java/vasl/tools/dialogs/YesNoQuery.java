/*
 * A centred modal dialog with the question above a Yes and a No button. Pressing either button
 * records whether it was Yes, then hides and disposes the dialog. That releases the constructor's
 * setVisible(true) call, after which value() can be read.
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
 * Modal Yes/No question. The constructor blocks until a button closes it, after which value()
 * returns the answer.
 */
public class YesNoQuery extends Dialog implements ActionListener {
    /**
     * False until Yes is pressed, so it also stands for No before any answer.
     */
    boolean answer = false;
    public YesNoQuery(String question) {
        super(new Frame("Question"),"Question",true);
        setLayout(new GridLayout(2,1));
        add(new Label(question));
        Panel p = new Panel();
        Button b = new Button("Yes");
        b.addActionListener(this);
        p.add(b);
        b = new Button("No");
        b.addActionListener(this);
        p.add(b);
        add(p);
        pack();
        setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2-getSize().width/2,
                Toolkit.getDefaultToolkit().getScreenSize().height/2-getSize().height/2);
        setVisible(true);
    }
    public void actionPerformed(ActionEvent ae) {
        // The action command is the button's label, since none is set, so only the Yes button
        // yields true.
        answer = "Yes".equals(ae.getActionCommand());
        setVisible(false);
        dispose();
    }
    public boolean value() { return answer; }
};
