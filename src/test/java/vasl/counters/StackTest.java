package vasl.counters;

import static org.junit.Assert.*;

import java.awt.Point;

import org.junit.BeforeClass;
import org.junit.Test;

import vasl.TestWork;
import vasl.maps.Map;

/** Rules of the counter classes that need no map window. */
public class StackTest {
    static Map local, remote;

    @BeforeClass
    public static void start() throws Exception {
        TestWork.setUp("NAME alice");
        local = new Map();
        remote = new Map();
    }

    /** A state line read back by a remote map (its ADD) gives a counter of the same kind and state. */
    @Test
    public void stateLinesReadBack() {
        Unit u = new Unit("blank", "ch");
        u.label = "A";
        u.concealed = true;
        Gun g = new Gun("gun;A;1,2", "ch");
        g.setCA(5);
        g.flip(true);
        g.label = "B";
        Rotator r = new Rotator("blank");
        r.setCA(4);
        Labeled l = new Labeled("prep;dm");
        l.label = "C";
        l.flip(true);
        Vehicle v = new Vehicle("blank;tk");
        v.flip(true);
        Counter all[] = { u, g, r, l, v };
        for (int i = 0; i < all.length; i++) {
            local.createIfNone(null, new Point(100 * i, 50)).add(all[i]);
            Counter back = remote.add(all[i].toString()).counter[0];
            assertSame(all[i].getClass(), back.getClass());
            assertEquals(all[i].toString(), back.toString());
        }
    }
}
