/*
 * Offers a road choice and a PTO checkbox as one SSR option group; plainText gives the readable
 * text shown in the picker, and toString gives tab-ended keys that BoardPicker joins with commas.
 */
package vasl.maps;

import java.awt.Checkbox;
import java.awt.Choice;

/**
 * Road and theatre options. WeatherOptions reads the PTO checkbox and the roads choice.
 */
class MiscOptions extends TerrainOptions {

    Choice      roads = new Choice();
    Checkbox    PTO;

    public MiscOptions() {
        addToChoice(roads, "Normal", "", "");
        addToChoice(roads, "All Paved", "PavedRoads", "all roads are paved");
        addComponent("Roads", roads);

        PTO = new Checkbox();
        addComponent("PTO", PTO);
    }
    public String plainText() {
        String s = "";
        s = s.concat((String)plain.get(roads.getSelectedItem()));
        // The entry ends in ", " so that showText can trim the final separator.
        if (PTO.getState())
            s = s.concat("PTO terrain, ");
        return s;
    }
    public void reset() {
        roads.select("Normal");
        PTO.setState(false);
    }
    public String toString() {
        String s = "";
        s = s.concat((String)translations.get(roads.getSelectedItem()));
        if (PTO.getState()) s = s.concat("PTO\t");
        return s;
    }

};
