package vasl.counters;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import vasl.maps.Map;
import vasl.tools.Pref;

/*****************************************************************************/
/** A Stack holds the counters at one point of the map, index 0 at the 
  * bottom. It moves them and returns the command strings that make a 
  * remote map do the same.
  *
  */
public class Stack {
  /** Position of this Stack on the map, in map pixels. */
  public Point pos;
  /** Map holding this Stack. */
  public Map map;
  /** The counters, bottom first; only the first ncounters entries are used. */
  public Counter counter[] = new Counter[10];
  /** Number of counters in this Stack. */
  public int ncounters;
  /** Whether this Stack is drawn fanned out. */
  public boolean expanded = false;

/*****************************************************************************/
/** Constructor. Create an empty Stack at the given map point.
  *
  * @param p Position of the new Stack.
  * @param m Map holding the new Stack.
  */
public Stack(Point p, Map m) { pos = p; map = m; }

/*****************************************************************************/
/** Add a counter on top of this Stack.
  *
  * @param c Counter to add.
  */
public void add(Counter c) {
  // The table grows by ten entries when full.
  if (ncounters == counter.length) {
    Counter c2[] = new Counter[ncounters+10];
    System.arraycopy(counter, 0, c2, 0, ncounters);
    counter = c2;
  }
  counter[ncounters++] = c;
  c.s = this;
}

/*****************************************************************************/
/** Put the counters of another Stack into this one.
  *
  * @param st Stack whose counters are moved here; it leaves the map.
  * @param position Index of the lowest moved counter here, or < 0 for the top.
  * @return The generated command string: report, MOV line, CHG lines that 
  *   restack the moved counters when position >= 0, and "(moved)" marks.
  */
public String add(Stack st, int position) {
  // A remote replays this with MOV, which merges st's counters on top of this Stack, and then
  // the CHG lines, each taken just before its own restacking, as the remote meets them.
  String out = "MOV"+st.pos.x+"\t"+st.pos.y+"\t"+pos.x+"\t"+pos.y+"\n";
  if (Pref.getPrefs().reportMoves && !st.allHIP()) out = "CHAT * "+st.contents()+" moves "+hexName()+" *\n"+out;
  map.removeStack(st);
  for (int i = 0; i < st.ncounters; i++) add(st.counter[i]);
  for (int i = 0; position >= 0 && i < st.ncounters; i++) {
    String top = st.counter[i].toString();
    reposition(st.counter[i], position++);
    if (!top.equals(st.counter[i].toString())) out += "CHG"+top+":#:"+st.counter[i]+"\n";
  }
  // Marks are taken after the move, so their states hold the new place.
  for (int i = 0; i < st.ncounters; i++) out += st.counter[i].markMoved();
  return out;
}

/*****************************************************************************/
/** @return Whether every visible counter of this Stack is HIP. */
public boolean allHIP() { return nHIP() == nVisible(); }

/*****************************************************************************/
/** @return Index of the lowest counter that is not invisible, or -1 if none. */
public int bottom() {
  for (int i = 0; i < ncounters; i++) if (!counter[i].invisible) return i;
  return -1;
}

/*****************************************************************************/
/** @return The names of the counters of this Stack, as contents(Vector). */
public String contents() {
  Vector v = new Vector();
  for (int i = 0; i < ncounters; i++) v.addElement(counter[i]);
  return contents(v);
}

/*****************************************************************************/
/** @param counters Vector of Counters.
  * @return Their names separated by ", ", leaving out empty names. */
public static String contents(Vector counters) {
  String out = "";
  for (int i = 0; i < counters.size(); i++) {
    String name = ((Counter)counters.elementAt(i)).myName();
    if (name.length() > 0) out += (out.length() > 0 ? ", " : "")+name;
  }
  return out;
}

/*****************************************************************************/
/** @param showConcealed Whether the names are verbose, telling my hidden 
  *   and concealed counters.
  * @param sep String put before each name.
  * @return The hex name followed by the counters' names, or "" if no name 
  *   shows. */
public String contents(boolean showConcealed, String sep) {
  String out = "";
  for (int i = 0; i < ncounters; i++) {
    String name = counter[i].myName(showConcealed);
    if (name.length() > 0) out += sep+name;
  }
  return out.length() > 0 ? hexName()+out : "";
}

/*****************************************************************************/
/** Draw this Stack at its place in the map's view.
  *
  * @param g Graphics context in which to draw.
  * @param m Map showing this Stack.
  * @param zoom Scale of the map.
  */
public void draw(Graphics g, Map m, double zoom) {
  draw(g, m, zoom, (int)(zoom*pos.x) - m.getOffset().x, (int)(zoom*pos.y) - m.getOffset().y);
}

/*****************************************************************************/
/** Draw the visible counters of this Stack, bottom first, each a little 
  * higher than the one below, or fanned out up and to the right when 
  * expanded.
  *
  * @param g Graphics context in which to draw.
  * @param m Map showing this Stack.
  * @param zoom Scale of the map.
  * @param x x-coord of the center of the bottom counter.
  * @param y y-coord of the center of the bottom counter.
  */
public void draw(Graphics g, Map m, double zoom, int x, int y) {
  // Hidden counters leave no gap, so the drawing does not tell they are there. The offsets stay
  // within the rectangle of Map.repaint(Stack); findCounter() uses the same ones.
  int k = 0;
  for (int i = 0; i < ncounters; i++) {
    if (counter[i].invisible) continue;
    if (expanded && zoom > 0.5)
      counter[i].draw(g, x + (int)(zoom*11*k), y - (int)(zoom*20*k), m, zoom);
    else
      counter[i].draw(g, x, y - (int)(zoom*4*k), m, zoom);
    k++;
  }
}

/*****************************************************************************/
/** @param p A map point.
  * @return Index of the counter drawn at p when this Stack is fanned out, 
  *   or -1 if none. */
public int findCounter(Point p) {
  // The upper counters are drawn over the lower ones, so they are tried first.
  int k = nVisible();
  for (int i = ncounters - 1; i >= 0; i--) {
    if (counter[i].invisible) continue;
    k--;
    if (Math.abs(p.x - (pos.x + 11*k)) <= counter[i].size/2 && Math.abs(p.y - (pos.y - 20*k)) <= counter[i].size/2)
      return i;
  }
  return -1;
}

/*****************************************************************************/
/** @return Name of the hex of this Stack. */
public String hexName() { return map.hexName(pos); }

/*****************************************************************************/
/** Remove the "(moved)" marks of all counters of this Stack.
  *
  * @return The generated command string.
  */
public String markUnmoved() {
  String out = "";
  for (int i = 0; i < ncounters; i++) out += counter[i].markUnmoved();
  return out;
}

/*****************************************************************************/
/** @return This Stack if none of its counters is immobile; else a new Stack
  *   of the map at the same place, holding the counters that are not. */
public Stack movable() {
  int i = 0;
  while (i < ncounters && !counter[i].immobile) i++;
  if (i == ncounters) return this;
  // A Point of its own, since the map may move either Stack.
  Stack st = map.createIfNone(null, new Point(pos));
  for (i = 0; i < ncounters; ) {
    if (counter[i].immobile) i++;
    else {
      Counter c = counter[i];
      remove(c);
      st.add(c);
    }
  }
  return st;
}

/*****************************************************************************/
/** Move a counter into this Stack on top. */
public String move(Counter c) { return move(c, -1); }

/*****************************************************************************/
/** Move a counter into this Stack. An immobile counter stays.
  *
  * @param c Counter to move; one with no Stack (a toolbar copy) is added.
  * @param position Index for the counter here, or < 0 for the top.
  * @return The generated command string: ADD or MV1 line, a CHG line when 
  *   restacked, and the "(moved)" mark of a counter from another Stack.
  */
public String move(Counter c, int position) {
  Stack from = c.s;
  if (from != null && c.immobile) return "";
  String out = "";
  if (from == null) {
    add(c);
    out = "ADD"+c+"\n";
  } else if (from != this) {
    // A remote's MV1 finds the counter by its old state and puts it on top here.
    out = "MV1"+pos.x+":#:"+pos.y+":#:"+c+"\n";
    from.remove(c);
    add(c);
  }
  // A counter moved onto its own Stack is only restacked, so that Stack stays on the map. The
  // state taken here is where a remote has the counter now (on top after ADD or MV1).
  String top = c.toString();
  reposition(c, position < 0 ? ncounters : position);
  if (!top.equals(c.toString())) out += "CHG"+top+":#:"+c+"\n";
  return (from == null || from == this) ? out : out+c.markMoved();
}

/*****************************************************************************/
/** Move this Stack to a new place.
  *
  * @param p New position.
  * @return The generated command string: report, MOV line and "(moved)" marks.
  */
public String moveTo(Point p) {
  String out = "MOV"+pos.x+"\t"+pos.y+"\t"+p.x+"\t"+p.y+"\n";
  pos = new Point(p);
  if (Pref.getPrefs().reportMoves && !allHIP()) out = "CHAT * "+contents()+" moves "+hexName()+" *\n"+out;
  for (int i = 0; i < ncounters; i++) out += counter[i].markMoved();
  return out;
}

/*****************************************************************************/
/** @return Number of HIP counters in this Stack. */
public int nHIP() {
  int n = 0;
  for (int i = 0; i < ncounters; i++) if (counter[i].HIP) n++;
  return n;
}

/*****************************************************************************/
/** @return Number of counters in this Stack that are not invisible. */
public int nVisible() {
  int n = 0;
  for (int i = 0; i < ncounters; i++) if (!counter[i].invisible) n++;
  return n;
}

/*****************************************************************************/
/** Take a counter out of this Stack. A Stack left empty leaves the map; the
  * counter keeps its reference to this Stack.
  *
  * @param c Counter to remove.
  * @return The generated command string, with the state before removal.
  */
public String remove(Counter c) {
  String out = "REM"+c;
  int i = which(c);
  if (i >= 0) {
    System.arraycopy(counter, i+1, counter, i, ncounters-i-1);
    counter[--ncounters] = null;
  }
  if (ncounters == 0) map.removeStack(this);
  return out;
}

/*****************************************************************************/
/** Move a counter to another index of this Stack.
  *
  * @param c Counter to move.
  * @param i New index, kept within the Stack.
  */
public void reposition(Counter c, int i) {
  int j = which(c);
  if (j < 0) return;
  i = Math.max(0, Math.min(i, ncounters-1));
  if (i < j) System.arraycopy(counter, i, counter, i+1, j-i);
  else System.arraycopy(counter, j+1, counter, j, i-j);
  counter[i] = c;
}

/*****************************************************************************/
/** @return Index of the topmost counter that is not invisible, or -1 if none. */
public int top() {
  for (int i = ncounters - 1; i >= 0; i--) if (!counter[i].invisible) return i;
  return -1;
}

/*****************************************************************************/
/** Take a counter out of the map's selection. */
public void unSelect(Counter c) { map.unselect(c); }

/*****************************************************************************/
/** @return Index of the given counter in this Stack, or -1 if absent. */
public int which(Counter c) {
  for (int i = 0; i < ncounters; i++) if (counter[i] == c) return i;
  return -1;
}

}
