package vasl.maps;

import java.awt.Choice;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Hashtable;

/**
 * A group of SSR terrain options shown as labelled rows. toString yields tab-terminated rule keys
 * and plainText comma-terminated phrases.
 */
abstract class TerrainOptions extends Panel {

    /**
     * Rule keys and readable phrases of each choice label, as addToChoice stores them.
     */
    Hashtable   translations = new Hashtable(),
                plain = new Hashtable();

    public TerrainOptions() {
        setLayout(new GridLayout(0, 2));
    }
    /**
     * Adds an item to a choice and stores its key and text, each ended with a tab or a comma
     * unless empty.
     */
    void addToChoice(Choice c, String label, String key, String text) {
        c.addItem(label);
        translations.put(label, key.length() > 0 ? key + "\t" : "");
        plain.put(label, text.length() > 0 ? text + ", " : "");
    }
    /**
     * Adds a row: the label, then the component.
     */
    void addComponent(String label, Component c) {
        add(new Label(label));
        add(c);
    }
    public abstract String plainText();
    public abstract void reset();

};
