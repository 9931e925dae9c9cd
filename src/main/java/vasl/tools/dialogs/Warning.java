/*
 * A centred modal dialog of two rows: the message label above an OK button. Its setVisible(true)
 * call returns only once the dialog is hidden.
 */
package vasl.tools.dialogs;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Modal dialog showing a message with an OK button. The constructor blocks until it is closed.
 */
public class Warning extends Dialog implements ActionListener {
    public Warning(String message) {
        super(new Frame("Warning"),"Warning",true);
        setLayout(new GridLayout(2,1));
        add(new Label(message));
        Button b = new Button("OK");
        b.addActionListener(this);
        add(b);
        pack();
        setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2-getSize().width/2,
                Toolkit.getDefaultToolkit().getScreenSize().height/2-getSize().height/2);
        setVisible(true);
    }
    public void actionPerformed(ActionEvent ae) {
        // Hiding lets the constructor's setVisible(true) return; dispose then frees the native
        // window.
        setVisible(false);
        dispose();
    }
};
