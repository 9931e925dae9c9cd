package vasl.tools;

import java.awt.Label;

/**
 * Shows progress in a status line: the text, with a dot added now and then until stop.
 */
public class Ticker implements Runnable {
    Label status;
    boolean running = true;
    public Ticker(Label status, String text) {
        this.status = status;
        status.setText(text);
        new Thread(this).start();
    }
    public void run() {
        while (running) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }
            synchronized (this) {
                if (running)
                    status.setText(status.getText()+".");
            }
        }
    }
    /** Stops the dots and shows the given text. */
    public synchronized void stop(String text) {
        running = false;
        status.setText(text);
    }
};
