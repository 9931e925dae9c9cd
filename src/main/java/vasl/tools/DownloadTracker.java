/*
 * Shows a modal progress dialog for a list of files that other code empties as downloads finish.
 * The constructor starts a polling thread before the blocking setVisible(true). That thread
 * relabels the dialog every 100 ms from the list and VersionChecker's status, then hides the
 * dialog once the list is empty, which lets the constructor return. The Stop button only forwards
 * to the listener passed in.
 */
package vasl.tools;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.Vector;

class DownloadTracker extends Dialog implements Runnable {
    Vector fileList;
    Label current, remaining;
    public DownloadTracker(Vector files, ActionListener m) {
        super(new Frame("Updating"),true);
        fileList = files;
        setLayout(new GridLayout(3,1));
        current = new Label("Updating "+list(fileList)+" (100%)  ");
        remaining = new Label("Remaining: "+list(fileList));
        add(current);
        add(remaining);
        Button b = new Button("Stop");
        b.addActionListener(m);
        add(b);
        pack();
        setLocation(Toolkit.getDefaultToolkit().getScreenSize().width/2-getSize().width/2,
                Toolkit.getDefaultToolkit().getScreenSize().height/2-getSize().height/2);
        new Thread(this).start();
        setVisible(true);
    }
    /**
     * Names every file after the first, which is the one in progress: [a, b, c] gives "b, c", and
     * a list of one or no files gives an empty string.
     */
    String list(Vector v) {
        String re = "";
        for (int i=1;i < v.size()-1;i++)
            re += v.elementAt(i)+", ";
        if (v.size() > 1) re += v.lastElement();
        return re;
    }
    public void run() {
        while (fileList.size() > 0) {
            String file;
            // The download work may empty the list between the size check and this read.
            synchronized (fileList) {
                if (fileList.isEmpty()) break;
                file = (String)fileList.firstElement();
            }
            current.setText("Updating "+file+" ("+VersionChecker.getChecker().status+"%)");
            remaining.setText("Remaining: "+list(fileList));
            remaining.setVisible(fileList.size() > 1);
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        current.setText("Done");
        setVisible(false);
    }
};
