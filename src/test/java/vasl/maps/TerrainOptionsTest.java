/*
 * Checks that each terrain option group turns its selections into tab-ended keys through toString
 * and a comma-ended phrase through plainText, both empty when nothing is set and again after
 * reset. The weather group is built with the misc group's PTO checkbox and roads choice, so its
 * keys follow their state.
 */
package vasl.maps;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import org.junit.Test;

public class TerrainOptionsTest {
    /** The n-th component of a class in an option group. */
    static <T> T nth(TerrainOptions o, Class<T> cls, int n) {
        for (Component c : o.getComponents())
            if (cls.isInstance(c) && n-- == 0) return cls.cast(c);
        return null;
    }

    static void check(TerrainOptions o, String keys, String text) {
        assertEquals(keys, o.toString());
        assertEquals(text, o.plainText());
    }

    @Test
    public void wallAndWaterGroups() {
        WallOptions w = new WallOptions();
        check(w, "", "");
        nth(w, Choice.class, 0).select("Walls only");
        nth(w, Checkbox.class, 0).setState(true);
        check(w, "WallsOnly\tHedgesToBocage\t", "all hedges are walls, hedges are bocage, ");
        w.reset();
        check(w, "", "");

        WaterOptions r = new WaterOptions();
        check(r, "", "");
        nth(r, Choice.class, 0).select("Flooded");
        nth(r, Choice.class, 1).select("In Season");
        nth(r, Checkbox.class, 0).setState(true);
        check(r, "Flooded\tInSeasonPaddies\tRiverToValley\t",
                "all streams are flooded, rice paddy interior is grain, rivers are valleys, ");
        r.reset();
        check(r, "", "");
    }

    @Test
    public void weatherAndMiscGroups() {
        MiscOptions m = new MiscOptions();
        WeatherOptions s = new WeatherOptions(e -> { }, m.PTO, m.roads);
        check(m, "", "");
        check(s, "", "");
        nth(s, Choice.class, 0).select("Ground Snow");
        check(s, "MarshToOpenGround\tWinter\t", "ground snow, ");
        nth(s, Checkbox.class, 0).setState(true);
        // Ticking the checkbox adds Mud together with NoDirt and NoWoodsRoads.
        check(s, "MarshToOpenGround\tWinter\tNoDirt\tMud\tNoWoodsRoads\t", "ground snow, mud (no dirt roads), ");
        m.roads.select("All Paved");
        // With all roads paved NoWoodsRoads drops out; with PTO on NoDirt goes too, and the misc
        // group then reports its own keys.
        assertEquals("MarshToOpenGround\tWinter\tNoDirt\tMud\t", s.toString());
        m.PTO.setState(true);
        assertEquals("MarshToOpenGround\tWinter\tMud\t", s.toString());
        check(m, "PavedRoads\tPTO\t", "all roads are paved, PTO terrain, ");
    }
}
