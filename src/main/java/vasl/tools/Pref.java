/*
 * Holds the user's preferences in one eagerly created instance and keeps them in a VASLPref file
 * in the working directory. Creating the instance first opens the VASLdata archive through
 * DataArchive, which exits the program if that fails, then reads the file line by line and finally
 * builds the PrefEditor. The editor must exist before setListener() and setTournyMode() run, which
 * holds because getPrefs() only returns the finished instance. Every setter that stores a location
 * or size rewrites the whole file through write(), whose line format is the one the constructor
 * parses.
 */
package vasl.tools;

import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import vasl.tools.dialogs.Warning;

/**
* Class that handles the user preferences.  This is a singleton.
*/
public class Pref implements ActionListener {
    /**
     * Built during class initialisation, so the first use of Pref triggers the archive check and
     * the file read.
     */
    private static Pref prefs = new Pref();
    private DataArchive data;
    public String gameVersion = "3.02", latestImageVersion = "3.01", gameName = "VASL";
    public String me;
    public boolean reportMoves = true, centerOnMove = true, markMoved = false, tournyMode = false;
    public boolean snapLOS = true;
    public String fontSize = "12";
    public String boardURL;
    /**
     * Default host and port, kept unless a HOST line replaces them.
     */
    public String hostname = "game-host.example";
    public int port = 5050;
    public Dimension controlSize = new Dimension(600,200);
    public Dimension mapSize = new Dimension(400,400);
    public Point controlLocation = new Point(0,0);
    public Point mapLocation = new Point(0,0);
    public Point globalLocation = new Point(0,0);
    public MenuItem edit;
    PrefEditor editor;
    String filename;
    public boolean registered = false;
    BufferedReader file;
    private Pref() {
        registered = false;
        // Both paths are under the working directory; a boardURL line replaces the default, and
        // check() later makes sure it ends in a separator.
        filename = System.getProperty("user.dir") + "/VASLPref";
        boardURL = System.getProperty("user.dir") + "/boards/";
        edit = new MenuItem("Edit Preferences");
        edit.addActionListener(this);
        String archivename= System.getProperty("user.dir") + File.separator + "VASLdata";
        data = DataArchive.getArchive(archivename);
        // Keys are matched as line prefixes. A missing file leaves all defaults, and the first
        // parse error, such as a non-numeric port, ends reading without notice, so later lines
        // keep their defaults.
        try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
            String fileLine;
            // A boolean key reads as true only when the text after it, once trimmed, is exactly
            // true; anything else, including True, gives false.
            while ((fileLine = br.readLine()) != null) {
                if (fileLine.startsWith("HOST")) {
                    // Each substring offset is the key's length, so HOST localhost:5050 gives
                    // hostname localhost and port 5050.
                    fileLine = fileLine.substring(4).trim();
                    StringTokenizer tok = new StringTokenizer(fileLine,":\n\t");       // hostname:port
                    hostname = tok.nextToken();
                    port = Integer.parseInt(tok.nextToken());
                } else if (fileLine.startsWith("NAME"))
                    me = fileLine.substring(4).trim();
                else if (fileLine.startsWith("boardURL"))
                    boardURL = fileLine.substring(8).trim();
                else if (fileLine.startsWith("reportMoves"))
                    reportMoves = fileLine.substring(11).trim().equals("true");
                else if (fileLine.startsWith("centerOnMove"))
                    centerOnMove = fileLine.substring(12).trim().equals("true");
                else if (fileLine.startsWith("markMoved"))
                    markMoved = fileLine.substring(9).trim().equals("true");
                else if (fileLine.startsWith("snapLOS"))
                    snapLOS = fileLine.substring(7).trim().equals("true");
                else if (fileLine.startsWith("fontSize"))
                    fontSize = fileLine.substring("fontSize ".length()).trim();
                else if (fileLine.startsWith("ControlLocation")) {
                    // Location lines hold two tab-separated integers after the key and a space;
                    // negatives are clamped to 0, so ControlLocation -20\t40 becomes (0,40).
                    fileLine = fileLine.substring("ControlLocation ".length());
                    StringTokenizer tok = new StringTokenizer(fileLine,"\t");
                    controlLocation = new Point(Integer.parseInt(tok.nextToken()),
                            Integer.parseInt(tok.nextToken()));
                    	controlLocation.x=controlLocation.x>=0?controlLocation.x:0;
                    	controlLocation.y=controlLocation.y>=0?controlLocation.y:0;
                } else if (fileLine.startsWith("GlobalLocation")) {
                    fileLine = fileLine.substring("GlobalLocation ".length());
                    StringTokenizer tok = new StringTokenizer(fileLine,"\t");
                    globalLocation = new Point(Integer.parseInt(tok.nextToken()),
                            Integer.parseInt(tok.nextToken()));
                    	globalLocation.x=globalLocation.x>=0?globalLocation.x:0;
                    	globalLocation.y=globalLocation.y>=0?globalLocation.y:0;
                } else if (fileLine.startsWith("MapLocation")) {
                    fileLine = fileLine.substring("MapLocation ".length());
                    StringTokenizer tok = new StringTokenizer(fileLine,"\t");
                    mapLocation = new Point(Integer.parseInt(tok.nextToken()),
                            Integer.parseInt(tok.nextToken()));
                    	mapLocation.x=mapLocation.x>=0?mapLocation.x:0;
                    	mapLocation.y=mapLocation.y>=0?mapLocation.y:0;
                } else if (fileLine.startsWith("MapSize")) {
                    // Unlike locations, sizes are taken as read, with no clamping.
                    fileLine = fileLine.substring("MapSize ".length());
                    StringTokenizer tok = new StringTokenizer(fileLine,"\t");
                    mapSize = new Dimension(Integer.parseInt(tok.nextToken()),
                            Integer.parseInt(tok.nextToken()));
                }else if (fileLine.startsWith("ControlSize")) {
                    fileLine = fileLine.substring("ControlSize ".length());
                    StringTokenizer tok = new StringTokenizer(fileLine,"\t");
                    controlSize = new Dimension(Integer.parseInt(tok.nextToken()),
                            Integer.parseInt(tok.nextToken()));
                } else if (fileLine.startsWith("REGD")) {
                    // Only the presence of a REGD line counts; write() emits it only while
                    // registered is true.
                    registered = true;
                }
            }
        } catch (Exception ex) {
        }
        // Built last, after all values are loaded, and given this instance.
        editor = new PrefEditor(this);
    }
    public void actionPerformed(ActionEvent evt) {
        // The command is the menu item's label, so this text must match the label given to edit in
        // the constructor.
        if ("Edit Preferences".equals(evt.getActionCommand()))
            editor.setVisible(true);
    }
    /** Checks to see that the preferences are valid and presents a warning if they're not.             */
    public boolean check() {
        boolean no = false;
        // me is the text "null" when write() stored a null name, because "NAME "+null prints NAME
        // null; the test rejects that as well.
        if (me == null || "".equals(me) || "none".equals(me) || "null".equals(me) || me.startsWith("HIP")) {
            new Warning("Please specify your name in preferences.");
            no = true;
        }
        if (port < 0 || hostname == null) {
            new Warning("Invalid host address.  Please reenter.");
            no = true;
        }
        // Runs even when the checks fail, so after check() boardURL always ends in a separator,
        // e.g. /home/u/boards becomes /home/u/boards/ on Unix.
        if (!boardURL.endsWith("/") && !boardURL.endsWith(File.separator)) {
            boardURL += File.separator;
        }
        // True only when neither warning was shown.
        return !no;
    }
    /** Shows the preferences editor.*/
    public void edit() {
        editor.setVisible(true);
    }
    public static Pref getPrefs() {
        return prefs;
    }
    /** Checks to see if a point is on screen.  This is based on the dimensions of the screen.      */
    public boolean onScreen(Point p) {
        // Tests only the right and bottom edges, so a negative coordinate passes.
        return p.x < Toolkit.getDefaultToolkit().getScreenSize().width && p.y < Toolkit.getDefaultToolkit().getScreenSize().height;
    }
    /**
     * Location setters store and write only points that pass onScreen(); other points are dropped
     * and the old value stays.
     */
    public void setControlLocation(Point p) {
        if (onScreen(p)) {
            controlLocation = p;
            write();
        }
    }
    /**
     * Sizes are stored and written with no check.
     */
    public void setControlSize(Dimension s) {
        controlSize = s;
        write();
    }
    public void setGlobalLocation(Point p) {
        if (onScreen(p)) {
            globalLocation = p;
            write();
        }
    }
    public void setListener(ItemListener i) {
        editor.fontSize.addItemListener(i);
    }
    public void setMapLocation(Point p) {
        if (onScreen(p)) {
            mapLocation = p;
            write();
        }
    }
    public void setMapSize(Dimension s) {
        mapSize = s;
        write();
    }
    /** Sets tournament mode; the player name cannot be edited while it is on. */
    public void setTournyMode(boolean t) {
        tournyMode = t;
        editor.name.setEditable(!t);
    }
    public void write() {
        try {
            // Opening the stream truncates the file, then every key is written again in the format
            // the constructor parses, so all values survive a round trip; failures are only
            // printed to stderr.
            PrintWriter br = new PrintWriter(new FileOutputStream(filename));
            br.println("HOST "+hostname+":"+port);
            br.println("NAME "+me);
            br.println("boardURL "+boardURL);
            br.println("reportMoves "+reportMoves);
            br.println("centerOnMove "+centerOnMove);
            br.println("markMoved "+markMoved);
            br.println("snapLOS "+snapLOS);
            br.println("fontSize "+fontSize);
            br.println("ControlLocation "+controlLocation.x+"\t"+controlLocation.y);
            br.println("ControlSize "+controlSize.width+"\t"+controlSize.height);
            br.println("GlobalLocation "+globalLocation.x+"\t"+globalLocation.y);
            br.println("MapLocation "+mapLocation.x+"\t"+mapLocation.y);
            br.println("MapSize "+mapSize.width+"\t"+mapSize.height);
            // Left out when not registered, which reads back as unregistered.
            if (registered) br.println("REGD");
            br.close();
        } catch (Exception ex) {
            System.err.println("Error writing preferences: "+ex);
        }
    }
};
