/*
 * Holds the stream, rice paddy, river and gully controls and reports their state in two forms:
 * plainText() as a readable summary and toString() as tab-ended rule codes. Each form joins the
 * lookup for the selected stream label, then the lookup for the rice label, then a fixed phrase
 * for each ticked box, always in that order. reset() puts all four controls back to Normal,
 * Drained and unticked.
 */
package vasl.maps;

import java.awt.Checkbox;
import java.awt.Choice;

class WaterOptions extends TerrainOptions {

    private Choice      water = new Choice(),
                        rice;
    private Checkbox    gullies, dryRiver;

    public WaterOptions() {
        addToChoice(water, "Normal", "", "");
        addToChoice(water, "Dry Streams", "DryStreams", "all streams are dry");
        addToChoice(water, "Flooded", "Flooded", "all streams are flooded");
        addComponent("Streams", water);

        rice = new Choice();
        addToChoice(rice, "Drained", "", "");
        addToChoice(rice, "Irrigated", "IrrigatedPaddies", "rice paddy interior is mud");
        addToChoice(rice, "In Season", "InSeasonPaddies", "rice paddy interior is grain");
        addComponent("Rice Paddies", rice);

        dryRiver = new Checkbox();
        addComponent("Rivers are dry", dryRiver);
        gullies = new Checkbox();
        addComponent("Gullies Are Streams", gullies);
    }
    public String plainText() {
        String s = "";
        s = s.concat((String)plain.get(water.getSelectedItem()));
        s = s.concat((String)plain.get(rice.getSelectedItem()));
        if (gullies.getState())
            s = s.concat("gullies are streams, ");
        if (dryRiver.getState())
            s = s.concat("rivers are valleys, ");
        return s;
    }

    public void reset() {
        water.select("Normal");
        rice.select("Drained");
        gullies.setState(false);
        dryRiver.setState(false);
    }

    public String toString() {
        String s = "";
        s = s.concat((String)translations.get(water.getSelectedItem()));
        // With both boxes ticked, the two lookups are followed by GulliesToStreams then
        // RiverToValley, each ending in a tab, whatever the two choices show.
        s = s.concat((String)translations.get(rice.getSelectedItem()));
        if (gullies.getState()) s = s.concat("GulliesToStreams\t");
        if (dryRiver.getState()) s = s.concat("RiverToValley\t");
        return s;
    }

};
