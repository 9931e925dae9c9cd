package vasl.counters;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import vasl.tools.MyTokenizer;
import vasl.tools.Pref;

/*****************************************************************************/
/** A Labeled is a counter with a single-line label centered horizontally on it. */
public class Labeled extends Counter {
  /**
   * An empty label draws nothing and adds nothing to the name.
   */
  public String label = "";

/*****************************************************************************/
/** Constructor. */
public Labeled() { }

/*****************************************************************************/
/** Constructor. Create a Counter of specified Type.
  *
  * @param t Type of the Counter.
  */
public Labeled(String t) { super(t); }

/*****************************************************************************/
/** Change this Counter to reflect the state described in the given line. */
public void change(String line) {
  // Line form: kind, x, y, owner, type, label, flipped, position. flipped is read after setType(),
  // which clears it.
  try {
    MyTokenizer st = new MyTokenizer(line,"\t");
    st.nextToken();
    st.nextToken();
    st.nextToken();
    owner      = st.nextToken();
    invisible  = (owner.startsWith("HIP") ? (!owner.substring(3).equals(Pref.getPrefs().me)) : false);
    HIP        = (owner.startsWith("HIP") ? (owner.substring(3).equals(Pref.getPrefs().me)) : false);
    immobile   = owner.equals("none");
    setType(st.nextToken());
    label      = st.nextToken();
    flipped    = st.nextToken().equals("true");
    s.reposition(this, Integer.parseInt(st.nextToken()));
  } catch (Exception e) { }
}


/*****************************************************************************/
/** Draw this Counter.
  *
  * @param g Graphics context in which to draw the Counter.
  * @param x x-coord of the center at which to draw.
  * @param y y-coord of the center at which to draw.
  * @param comp Component containing this Counter.
  */
public void draw(Graphics g, int x, int y, Component comp) {
  // The label is drawn after the counter so it sits on top.
  super.draw(g,x,y,comp);
  drawLabel(g,x,y);
}

/*****************************************************************************/
/** Draw the label of this Counter.
  *
  * @param g Graphics context in which to draw the Counter.
  * @param x x-coord of the center at which to draw.
  * @param y y-coord of the center at which to draw.
  */
public void drawLabel(Graphics g, int x, int y) { drawLabel(g,x,y,label); }

/*****************************************************************************/
/** Draw the specified label for this Counter.
  *
  * @param g Graphics context in which to draw the label.
  * @param x x-coord of the center at which to draw.
  * @param y y-coord of the center at which to draw.
  * @param clab Label to draw.
  */
public void drawLabel(Graphics g, int x, int y, String clab) {
  if (clab.length()==0) return;
  FontMetrics fm = g.getFontMetrics();
  g.setColor(Color.black);
       // On a blank counter the label is black text just inside the bottom edge. Otherwise it sits
       // above the top edge, in white on a black bar one space wider than the text and one ascent
       // tall.
       if ("blank".equals(type)) g.drawString(clab,x - fm.stringWidth(clab)/2,y + size/2 - 2);
  else { 
    g.fillRect(x-fm.stringWidth(clab+" ")/2,y-size/2-fm.getAscent(),fm.stringWidth(clab+" "),fm.getAscent());
    g.setColor(Color.white);
    g.drawString(clab,x - fm.stringWidth(clab)/2,y - size/2); 
    g.setColor(Color.black);
  }
}

/*****************************************************************************/
/** Add the label "(moved)" to this Counter, with all details taken care of.
  *
  * @return The generated command string.
  */
public String markMoved() {
  // Does nothing unless the markMoved preference is on. The old state is captured before the label
  // changes, so the command pairs before and after. The suffix is never added twice, and an
  // unchanged counter returns "".
  String out = "";
  if (Pref.getPrefs().markMoved) {
    String s1 = toString();
    if (!label.endsWith("(moved)")) {
      label += "(moved)"; 
      out = "CHG"+s1+":#:"+this+"\n";
    }
  }
  return out;
}

/*****************************************************************************/
/** Remove the label "(moved)" from this Counter, with all details taken
  * care of.
  *
  * @return The generated command string.
  */
public String markUnmoved() {
  // Runs regardless of the preference, so marks can always be cleared. 7 is the length of
  // "(moved)".
  String out = "";
  String s1 = toString();
  if (label.endsWith("(moved)")) { 
    label = label.substring(0,label.length()-7);
    out = "CHG"+s1+":#:"+this+"\n";
  }
  return out;
}

/*****************************************************************************/
/** @return My printable name for Dialog messages or command reports; may be "" 
			if I am to remain anonymous. */
public String myName(boolean verbose, String s) { 
	// The "(moved)" suffix is left out of names: a label "A(moved)" on a counter named N gives
	// "N(A)".
	String label2 = label.endsWith("(moved)") ? label.substring(0,label.length()-7) : label;
  return (label2.length()==0 ? super.myName(verbose,s) : super.myName(verbose,s+"("+label2+")")); 
}

/*****************************************************************************/
/** @return A String description of the state of this Counter, in a 
	form suitable to be used as the argument of a 'change()' message. */
public String toString() {
  // Field order must match change().
  return "lab\t"+
         (s!=null ? s.pos.x : -1)+"\t"+
         (s!=null ? s.pos.y : -1)+"\t"+
         owner+"\t"+type+"\t"+label+"\t"+flipped+"\t"+which();
}

}
