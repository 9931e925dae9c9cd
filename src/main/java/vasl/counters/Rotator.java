package vasl.counters;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import vasl.tools.DataArchive;
import vasl.tools.MyTokenizer;
import vasl.tools.Pref;

/*****************************************************************************/
/** A rotator is a CA marker on the board. It just changes the image as it's CA
  * is changed.
  *
  */
public class Rotator extends Counter {
  /**
   * Kept in 1..6 by setCA(), and it also selects the image. Rotators default to owner "none",
   * which makes them immobile.
   */
  int CA = 2;

/*****************************************************************************/
/** Constructor. */ 
public Rotator(String t) { this(t,"none"); }

/** Constructor. */ 
public Rotator(String t, String n) { super(t,n); }

/*****************************************************************************/
/** Change this Counter to reflect the state described in the given line. */
public void change(String line) {
  // Line form: kind, x, y, owner, type, flipped, CA, position. CA comes before position, unlike
  // Counter. flipped is read after setType(), which clears it.
  try {
    MyTokenizer st = new MyTokenizer(line,"\t");
    st.nextToken();
    st.nextToken();
    st.nextToken();
    owner = st.nextToken();
    invisible = (owner.startsWith("HIP") ? (!owner.substring(3).equals(Pref.getPrefs().me)) : false);
    HIP = (owner.startsWith("HIP") ? (owner.substring(3).equals(Pref.getPrefs().me)) : false);
    immobile = owner.equals("none");
    setType(st.nextToken());
    flipped = st.nextToken().equals("true");
    CA = Integer.parseInt(st.nextToken());
    s.reposition(this, Integer.parseInt(st.nextToken()));
  } catch (Exception e) { }
}

/*****************************************************************************/
/** Draw this Counter horizontally centered at x and vertically centered at y.
  *
  * @param g Graphics context in which to draw the Counter.
  * @param x x-coord at which to draw.
  * @param y y-coord at which to draw.
  * @param comp Component containing this Unit (may be null).
  */
public void draw(Graphics g, int x, int y, Component comp) {
  // Only the image for the current CA is drawn. There is no blank square and no HIP backing here.
  try { g.drawImage(myImage(),x - size/2,y - size/2,size,size,comp); } catch (Exception e) { }
  if (selected()) drawBorder(g, x, y);
}

/*****************************************************************************/
/** @param c Command.
  * @return Unit command string created by executing c. */
public String execute(char c) {
  String out = "CHG"+toString()+":#:";
  switch (c) {
    case '>' : case 'x' : case 'X' : case '.':
    case '<' : case 'z' : case 'Z' : case ',':
    // x, X, > and . add one; the other four keys subtract one.
    setCA(CA + (c=='x' || c=='X' || c=='>' || c=='.' ? +1 : -1));
    break;
    default: return super.execute(c);
  }
  return out + toString();
}

/*****************************************************************************/
/** @return Image to display for this Counter. */
public Image myImage() { return DataArchive.getCachedImage(front+CA+".gif"); }

/*****************************************************************************/
/** @return Name of this counter. */
public String myName() { return super.myName()+",CA = "+CA; }

/*****************************************************************************/
/** Set CA to given value. */
public void setCA(int i) {
  // Wraps once in each direction: inputs from -5 to 12 land in 1..6, so 0 gives 6 and 7 gives 1.
  CA = i;
  CA = CA<1?CA+6:CA;
  CA = CA>6?CA-6:CA;
}

/*****************************************************************************/
/** @return A String description of the state of this Counter. */
public String toString() {
  // Field order must match change().
  return "rot\t"+
         (s!=null ? s.pos.x : -1)+"\t"+
         (s!=null ? s.pos.y : -1)+"\t"+
         owner+"\t"+type+"\t"+flipped+"\t"+CA+"\t"+which();
}

}
