package vasl.counters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import vasl.tools.CounterNames;
import vasl.tools.DataArchive;
import vasl.tools.MyTokenizer;
import vasl.tools.Pref;

/*****************************************************************************/
/** A Unit is a labeled counter of a nation, drawn on the nation's colour, 
  * that its owner can conceal from the other players.
  *
  */
public class Unit extends Labeled {
  /** Nation code of this Unit, e.g. "ge". */
  public String nation;
  /** Background colour of this Unit's nation. */
  public Color col;
  /** Whether this Unit is concealed; only the 'c' key and change() set it. */
  public boolean concealed;

/*****************************************************************************/
/** Constructor. Create a German Unit of specified type.
  *
  * @param t Type of the new Unit.
  */
public Unit(String t) { this(t,"ge"); }

/*****************************************************************************/
/** Constructor. Create a Unit of specified type and nation. Owner will 
  * default to "me".
  *
  * @param t Type of the new Unit.
  * @param n Nation code of the new Unit.
  */
public Unit(String t, String n) { 
  // Nation and colour come before the type, because Gun.setType() builds front from nation.
  nation = n;
  col = nationColor(n);
  owner = Pref.getPrefs().me;
  setType(t);
}

/*****************************************************************************/
/** Change this Counter to reflect the state described in the given line. */
public void change(String line) {
  // Line form: kind, x, y, owner, type, label, nation, concealed, flipped, position, as Gun's
  // without CA. nation is read before setType() and flipped after it, which clears it.
  try {
    MyTokenizer st = new MyTokenizer(line,"\t");
    st.nextToken();
    st.nextToken();
    st.nextToken();
    owner = st.nextToken();
    invisible = (owner.startsWith("HIP") ? (!owner.substring(3).equals(Pref.getPrefs().me)) : false);
    HIP = (owner.startsWith("HIP") ? (owner.substring(3).equals(Pref.getPrefs().me)) : false);
    immobile = owner.equals("none");
    type      = st.nextToken();
    label     = st.nextToken();
    nation    = st.nextToken();
    setType(type);
    col       = nationColor(nation);
    concealed = st.nextToken().equals("true");
    flipped   = st.nextToken().equals("true");
    s.reposition(this, Integer.parseInt(st.nextToken()));
  } catch (Exception e) { }
}

/*****************************************************************************/
/** Draw this Unit: as a concealment counter if it is concealed from me, 
  * else itself with its label, and a mark of my own concealment on top.
  *
  * @param g Graphics context in which to draw the Unit.
  * @param x x-coord of the center at which to draw.
  * @param y y-coord of the center at which to draw.
  * @param comp Component containing this Unit.
  */
public void draw(Graphics g, int x, int y, Component comp) {
  // A HIP unit is always mine (another player's is invisible and not drawn at all).
  if (concealed && !HIP && !owner.equals(Pref.getPrefs().me)) {
    try { g.drawImage(DataArchive.getCachedImage("qmark.gif"),x - size/2,y - size/2,size,size,comp); } catch (Exception e) { }
    if (selected()) drawBorder(g, x, y);
    return;
  }
  drawMe(g,x,y,comp);
  if (concealed) try { g.drawImage(DataArchive.getCachedImage("qmarkme.gif"),x - size/2,y - size/2,size,size,comp); } catch (Exception e) { }
  drawLabel(g,x,y);
}

/*****************************************************************************/
/** Draw me horizontally centered at x and vertically centered at y: the 
  * nation's colour, my image on it, and a border if selected.
  *
  * @param g Graphics context in which to draw me.
  * @param x x-coord of center of my drawing.
  * @param y y-coord of center of my drawing.
  * @param comp Component containing this Unit (may be null).
  */
public void drawMe(Graphics g, int x, int y, Component comp) {
  g.setColor(col);
  g.fillRect(x - size/2, y - size/2, size, size);
  // A missing image leaves the plain colour square.
  try { g.drawImage(myImage(),x - size/2,y - size/2,size,size,comp); } catch (Exception e) { }
  if (selected()) drawBorder(g, x, y);
}

/*****************************************************************************/
/** Execute the given command.
  *
  * @param c Command.
  * @return The generated command string.
  */
public String execute(char c) {
  String out = "CHG"+toString()+":#:";
  switch (c) {
    case 'c':
    case 'C': concealed = !concealed; break;
    default: return super.execute(c);
  }
  return out + toString();
}

/*****************************************************************************/
/** @return My printable name for Dialog messages or command reports; may be "" 
			if I am to remain anonymous. */
public String myName(boolean verbose, String s) {
  // While concealed the name is that of a concealment counter, label left out. Only a verbose
  // name of my own unit tells what it is. Invisible and HIP units keep the rules of Counter.
  if (concealed && !invisible && !HIP && !(verbose && owner.equals(Pref.getPrefs().me)))
    return CounterNames.nameOf("qmark");
  return super.myName(verbose,s);
}

/*****************************************************************************/
/** @param n Nation code, e.g. "ge" or "ch".
  * @return Background colour of that nation's counters; a neutral grey if unknown. */
public static Color nationColor(String n) {
       if ("ge".equals(n)) return new Color(0x8cb4d2);
  else if ("ch".equals(n)) return new Color(0xe0c890);
  return Color.lightGray;
}

/*****************************************************************************/
/** @return A String description of the state of this Counter, in a 
	form suitable to be used as the argument of a 'change()' message. */
public String toString() {
  // Field order must match change().
  return "unit\t"+
         (s!=null ? s.pos.x : -1)+"\t"+
         (s!=null ? s.pos.y : -1)+"\t"+
         owner+"\t"+type+"\t"+label+"\t"+nation+"\t"+concealed+"\t"+
         flipped+"\t"+which();
}

}
