package vasl.counters;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;

import vasl.tools.MyTokenizer;

/*****************************************************************************/
/** An Ordnance is a Unit that can display its firepower information
  * next to the counter.
  *
  */
public class Ordnance extends Unit {
	/**
	 * Display-only: Gun's toString() does not include it, so 'i' produces identical before and
	 * after states.
	 */
	public boolean drawInfo = false;

/*****************************************************************************/
/** Constructor. */ 
public Ordnance(String t) { this(t,"ge"); }

/** Constructor. */ 
public Ordnance(String t, String n) { super(t,n); }

/*****************************************************************************/
/** Execute the specified command for this Ordnance.
  *
  * @param c Command.
  * @return The generated command string.
  */
public String execute(char c) {
  String out = "CHG"+toString()+":#:";
  switch (c) {
    case 'i':
    case 'I': drawInfo = !drawInfo; return out+toString();
    default: return super.execute(c);
  }
}

/*****************************************************************************/
/** Draw specified string at given position, with super-scripts.
	Text between '^' separators alternates between the baseline and
    half an ascent above it. Strings starting with "R " are drawn as is,
    with a circle around their start.

	@param g Graphics object.
	@param s String to draw.
	@param x Left edge.
	@param y Baseline.
  */ 
void type(Graphics g, String s, int x, int y) {
	FontMetrics fm = g.getFontMetrics();
	// Strings starting with "R " ignore '^' and are drawn as one piece. The oval is sized from the
	// ascent to ring the first character.
	if (s.startsWith("R ")) { 
		// draw circle around first character
		g.drawString(s,x,y);
		g.drawOval(x-3,y-fm.getAscent(),fm.getAscent()+2,fm.getAscent()+2);
	} else {
		// StringTokenizer skips empty tokens, so "a^b^c" draws b raised, but a leading '^' or a
		// "^^" does not shift the alternation.
		boolean superScripts = false;
		StringTokenizer st = new StringTokenizer(s,"^"); 
		while (st.hasMoreTokens()) {
			String s2 = st.nextToken();
			g.drawString(s2,x,superScripts ? y-fm.getAscent()/2 : y); 
			x += fm.stringWidth(s2); 
			superScripts = !superScripts;
		}
	}
}

/*****************************************************************************/
/** Return width of string to be drawn with super-scripts. */
int widthOf(String s, FontMetrics fm) {
	// Must agree with type() on widths so that entries placed side by side don't overlap.
	int w = 0;
	StringTokenizer st = new StringTokenizer(s,"^"); 
	while (st.hasMoreTokens()) w += fm.stringWidth(st.nextToken());
	return w;
}

/*****************************************************************************/
/** Write the comma-separated information from the back of this Unit in a
  * box to the right of the given position.
  *
  * @param g Graphics context in which to draw.
  * @param x0 x-coordinate of the center of the counter.
  * @param y0 y-coordinate of the center of the counter.
  */
void writeInfo(Graphics g, int x0, int y0) {
	FontMetrics fm = g.getFontMetrics();
  // Box width is all the entry text, plus one two-space gap per entry, plus 10 pixels of padding.
  // Requires back to be non-null. The box is two ascents tall and starts 6 pixels to the right of
  // the counter.
  int w = widthOf(back,fm) + fm.stringWidth("  ")*new MyTokenizer(back,",").nTokens + 10;
  int x = x0+size/2+6, y=y0-fm.getAscent(); 
  g.setColor(Color.white);
  g.fillRect(x,y,w,fm.getAscent()*2);
  g.setColor(Color.black);
  g.drawRect(x,y,w,fm.getAscent()*2);
  MyTokenizer mt = new MyTokenizer(back,",");
  x += 5;
  y += fm.getAscent()*2 - 2;
  while (mt.hasMoreTokens()) {
    String s = mt.nextToken();
		// The 'r' is stripped before drawing. The advance below still counts two trailing spaces
		// for red entries.
		if (s.startsWith("r")) { 
			// entries prefixed with 'r' are written in red
			s = s.substring(1); g.setColor(Color.red); type(g,s,x,y); g.setColor(Color.black); 
		} else {
			type(g,s+"  ",x,y);
		}
    x += widthOf(s+"  ",fm);
  }
}

}
