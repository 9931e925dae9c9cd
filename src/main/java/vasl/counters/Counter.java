package vasl.counters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import vasl.tools.CounterNames;
import vasl.tools.DataArchive;
import vasl.tools.MyTokenizer;
import vasl.tools.Pref;

/*****************************************************************************/
/** A Counter is the most basic component of the VASL board -- a generic 
  * square piece with a front side and optional back side. 
  *
  */
public class Counter implements Cloneable {
  /** Who owns this counter (if anybody). */
  public String owner;
  /** This counter's type. */
  public String type;
  /** Filename of image for counter front. */
  public String front;
  /** Filename of image for counter back, or null if no back. */
  public String back;
  /** Whether this counter is currently flipped. */
  public boolean flipped = false;
  /** Whether this counter is to be visible to others. */
  public boolean invisible = false;
  /** Whether this counter is hidden (HIP) from other players. */
  public boolean HIP = false;
  /** Whether this counter is not to be moved. */
  public boolean immobile = false;
  /** Size (x- and y-) of this Counter in pixels. */
  public int size;
  /** Stack on the board containing this counter (may be null). */
  public Stack s;
  /** Image reference (currently unused). */
  Image im;

/*****************************************************************************/
/** Constructor. */
public Counter() { }

/** Constructor. Create a Counter of specified type. Owner will default to "me".
  *
  * @param t Type of new Counter.
  */
public Counter(String t) { owner = Pref.getPrefs().me; setType(t); }

/*****************************************************************************/
/** Constructor. Create a new Counter of specified type and owner.
  *
  * @param t Type of the new Counter.
  * @param o Owner of the new Counter.
  */
public Counter(String t, String o) { this(t); owner=o; immobile=(owner.equals("none")); }

/*****************************************************************************/
/** Change this Counter to reflect the state described in the given line. */
public void change(String line) {
  // Reads the tab-separated form written by toString(): kind, x, y, owner, type, flipped,
  // position. The first three tokens are skipped. A missing token, a bad number or a null stack
  // ends in the empty catch, and fields assigned before that point keep their new values.
  try {
    MyTokenizer st = new MyTokenizer(line,"\t");
    st.nextToken();
    st.nextToken();
    st.nextToken();
    owner = st.nextToken();
    // An owner of "HIP" plus a name hides the counter. It is invisible unless that name is the
    // local player, in which case it is HIP instead. For example, "HIPbob" read by bob gives HIP
    // true and invisible false.
    invisible = (owner.startsWith("HIP") ? (!owner.substring(3).equals(Pref.getPrefs().me)) : false);
    HIP = (owner.startsWith("HIP") ? (owner.substring(3).equals(Pref.getPrefs().me)) : false);
    immobile = owner.equals("none");
    // setType() clears flipped, so flipped must be read after it.
    setType(st.nextToken());
    flipped = st.nextToken().equals("true");
    // Needs s. The position is the index in the stack, with 0 at the bottom.
    s.reposition(this, Integer.parseInt(st.nextToken()));
  } catch (Exception e) { }
}


/*****************************************************************************/
/** @return A copy of this Counter. */
public Object clone() throws CloneNotSupportedException { return super.clone(); }

/*****************************************************************************/
/** @param s A String naming a kind of Counter. 
  * @return Newly constructed blank Counter of that kind, or null if unknown.
  */
public static Counter create(String s) {
  // Unknown or null kinds return null. "inf" and "turr" are aliases of "unit" and "veh".
  Counter c = null;
       if ("lab".equals(s)) c = new Labeled("blank");
  else if ("rot".equals(s)) c = new Rotator("blank");
  else if ("unit".equals(s) || "inf".equals(s)) c = new Unit("blank");
  else if ("gun".equals(s)) c = new Gun("blank");
  else if ("veh".equals(s) || "turr".equals(s)) c = new Vehicle("blank;tk");
  else if ("count".equals(s)) c = new Counter("blank");
  return c;
}

/*****************************************************************************/
/** Draw this Counter.
  *
  * @param g Graphics context in which to draw the Counter.
  * @param x x-coord of the center at which to draw counter.
  * @param y y-coord of the center at which to draw counter.
  * @param comp Component containing this Unit.
  */
public void draw(Graphics g, int x, int y, Component comp) {
  // A "blank" type is painted as a white square with a black outline. Image errors are swallowed,
  // so a missing image leaves the spot empty but the selection border is still drawn.
  if ("blank".equals(type)) { g.setColor(Color.white); g.fillRect(x-size/2,y-size/2,size,size); g.setColor(Color.black); g.drawRect(x-size/2,y-size/2,size,size); }
  else try { g.drawImage(myImage(),x - size/2,y - size/2,size,size,comp); } catch (Exception e) { }
  if (selected()) drawBorder(g, x, y);
}

/*****************************************************************************/
/** Draw this Counter.
  *
  * @param g Graphics context in which to draw the Counter.
  * @param x x-coord of the center at which to draw counter.
  * @param y y-coord of the center at which to draw counter.
  * @param comp Component containing this Unit.
  * @param s size modifier (multiplicative)
  */
public void draw(Graphics g, int x, int y, Component comp, double s) { 
  // size is a field read by draw(g,x,y,comp), so it is scaled in place and restored afterwards.
  // The compound assignments truncate to int: size 48 at scale 1.25 gives 60.
  int size0 = size;
  size *= s; 
  if (HIP) { 
    g.setColor(Color.white); g.fillRect(x-size/2,y-size/2,size,size); 
    g.setColor(Color.black); g.drawRect(x-size/2,y-size/2,size,size);
    // A HIP counter gets a white backing square at the scaled size, with the counter drawn inside
    // at two thirds of that size: 48 gives 32.
    size /= 1.5;
  }
  draw(g,x,y,comp);
  // Restoring keeps repeated draws from compounding the scale.
  size = size0;
}

/*****************************************************************************/
/** Draw border around this Counter.
  *
  * @param g Graphics context in which to outline the Counter.
  * @param x x-coord of the center of Counter.
  * @param y y-coord of the center of Counter.
  */
public void drawBorder(Graphics g, int x, int y) {
  // Two outlines at 1 and 2 pixels outside the counter make a two-pixel frame. drawRect covers
  // width+1 pixels, hence the -1.
  g.setColor(Color.black); for (int i=1; i<3; i++) g.drawRect(x-size/2-i,y-size/2-i,size+2*i-1,size+2*i-1);
}

/*****************************************************************************/
/** Execute the given command.
  *
  * @return The generated command string.
  */
public String execute(char c) {
  // The result pairs the state before the command with the state after it, which is appended at
  // the end.
  String out = "CHG"+toString()+":#:";
  switch (c) {
    case 'd': 
    // The REM line carries the state taken before removal, while the counter still knows its stack
    // position. Needs s.
    case 'D': out = "REM"+toString(); s.unSelect(this); remove(); break;
    case 'f' : 
    case 'F' : flip(!flipped); break;
    case 'h' : 
    case 'H' : 
      // Leaving HIP gives ownership back to "none" for immobile counters, and to the local player
      // otherwise.
      HIP = !HIP; 
      owner = (HIP ? "HIP"+Pref.getPrefs().me : (immobile ? "none" : Pref.getPrefs().me));
    break;
    case 'o' : 
    case 'O' : 
      // A HIP counter owned by someone else (invisible) loses the HIP prefix when taken. When the
      // stack is collapsed, the claim continues down to the counter below, so everything from here
      // to the bottom changes owner.
      owner = (owner.startsWith("HIP") && !invisible ? "HIP"+Pref.getPrefs().me : Pref.getPrefs().me); 
      if (!s.expanded && which() > 0) s.counter[which()-1].execute('o');
    break;
    case 'k' : 
    case 'K' : try { 
      // Object.clone() is shallow: the copy shares the stack reference and the strings, and is
      // then added to the same stack. A failed clone yields an empty command.
      Counter c2 = (Counter)clone(); 
      s.add(c2); 
      out = "ADD"+c2; 
    } catch (Exception e) {
      out = "";
    } break;
    // Positions count from 0 at the bottom, so ''' moves the counter up one and '%' moves it down
    // one.
    case '\'': s.reposition(this, which()+1); break;
    case '%' : s.reposition(this, which()-1); break;
    case '&' : s.reposition(this, s.top()); break;
    case '(' : s.reposition(this, s.bottom()); break;
  }
  // Only CHG results get the new state appended. REM, ADD and empty results stay as built.
  // Unrecognized characters still produce a CHG with identical before and after states.
  if (out.startsWith("CHG")) out += toString();
  return out;
}

/*****************************************************************************/
/** Set the flipped state of this Counter.
  *
  * @param b New value of flipped state.
  */
public void flip(boolean b) { if (back!=null) flipped=b; }

/*****************************************************************************/
/** @return Whether this is a concealment counter. */
public boolean isConcealment() { return front.equals("qmark") || front.equals("Qmark58"); }

/*****************************************************************************/
/** Indicate that this Counter has moved this turn.
  *
  * @return The generated command string.
  */
public String markMoved() { return ""; }

/*****************************************************************************/
/** Indicate that this Counter has not moved this turn.
  *
  * @return The generated command string.
  */
public String markUnmoved() { return ""; }

/*****************************************************************************/
/** @return Image to display for this Counter. */
public Image myImage() throws Exception { return DataArchive.getCachedImage((flipped ? back : front)+".gif"); }

/*****************************************************************************/
/** @return Name of this counter. */
public String myName() { return myName(false); }

/*****************************************************************************/
/** @return Name of this counter. 
	@param verbose Whether the name should be informative */
public String myName(boolean verbose) {
  // A flipped counter whose back has no known name falls back to the front's name.
  String s = (flipped ? (CounterNames.nameOf(back)!=null ? CounterNames.nameOf(back) : CounterNames.nameOf(front)) : CounterNames.nameOf(front));
  return myName(verbose,s);
}

/*****************************************************************************/
/** Return my name for display as specified.
  *
  * @param verbose Whether the name should be informative
  * @param s The counter's name
  */
public String myName(boolean verbose, String s) {
  // Invisible counters stay anonymous. HIP ones are named only when verbose, with a "HIP " prefix.
  return (invisible || (HIP && !verbose)) ? "" : (HIP ? "HIP " : "")+s;
}

/*****************************************************************************/
/** Remove this Counter from it's Stack. */
public void remove() { if (s!=null) s.remove(this); }

/*****************************************************************************/
/** @return Whether this Counter is currently selected. */
boolean selected() { return s==null ? false : s.map.isSelected(this); }

/*****************************************************************************/
/** Initialize internal instance variables for the given type. 
  * @param t Counter type; should have this form:
  * <pre>
  *   type;back
  * </pre>
  * or simply "type" if there's no back.
  */
public void setType(String t) {
  // A new type may lack a back, so the flipped state cannot carry over.
  flipped = false;
  type = t;
  // Only the first ';' splits: "a;b;c" gives front "a" and back "b;c". An empty type throws in the
  // size check below.
  int k = type.indexOf(";");
  if (k>=0) { 
    front = type.substring(0,k);
    back = type.substring(k+1); 
  } else {
    front = type;
    back = null;
  }
  // types starting with an uppercase letter use the larger size
  size = type.substring(0,1).toUpperCase().equals(type.substring(0,1)) ? 60 : 48;
}

/*****************************************************************************/
/** @return A String representation of this Counter. */
public String toString() { 
  // Field order must match change(), which skips the first three tokens. Coordinates are -1 when
  // the counter is not on a stack.
  return "count\t"+
         (s!=null ? s.pos.x : -1)+"\t"+
         (s!=null ? s.pos.y : -1)+"\t"+
         owner+"\t"+type+"\t"+flipped+"\t"+which();
}

/*****************************************************************************/
/** @return The position of this Counter within it's Stack, where 0 means 
	bottom of the Stack. If there is no Stack, then the return value is 0. */
public int which() { return s==null ? 0 : s.which(this); }

}
