/*
 * Adds snow and mud controls to the options panel and builds the weather part of the rule codes,
 * which also depends on two controls owned by the caller: a checkbox and the roads choice. The
 * caller's listener is registered on the snow choice, so it hears every snow change. reset()
 * clears only snow and mud and leaves the borrowed controls alone.
 */
package vasl.maps;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.event.ItemListener;

class WeatherOptions extends TerrainOptions{
    private     Choice  snow, roads;
    private     Checkbox    mud;
    private     Checkbox    PTO;
    public WeatherOptions(ItemListener r, Checkbox p, Choice roads) {
        PTO = p;
        this.roads = roads;
        snow = new Choice();
        snow.addItemListener(r);
        addToChoice(snow, "None", "", "");
        addToChoice(snow, "Ground Snow", "MarshToOpenGround\tWinter", "ground snow");
        addToChoice(snow, "Deep Snow", "MarshToOpenGround\tBrushToOpenGround\tWinter",
                "deep snow (brush is open ground)");
        addComponent("Snow",snow);
        mud = new Checkbox();
        addComponent("Mud", mud);
    }
    public String plainText() {
        String s = "";
        s = s.concat((String)plain.get(snow.getSelectedItem()));
        if (mud.getState())
            s = s.concat("mud (no dirt roads), ");
        return s;
    }

    public void reset() {
        snow.select("None");
        mud.setState(false);
    }

    public String toString() {
        String rulesOp = "";
        rulesOp = rulesOp.concat((String)translations.get(snow.getSelectedItem()));
        // Mud codes depend on the borrowed controls: a ticked PTO box gives only Mud; otherwise
        // NoDirt and Mud, plus NoWoodsRoads unless roads shows All Paved, so an unticked box with
        // any other road choice gives NoDirt\tMud\tNoWoodsRoads\t.
        if (mud.getState()) {
            if (PTO.getState())
                rulesOp = rulesOp.concat("Mud\t");
            else {
                if (roads.getSelectedItem().equals("All Paved"))
                    rulesOp = rulesOp.concat("NoDirt\tMud\t");
                else
                    rulesOp = rulesOp.concat("NoDirt\tMud\tNoWoodsRoads\t");
            }
        }
        return rulesOp;
    }

};
