package vasl.counters;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import vasl.tools.CounterNames;
import vasl.tools.DataArchive;
import vasl.tools.MyTokenizer;
import vasl.tools.Pref;

/*****************************************************************************/
/** A Gun is an Ordnance counter with a covered arc (CA) that can be rotated.
  *
  */
public class Gun extends Ordnance {
  static int SIZE = 60;
  String info;
  int CA = 3;

/*****************************************************************************/
/** Constructor. */ 
public Gun(String t) { this(t,"ge"); }

/** Constructor. */ 
public Gun(String t, String n) { 
  super(t,n);
  // Set after the superclass constructors so that every gun is 60 pixels whatever the type string.
  // Gun.setType() never sets size.
  size = SIZE; 
}

/*****************************************************************************/
/** Change this Counter to reflect the state described in the given line. */
public void change(String line) {
  // Line form: kind, x, y, owner, type, label, nation, concealed, CA, flipped, position. nation
  // must be read before setType(), which builds front from it. flipped must be read after
  // setType(), which clears it.
  try {
    MyTokenizer st = new MyTokenizer(line,"\t");
    st.nextToken();
    st.nextToken();
    st.nextToken();
    owner = st.nextToken();
    invisible = (owner.startsWith("HIP") ? (!owner.substring(3).equals(Pref.getPrefs().me)) : false);
    HIP = (owner.startsWith("HIP") ? (owner.substring(3).equals(Pref.getPrefs().me)) : false);
    immobile = owner.equals("none");
    type   = st.nextToken();
    label  = st.nextToken();
    nation = st.nextToken();
    setType(type);
    col = Unit.nationColor(nation);
    concealed = st.nextToken().equals("true");
    CA         = Integer.parseInt(st.nextToken());
    flipped    = st.nextToken().equals("true");
    s.reposition(this, Integer.parseInt(st.nextToken()));
  } catch (Exception e) { }
}

/*****************************************************************************/
/** Draw me horizontally centered at x and vertically centered at y:
  * the nation's color as background (Chinese with an inner square),
  * the nation's info image (or the malfunction image when flipped),
  * and the gun image on top; with a border if selected and the
  * firepower information if drawInfo is set.
  * @param g Graphics context in which to draw me.
  * @param x x-coord of center of my drawing.
  * @param y y-coord of center of my drawing.
  * @param comp Component containing this Unit (may be null).
  */
public void drawMe(Graphics g, int x, int y, Component comp) {
  try {
    // Layers from the bottom up: nation color, then the info or malfunction image, then the gun
    // image. For "ch", an inner square in the "ge" color is inset 6 pixels on each side.
    g.setColor(col); 
    g.fillRect(x - size/2, y - size/2, size, size);
    if ("ch".equals(nation)) { 
      g.setColor(Unit.nationColor("ge")); 
      g.fillRect(x - size/2+6, y - size/2 + 6,size-12,size-12); 
      g.setColor(col);
    }
    if (flipped)
      g.drawImage(DataArchive.getCachedImage("ordnance/R1X6.gif"),x - size/2,y - size/2,size,size,comp);
    else
      g.drawImage(DataArchive.getCachedImage(nation+"/"+info+".gif"),x - size/2,y - size/2,size,size,comp);
    g.drawImage(myImage(),x - size/2,y - size/2,size,size,comp);
  } catch (Exception e) { }
  // The border and info box are drawn even if an image failed to load.
  if (selected()) drawBorder(g, x, y);
  if (drawInfo) writeInfo(g, x, y);
}

/*****************************************************************************/
/** @param c Command that operates on me.
  * @return Unit command string created by executing c. */
public String execute(char c) {
  String out = "CHG"+toString()+":#:";
  switch (c) {
    // The first four keys add one to CA and the other four subtract one, wrapping within 1..6. The
    // optional report is prepended as its own line and needs s.
    case 'x' : case 'X' : case '>' : case '.' :
    case 'z' : case 'Z' : case '<' : case ',' : {
      setCA(CA + (c=='x' || c=='X' || c=='>' || c=='.' ? +1 : -1));
      if (Pref.getPrefs().reportMoves && !HIP) out = "CHAT * "+s.hexName()+": "+myName()+" *\n"+out;
    } break;
    // Other commands fall through to Ordnance, which handles 'i' and passes the rest on.
    default: return super.execute(c);
  }
  return out + toString();
}

/*****************************************************************************/
/** @return Image to display for me. */
public Image myImage() throws Exception { return DataArchive.getCachedImage("ordnance/"+front+(flipped ? "1" : ""+CA)+".gif"); }

/*****************************************************************************/
/** @return My printable name for Dialog messages or command reports; may be "" 
			if I am to remain anonymous. */
public String myName(boolean verbose) { return super.myName(verbose,flipped ? "Malf " : CounterNames.nameOf(info)+", CA = "+CA); }

/*****************************************************************************/
/** Set CA to given value. */
public void setCA(int i) { 
  // Wraps once in each direction, so inputs from -5 to 12 land in 1..6: 0 gives 6, and 7 gives 1.
  CA = i;
  CA = CA<1?CA+6:CA;
  CA = CA>6?CA-6:CA;
}

/*****************************************************************************/
/** Set type of this Unit. */
public void setType(String t) {
  // Type form: info;suffix;back. With nation "ge", "a;b;c" gives info "a", front "ge/geb" and back
  // "c", the comma list shown by writeInfo(). nation must be set first.
  flipped = false;
  type = t;
  MyTokenizer st = new MyTokenizer(type,";");
  info = st.nextToken();
  front = nation + "/" + nation + st.nextToken();
  back = st.nextToken();
}

/*****************************************************************************/
/** @return A String description of the state of this Counter, in a 
	form suitable to be used as the argument of a 'change()' message. */
public String toString() {
  // Field order must match change().
  return "gun\t"+
         (s!=null ? s.pos.x : -1)+"\t"+
         (s!=null ? s.pos.y : -1)+"\t"+
         owner+"\t"+type+"\t"+label+"\t"+nation+"\t"+concealed+"\t"+
         CA+"\t"+flipped+"\t"+which();
}

}
