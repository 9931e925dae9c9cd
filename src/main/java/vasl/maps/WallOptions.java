/*
 * Builds the wall and hedge controls on the TerrainOptions panel and turns their current state
 * into two strings: plainText() gives a readable summary and toString() gives tab-ended rule
 * codes. Both start from a lookup keyed by the selected Walls/Hedges label, then add one phrase
 * for each ticked bocage box; reset() puts every control back to its starting state.
 */
package vasl.maps;

import java.awt.Checkbox;
import java.awt.Choice;

class WallOptions extends TerrainOptions {

    private Choice      walls = new Choice();
    private Checkbox    hedgeToBocage, wallToBocage;

    public WallOptions() {
        addToChoice(walls, "Normal", "", "");
        addToChoice(walls, "Walls only", "WallsOnly", "all hedges are walls");
        addToChoice(walls, "Hedges only", "HedgesOnly", "all walls are hedges");
        addComponent("Walls/Hedges", walls);

        hedgeToBocage = new Checkbox();
        addComponent("Hedges are Bocage", hedgeToBocage);
        wallToBocage = new Checkbox();
        addComponent("Walls are Bocage", wallToBocage);
    }
    public String plainText() {
        String s = "";
        // The lookup key is the visible item label, so a renamed item must still match the
        // "Normal" passed to select() in reset().
        s = s.concat((String)plain.get(walls.getSelectedItem()));
        if (hedgeToBocage.getState())
            s = s.concat("hedges are bocage, ");
        if (wallToBocage.getState())
            s = s.concat("walls are bocage, ");
        return s;
    }
    public void reset() {
        walls.select("Normal");
        hedgeToBocage.setState(false);
        wallToBocage.setState(false);
    }
    public String toString() {
        String s = "";
        s = s.concat((String)translations.get(walls.getSelectedItem()));
        if (hedgeToBocage.getState()) s = s.concat("HedgesToBocage\t");
        if (wallToBocage.getState()) s = s.concat("WallsToBocage\t");
        return s;
    }

};
