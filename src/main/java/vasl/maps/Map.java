package vasl.maps;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import vasl.aids.AddAny;
import vasl.aids.CounterCanvas;
import vasl.controls.GameComponent;
import vasl.controls.Scenario;
import vasl.counters.Counter;
import vasl.counters.Labeled;
import vasl.counters.Ordnance;
import vasl.counters.Stack;
import vasl.counters.Unit;
import vasl.tools.DataArchive;
import vasl.tools.MyTokenizer;
import vasl.tools.Pref;
import vasl.tools.Ticker;
import vasl.tools.VersionChecker;
import vasl.tools.dialogs.YesNoCancelQuery;
import vasl.tools.dialogs.YesNoQuery;

/**
 * The panel that displays the map boards and the counter stacks on them.
 */
public class Map extends Panel implements GameComponent, MouseListener, MouseMotionListener, FocusListener,
        WindowListener, ActionListener
{
    public Vector subComponents = new Vector ();

    // Components of the map window: scenario info, image holder and the global view
    Scenario scen;
    MapHolder holder;
    GlobalMap global;

    // Vector of boards appearing in the map
    Vector boards = new Vector ();

    // Drawing tables for counter stacks. Try to expand maxStacks by moreStacks when capacity is exceeded.
    int maxStacks = 100, moreStacks = 25;
    Stack stack[] = new Stack [maxStacks];
    int nstacks;

    // Vectors of selected counters.
    Vector selected;

    // Toolbar panel shown in the corner of the map
    AddAny rb;

    // Dialog for choosing the boards
    BoardPicker picker;

    // Original strings of the selected counters whose labels are being changed
    Vector changingLabel;

    public Button zoomIn, zoomOut;
    public MenuItem showTool, checkLOS, unmoved, saveImage, close, pickBoards;
    public Menu delete, tools, saveText;
    public MenuItem saveTextShow, saveTextHide;

    double zoom = 1.0; // scaling factor for the map
    /**
     * izoom ranges from 0 to 3 and always moves together with zoom.
     */
    int izoom; // index of the board image for the current zoom, 0 = full size

    // Flags
    boolean ignoreNext = false;
    /**
     * clearFirst is consumed by the next update, which clears the whole panel once.
     */
    boolean clearFirst = false;

    // Stack being dragged with the mouse
    Stack movingStack;

    // Special drawing and repaint flags
    public boolean
            dontDraw = false,
            hideCounters = false;

    /**
     * x and y hold the start point and width and height the endpoint. A width of -1 means no line.
     */
    Rectangle LOS = new Rectangle (0, 0, -1, -1);

    /**
     * Constructor with no Scenario parameter.
     */
    public Map()
    {
    }

    /**
     * Constructor.
     */
    public Map (Scenario scen)
    {
        this.scen = scen;
        addMouseListener (this);
        addMouseMotionListener (this);
        addKeyListener (scen);
        addFocusListener (this);

        subComponents = new Vector();
        selected = new Vector();
        changingLabel = new Vector();

        zoomIn = new Button ("Zoom in");
        zoomIn.addActionListener (this);
        zoomIn.setVisible (false);

        zoomOut = new Button ("Zoom out");
        zoomOut.addActionListener (this);
        zoomOut.setVisible (false);

        {
            pickBoards = new MenuItem ("New Scenario");
            pickBoards.addActionListener (this);

            close = new MenuItem ("Close Scenario");
            close.setEnabled (false);
            close.addActionListener (this);

            tools = new Menu ("Tools");
            tools.setEnabled (false);
            showTool = new MenuItem ("Show/Hide Toolbar");
            showTool.addActionListener (this);

            checkLOS = new MenuItem ("Check LOS");
            checkLOS.addActionListener (this);

            delete = new Menu ("Delete");
            delete.addActionListener (this);
            delete.add (new MenuItem ("DM"));
            delete.add (new MenuItem ("Prep Fire"));
            delete.add (new MenuItem ("Residual"));
            delete.add (new MenuItem ("First/Final Fire"));
            delete.add (new MenuItem ("Pin"));
            delete.add (new MenuItem ("Starshell/IR"));

            unmoved = new MenuItem ("Mark All Unmoved");
            unmoved.addActionListener (this);

            saveImage = new MenuItem ("Save Map Image");
            saveImage.addActionListener (this);

            saveText = new Menu ("Save Map as Text");
            saveText.addActionListener (this);

            saveTextShow = new MenuItem ("Show my concealed");
            saveTextHide = new MenuItem ("Hide my concealed");

            saveText.add (saveTextShow);
            saveText.add (saveTextHide);
        }

        // Set up this Map as a container laying out its components
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();

        setLayout (gridbaglayout);

        // Add control panel
        rb = new AddAny (this);

        gridbagconstraints.anchor = GridBagConstraints.NORTHEAST;
        gridbagconstraints.weightx = 1.0;
        gridbagconstraints.weighty = 1.0;
        gridbaglayout.setConstraints (rb, gridbagconstraints);
        add (rb);

        // Create global view and map holder
        //
        global = new GlobalMap (this);

        holder = new MapHolder (this);
        holder.setTitle (Pref.getPrefs().gameName + " map");

        picker = new BoardPicker();
    }

    // ActionListener interface method
    //
    public void actionPerformed (ActionEvent event) { handleCommand (event.getActionCommand()); }

    /**
     * Add a counter described by a string sent by a remote.
     */
    public Stack add (String pos)
    {
        String id;
        Stack newStack;

        try
        {
            // decode position string
            StringTokenizer t = new StringTokenizer (pos, "\n\t");
            id = t.nextToken();
            Point p = snapTo (new Point(
                    Integer.parseInt(t.nextToken()),
                    Integer.parseInt(t.nextToken())));

            // Any parse error in the position string, including missing tokens, makes add return
            // null.
            newStack = createIfNone (find (p), p);
        }
        catch (Exception e)
        {
            return null;
        }

        // add the counter
        Counter c = create (id);

        if (c == null)
            return null;

        c.change (pos);
        newStack.add (c);

        return newStack;
    }

    /**
     * Return the map layout as a string.
     */
    public String boardLayout()
    {
        // concatenate board names from the boards vector
        String s = "";

        for (int n = 0; n < boards.size(); n ++)
        {
            s += ((Board) boards.elementAt (n)).toString();
        }

        return s;
    }

    /**
     * Center the map display on a given point.
     */
    void centerAt (Point p)
    {
        // The offset puts the zoomed point at the panel center. For zoom 0.5, x 1000 and a width
        // of 800, xoff is 100.
        holder.xoff = (int) (zoom * p.x) - getSize().width / 2;
        holder.yoff = (int) (zoom * p.y) - getSize().height / 2;
    }

    /**
     * Change a remote counter based on a string from a remote.
     */
    public void change (String find, String change)
    {
        Counter c = pick (find);

        if (c != null)
        {
            // change data, repaint stack
            c.change (change);
            repaint (c.s);
        }
    }

    /**
     * Check versions of the board data and loaded boards and update them if newer versions exist.
     */
    public void checkVersions()
    {
        Vector names = new Vector();

        if (!VersionChecker.getChecker().checkVersion ("boardData", picker.version))
            names.addElement ("boardData");

        // check versions of component data files and include
        // them in the list of files to update, if necessary
        //
        for (int n = 0; n < boards.size(); n ++)
        {
            Board b = (Board) boards.elementAt (n);
            if (!VersionChecker.getChecker().checkVersion (b.archiveName(), b.version))
                names.addElement (b.archiveName());

            for (int i = 0; i < b.overlays.size(); i ++)
            {
                Overlay o = (Overlay) b.overlays.elementAt (i);
                if (!(o instanceof SSROverlay) && !VersionChecker.getChecker().checkVersion (o.archiveName(), o.version))
                    names.addElement (o.archiveName());
            }
        }

        if (VersionChecker.getChecker().update (names))
        {
            Ticker dots = new Ticker (scen.status, "Reloading map images ");

            // force reload of base images for all boards
            for (int n = 0; n < boards.size(); n ++)
            {
                try
                {
                    ((Board) boards.elementAt(n)).setBaseImage (this);
                    ((Board) boards.elementAt(n)).makeImages (this);
                }
                catch (BoardException e)
                {
                }
            }

            dots.stop ("");
            repaint();
        }
    }

    /**
     * Execute a keystroke command on all selected counters.
     */
    public void counterCommand (char c)
    {
        if (c == ' ')
        {
            handleCommand (showTool.getLabel());
            return;
        }
        else if ((c == 'L') && (changingLabel.size() == 0))
        {
            // remember the original counter strings for the CHG commands
            for (int j = 0; j < selected.size(); j ++)
            {
                Counter chg = (Counter) selected.elementAt (j);
                changingLabel.addElement (chg.toString());
            }
        }

        Vector sel = (Vector) selected.clone(); // 'd' unselects while this loop runs
        for (int j = 0; j < sel.size(); j ++)
        {
            Counter cnt = (Counter) sel.elementAt (j);
            Stack prev = cnt.s;

            // Send counter keystroke as a network update string
            scen.sendMessage (cnt.execute (c));

            if (c == 'I')
                repaint(); // gotta force entire map for full-image/info window
            else
                repaint (prev);
        }
    }

    /**
     * Return a list of counters, one per line.
     */
    public String counterList()
    {
        return counterList ("", "");
    }

    /**
     * Return a list of counters with an optional line prefix and suffix.
     */
    public String counterList (String prefix, String suffix)
    {
        String dump = "";

        // iterate through all stacks and concatenate the strings for all counters in each stack
        for (int n = 0; n < nstacks; n ++)
        {
            for (int i = 0; i < stack [n].ncounters; i ++)
            {
                dump = dump.concat (prefix + stack [n].counter [i].toString() + suffix) + "\n";
            }
        }

        return dump;
    }

    /**
     * Load a counter based on its identifying string generated by toString.
     */
    Counter create (String id) { return Counter.create (id); }

    /**
     * Returns existing stack if it exists at given Point, or a new stack if not.
     */
    public Stack createIfNone (Stack existing, Point p)
    {
        if (existing == null)
        {
            // The table grows by moreStacks entries. Only the nstacks used entries are copied.
            if (nstacks >= maxStacks)
            {
                maxStacks += moreStacks;

                Stack s[] = stack;
                stack = new Stack [maxStacks];
                System.arraycopy (s, 0, stack, 0, nstacks);
            }

            stack[nstacks] = new Stack (p, this);
            // The post-increment counts the new stack only after it is stored.
            return stack[nstacks ++];
        }
        else
        {
            return existing;
        }
    }

    /**
     * Draw the combined map image with upper left corner of a drawing area.
     */
    void drawMapImage (Graphics g, int x0, int y0)
    {
        drawMapImage (g, x0, y0, izoom, zoom);
    }

    /**
     * Draw the combined map image using the given board image index and zoom factor.
     */
    void drawMapImage (Graphics g, int x0, int y0, int izoom, double zoom)
    {
        // loop through all board images
        for (int n = 0; n < boards.size(); n ++)
        {
            Board b = (Board) boards.elementAt (n);
            Dimension offset = b.offset (boards);

            g.drawImage (
                    b.image [izoom],
                    x0 + (int) (offset.width * zoom),
                    y0 + (int) (offset.height * zoom),
                    this);
        }
    }

    /**
     * Return the horizontal hex width of the first board in the map, or 56 if no boards exist.
     */
    public int dx()
    {
        // Without boards, the hex sizes fall back to these fixed values, so scrolling and repaint
        // sizes still work.
        if (boards.size() == 0)
            return 56;
        else
            return (int) ((Board) boards.elementAt (0)).dx;
    }

    /**
     * Return the vertical hex width of the first board in the map, or 64 if no boards exist.
     */
    public int dy()
    {
        if (boards.size() == 0)
            return 64;
        else
            return (int) ((Board) boards.elementAt (0)).dy;
    }

    /**
     * Find and return stack at a given position.
     */
    Stack find (Point p)
    {
        // correct for grids and search for a matching position
        p = snapTo (p);

        for (int n = 0; n < nstacks; n ++)
        {
            if (stack [n].pos.equals (p))
                return stack [n];
        }

        return null;
    }

    /**
     * Return the board on which the given point is located.
     */
    public Board findBoard (Point p)
    {
        // loop through all boards
        for (int n = 0; n < boards.size(); n ++)
        {
            Board b = (Board) boards.elementAt(n);
            Dimension offset = b.offset (boards);

            // The bounds are inclusive. A point on a shared edge belongs to the earlier board in
            // the vector.
            if ((p.x >= offset.width) && (p.x <= offset.width + b.width) &&
                    (p.y >= offset.height) && (p.y <= offset.height + b.height))
            {
                return b;
            }
        }

        return null;
    }

    /**
     * Returns a board known only by its name.
     */
    public Board findBoardByName (String boardName)
    {
        for (int n=0; n<boards.size(); n++)
        {
            Board b = (Board)boards.elementAt (n);
            if (b.name.equals (boardName))
                return b;
        }

        return null;
    }

    // FocusListener interface methods
    //
    // If we lose focus on the map, turn off any active selection.
    public void focusGained (FocusEvent e)
    {}

    public void focusLost (FocusEvent e)
    {
        if (!noneSelected())
        {
            // Remember the stack of the last selected counter so it can be repainted
            Counter last = (Counter) selected.lastElement();
            // The stack is taken before the selection is cleared, because after selectNone it is
            // no longer reachable.
            Stack prev = last.s;
            selectNone();
            repaint (prev);
        }
    }

    /**
     * Return the topleft position of the map holder's drawing area, useful for positioning stuff inside it.
     */
    public Point getOffset()
    {
        return new Point (holder.xoff, holder.yoff);
    }

    /**
     * Perform a command.
     */
    public boolean handleCommand (String cmd)
    {
        //
        // Scenario commands:
        //
        if (pickBoards.getLabel().equals (cmd))
        {
            if (scen.modified)
            {
                // A result of -1 cancels the whole command and leaves the map untouched. 1 saves
                // first. Any other answer continues without saving.
                switch (new YesNoCancelQuery ("Save changes?").value()) {
                    case -1:
                        return true;
                    case 1:
                        scen.saveGame();
                        break;
                    default:
                        break;
                }
            }

            // Move all counters to board-local coordinates, then turn them
            // back to global coordinates on the selected boards
            //
            String boardMoving[] = new String [nstacks];

            if (holder.isShowing() && new YesNoQuery ("Modify current boards?").value())
            {
                for (int n = 0; n < nstacks; n ++)
                {
                    Board b = findBoard (stack[n].pos);

                    if (b != null)
                    {
                        Dimension offset = b.offset (boards);
                        // Positions are stored relative to their board before the boards change,
                        // so they can be turned back into map coordinates with the board's new offset.
                        stack[n].pos.translate (-offset.width, -offset.height);
                        stack[n].pos = b.localCoordinates (stack[n].pos);

                        boardMoving [n] = b.name;
                    }
                }

                picker.setBoards (boards);
            }
            else
            {
                setup (false);
                picker.clear();
            }

            picker.setVisible (true);
            setBoards (picker.getBoardList());

            for (int n = 0; n < nstacks; n ++)
            {
                Board other;
                Dimension offset;

                if (boardMoving [n] != null)
                {
                    other = findBoardByName (boardMoving [n]);

                    if (other == null)
                    {
                        // boardMoving is shifted left in step with removeStack, so each entry
                        // still belongs to the stack at the same index.
                        for (int i = n; i < nstacks - 1; i ++)
                        {
                            boardMoving [i] = boardMoving [i + 1];
                        }

                        // The post-decrement makes the loop look at index n again, which now holds
                        // the next stack.
                        removeStack (n --);
                        continue;
                    }
                    else
                    {
                        offset = other.offset (boards);
                        stack [n].pos = other.globalCoordinates (stack[n].pos);
                        stack [n].pos.translate (offset.width, offset.height);
                    }
                }

                stack [n].pos = snapTo (stack [n].pos);
            }
        }
        else if (close.getLabel().equals (cmd))
        {
            if (scen.modified)
            {
                switch (new YesNoCancelQuery ("Save changes?").value())
                {
                    case -1:
                        return true;
                    case 1:
                        scen.saveGame();
                        break;
                    default:
                        break;
                }
            }

            setup (false);
        }
        else if (showTool.getLabel().equals (cmd))
        {
            // show or hide the extra tools depending on current state
            rb.setVisible (!rb.isShowing());
            holder.scaleSlider();
            repaint();
        }
        else if (checkLOS.getLabel().equals (cmd))
        {
            hideCounters = true;
            repaint();
        }
        else if (unmoved.getLabel().equals (cmd))
        {
            for (int i = 0; i < nstacks; i++)
            {
                scen.sendMessage (stack[i].markUnmoved());
            }
            repaint();
            return true;
        }
        else if (saveImage.getLabel().equals (cmd))
        {
            writeMapAsImage();
        }
        else if (saveTextShow.getLabel().equals (cmd))
        {
            writeMapAsText (true);
        }
        else if (saveTextHide.getLabel().equals (cmd))
        {
            writeMapAsText (false);
        }

        // The Delete submenu
        //
        else if ("DM".equals (cmd))
        {
            massRemove ("dm");
            repaint();
        }
        else if ("Prep Fire".equals (cmd))
        {
            massRemove ("prep");
            repaint();
        }
        else if ("Residual".equals (cmd))
        {
            massRemove ("rfp1");
            massRemove ("rfp2");
            massRemove ("rfp4");
            massRemove ("rfp6");
            massRemove ("rfp8");
            massRemove ("rfp12");
            massRemove ("fl1");
            massRemove ("fl2");
            massRemove ("fl4");
            massRemove ("fl6");
            massRemove ("smk12");
            massRemove ("wp12");
            repaint();
        }
        else if ("First/Final Fire".equals (cmd))
        {
            massRemove ("first;final");
            massRemove ("final;first");
            repaint();
        }
        else if ("Pin".equals (cmd))
        {
            massRemove ("pin");
            massRemove ("ti");
            repaint();
        }
        else if ("Starshell/IR".equals (cmd))
        {
            massRemove ("star");
            massRemove ("Ir");
            repaint();
        }

        //
        // Zooming
        //
        else if (zoomIn.getLabel().equals (cmd) && zoom < 1.0)
        {
            // With the toolbar showing, the vertical center is the midpoint between the toolbar's
            // bottom and the panel's bottom. For a height of 600 and a toolbar height of 100, that
            // is 350.
            int yCenter = rb.isShowing() ? (rb.getSize().height + getSize().height) / 2 : getSize().height / 2;

            // Each step scales by 1.5 and moves izoom by one. From 1.0, three zoom-outs give about
            // 0.296, which is below 0.3, so izoom stays within 0..3, matching the button
            // visibility checks.
            zoom *= 1.5;
            izoom --;

            // This keeps the map point under the view center fixed. For a width of 800 and xoff
            // 200, the center is zoomed pixel 600. After zooming in it becomes 900, so xoff
            // becomes 500.
            holder.xoff = (int) (1.5 * (getSize().width / 2 + holder.xoff) - getSize().width / 2);
            holder.yoff = (int) (1.5 * (yCenter + holder.yoff)) - yCenter;

            zoomIn.setVisible (izoom > 0);
            zoomOut.setVisible (izoom < 3);

            zoomIn.invalidate();
            zoomOut.invalidate();
            holder.scaleSlider();
            repaint();
        }
        else if (zoomOut.getLabel().equals (cmd) && zoom > 0.3)
        {
            int yCenter = rb.isShowing() ? (rb.getSize().height + getSize().height) / 2 : getSize().height / 2;

            zoom /= 1.5;
            izoom ++;

            // This is the inverse of the zoom-in offset step. It keeps the map point under the
            // view center fixed while the scale shrinks by 1.5.
            holder.xoff = (int) ((getSize().width / 2 + holder.xoff) / 1.5) - getSize().width / 2;
            holder.yoff = (int) ((yCenter + holder.yoff) / 1.5) - yCenter;

            zoomIn.setVisible (izoom > 0);
            zoomOut.setVisible (izoom < 3);

            zoomIn.invalidate();
            zoomOut.invalidate();
            holder.scaleSlider();
            repaint();
        }
        else return false;

        return true;
    }

    /**
     * Return textual hex name from a pixel position.
     */
    public String hexName (Point p)
    {
        Board b = findBoard (p);

        if (b == null)
            return "offboard";
        else
        {
            return b.hexName(
                    p.x - b.offset(boards).width,
                    p.y - b.offset(boards).height,
                    boards.size() > 1 ? b.name : "");
        }
    }

    /**
     * Hide the counters while the full-size board images are still loading.
     */
    public boolean imageUpdate (Image img, int flags, int x, int y, int width, int height)
    {
        for (int n = 0; n < boards.size(); n ++)
        {
            if (img == ((Board) boards.elementAt (n)).image [0])
            {
                // Counters are hidden while a full-size board image (index 0) is still arriving,
                // and shown again once all its bits are in.
                if ((flags & SOMEBITS) != 0)
                {
                    hideCounters = true;
                }
                else if ((flags & ALLBITS) != 0)
                {
                    hideCounters = false;
                }
            }
        }

        return super.imageUpdate (img, flags, x, y, width, height);
    }

    /**
     * Return true if the given counter is selected, false otherwise.
     */
    public boolean isSelected (Counter c)
    {
        return selected.contains (c);
    }

    /**
     * Process a keystroke if possible.
     */
    public boolean keyCommand (int cmd)
    {
        if (!holder.isShowing())
            return false;

        for (int n = 0; n < subComponents.size(); n ++)
        {
            GameComponent sub = (GameComponent) subComponents.elementAt (n);

            if (sub.keyCommand (cmd))
                return true;
        }

        switch (cmd)
        {
            //
            // Arrow keys
            //
            case KeyEvent.VK_LEFT:
                if (noneSelected())
                    holder.scrollMap (-dx(), 0);
                else
                    counterCommand ((char) cmd);
                break;

            case KeyEvent.VK_RIGHT:
                if (noneSelected())
                    holder.scrollMap (dx(), 0);
                else
                    counterCommand ((char) cmd);
                break;

            case KeyEvent.VK_UP:
                if (noneSelected())
                    holder.scrollMap (0, -dy());
                else
                    counterCommand ((char) cmd);
                break;

            case KeyEvent.VK_DOWN:
                if (noneSelected())
                    holder.scrollMap (0, dy());
                else
                    counterCommand ((char) cmd);
                break;

            //
            // Function-keys for unmoved, Zoom and LOS
            //
            case KeyEvent.VK_F8:
                handleCommand (unmoved.getLabel());
                break;

            case KeyEvent.VK_F4:
                handleCommand (zoomIn.getLabel());
                break;

            case KeyEvent.VK_F3:
                handleCommand (zoomOut.getLabel());
                break;

            case KeyEvent.VK_F10:
                handleCommand (checkLOS.getLabel());
                break;

            default:
                return false;
        }

        return true;
    }

    /**
     * Return the minimum bounding size of the current map.
     */
    Dimension mapSize()
    {
        // loop through all boards
        int w = 0, h = 0;

        for (int n = 0; n < boards.size(); n ++)
        {
            Board b = (Board) boards.elementAt (n);

            w = Math.max (w, b.offset (boards).width + b.width);
            h = Math.max (h, b.offset (boards).height + b.height);
        }

        return new Dimension (w, h);
    }

    /**
     * Remove all counters of the given type from the map and send the removals to the remote.
     */
    public void massRemove (String type)
    {
        for (int i = 0; i < nstacks; i++)
        {
            for (int j = 0; j < stack[i].ncounters; j++)
            {
                if (stack[i].counter[j].type.equals (type))
                {
                    // The post-decrement makes the loop look at index j again after a removal.
                    scen.sendMessage (stack[i].remove (stack[i].counter[j--]));
                }
            }
        }
    }

    /**
     * Merge the given stack into any other stack at the same position.
     */
    public void merge (Stack target)
    {
        for (int i = 0; i < nstacks; i++)
        {
            if (target.pos.equals (stack[i].pos) && target != stack[i])
            {
                for (int j = 0; j < target.ncounters; j++)
                {
                    stack[i].add (target.counter[j]);
                }
                removeStack (target);
            }
        }
    }

    // MouseListener and MouseMotionListener interface methods
    //
    public void mouseClicked (MouseEvent e) {}

    /**
     * Line of sight checks happen on a drag event while the counters are hidden.
     */
    public void mouseDragged (MouseEvent e)
    {
        if (hideCounters)
        {
            // mouse reference point
            Point p = Pref.getPrefs().snapLOS ?
                    snapToVertex (new Point (e.getX(), e.getY())) :
                    new Point (e.getX(), e.getY());

            // the LOS rectangle stores the endpoint in width and height
            LOS.setSize (p.x, p.y);

            repaint();
        }
    }

    public void mouseEntered (MouseEvent e) {}
    public void mouseExited (MouseEvent e) {}
    public void mouseMoved (MouseEvent e) {}

    /**
     * Movement actions are initiated when the mouse is down.
     */
    public void mousePressed (MouseEvent event)
    {
        if (event.getSource() instanceof CounterCanvas)
        {
            // A counter picked from the toolbar: select a copy of it
            try
            {
                CounterCanvas canvas = (CounterCanvas) event.getSource();
                selectOnly ((Counter) canvas.c.clone());
            }
            catch (Exception e)
            {
            }

            return;
        }

        // Mouse down must have happened on the map image.
        Point p = event.getPoint();

        // If this click dismissed a pop-up menu, don't move anything.
        if (ignoreNext)
        {
            ignoreNext = false;
            return;
        }

        // Check Line of Sight (LOS)...
        if (hideCounters)
        {
            if (Pref.getPrefs().snapLOS)
                p = snapToVertex (p);

            // Start a new line of sight at the mouse point.
            LOS = new Rectangle (p.x, p.y, -1, -1);
            return;
        }

        // Translate the mouse click point to the position of the view.
        p.translate (holder.xoff, holder.yoff);

        // Scale to the correct point on the zoomed map represented by the view.
        p.x = (int) (p.x / zoom);
        p.y = (int) (p.y / zoom);

        // Snap the position to a hex point and store it.
        Point pos = snapTo (p);

        if (event.isMetaDown() || event.getButton() == MouseEvent.BUTTON3)
            return;

        // A click ends any label edit in progress. changingLabel entry j holds the original string
        // of selected counter j, so the selection order must not change while an edit is pending.
        if (changingLabel.size() > 0)
        {
            // Changing counter label - send CHG command
            for (int j = 0; j < selected.size(); j ++)
            {
                Counter chg = (Counter) selected.elementAt (j);
                scen.sendMessage ("CHG" + changingLabel.elementAt (j) + ":#:" + chg);
            }
            changingLabel.removeAllElements();
        }

        // Check if the downpoint matches the position of any stacks.
        movingStack = null;

        // Try all positions and break loop on first matching stack.
        int n = nstacks - 1;

        while (n >= 0)
        {
            // Find counter where the expanded stack mode has been selected.
            if (stack[n].expanded && !(zoom < 0.5))
            {
                int i = stack[n].findCounter (p);

                if (i > -1)
                {
                    // store selected counter
                    Counter press = stack[n].counter[i];

                    if (noneSelected())
                        select (press);
                    else if ((stack[n] == ((Counter) selected.lastElement()).s) && event.isShiftDown())
                        select (press);
                    else if (!isSelected (press))
                        selectOnly (press);

                    // Setting n to -2 makes the n-- below leave it at -3, which ends the loop and
                    // tells a hit apart from a full search that ran out at -1.
                    n = -2;
                }
            }
            else if (stack[n].pos.equals (pos))
            {
                // find movable counter
                int i = stack[n].top();

                if (i > -1)
                {
                    movingStack = stack[n];
                    selectOnly (stack[n].counter[i]);
                    n = -2;
                }
            }
            n --;
        }

        // Clicked on an empty spot in the map: clear the selection.
        if (n == -1)
            selectNone();
    }

    /**
     * Mouse release ends all drag and click actions.
     */
    public void mouseReleased (MouseEvent event)
    {
        // Convert the point to this panel's coordinates when the event came from a child component.
        Component parent = (Component) event.getSource();

        // Points from child components are shifted by each parent's location until they are in
        // this panel's coordinates.
        while (parent != this)
        {
            event.translatePoint (
                    parent.getLocation().x,
                    parent.getLocation().y);
            parent = parent.getParent();
        }

        Point p = event.getPoint();

        // Everything must happen inside the map.
        if ((p.x < 0) || (p.y < 0) || (p.x > getSize().width) || (p.y > getSize().height))
        {
            // Released outside the map. Doesn't count.
            ignoreNext = true;
            return;
        }

        if (hideCounters)
        {
            // end of the line of sight check
            hideCounters = false;

            LOS.setSize (-1, -1);
            repaint();
            return;
        }

        // Ignore releases over the toolbar
        if (rb.isShowing() && Math.abs (p.x - getSize().width) < rb.getSize().width && p.y < rb.getSize().height)
            return;

        // Translate the mouse click point to the position of the view.
        p.translate (holder.xoff, holder.yoff);

        // Scale to the correct point on the zoomed map represented by the view.
        p.x = (int) (p.x / zoom);
        p.y = (int) (p.y / zoom);

        // Snap the position to a hex point and store it.
        Point pos = snapTo (p);
        // The selection is saved before the move and restored at the end. A single counter with no
        // stack, such as a toolbar copy, is not kept selected afterwards.
        Vector sel = (Vector) selected.clone();
        if (sel.size() == 1 && ((Counter) sel.elementAt (0)).s == null)
            sel = null;

        // Right-click or meta-click: expand or collapse the stack there,
        // or center the view if there is no visible stack.
        if (event.isMetaDown() || event.getButton() == MouseEvent.BUTTON3)
        {
            Stack s = find (pos);

            if (s == null || s.nVisible() <= 0)
                centerAt (p);
            else
            {
                s.expanded = !s.expanded;
                // The toggled stack is swapped to the end of the table. paint draws stacks in
                // index order, so it is drawn last and on top, and the top-down searches in the
                // mouse handlers find it first.
                stack[which(s)] = stack[nstacks - 1];
                stack[nstacks - 1] = s;
            }
        }
        else if((movingStack != null) || (!noneSelected() && !event.isShiftDown()))
        {
            // Move all selected counters
            Stack toStack = null;
            int position = -1;

            for (int n = nstacks - 1; n >= 0; n --)
            {
                if (stack[n].expanded && stack[n].nVisible() > 1 && zoom > 0.5)
                {
                    // Explicit placement at the specified counter
                    position = stack[n].findCounter (p);

                    if (position > -1)
                    {
                        toStack = stack[n];
                        // Setting n to -1 lets the n-- leave it at -2, ending the search at the
                        // first matching stack from the top.
                        n = -1;
                    }
                }
                else if (stack[n].pos.equals (pos))
                {
                    // Add counter on top
                    toStack = stack[n];
                    n = -1;
                }
            }

            if (movingStack != null)
            {
                // If every counter in the stack is visible, the whole movable part goes in one
                // message. Otherwise the visible counters are sent one by one, so hidden ones do
                // not show up in the move.
                if (movingStack.nVisible() == movingStack.ncounters)
                {
                    // Entire stack is moved on a single click or drag
                    if (toStack == null)
                        scen.sendMessage (movingStack.movable().moveTo (pos));
                    else if (toStack != movingStack)
                        scen.sendMessage (toStack.add (movingStack.movable(), position));
                }
                else if (toStack == null || toStack != movingStack)
                {
                    // Stack has invisible counters: move only the visible ones
                    toStack = createIfNone (toStack, pos);
                    movingStack = movingStack.movable();

                    // Report entire stack move
                    if (Pref.getPrefs().reportMoves && !movingStack.allHIP())
                        scen.sendMessage ("CHAT * " + movingStack.contents() + " moves " + hexName (pos) + " *");

                    for (int k = 0; k < movingStack.ncounters; k ++)
                    {
                        if (!movingStack.counter[k].invisible)
                        {
                            if (position < 0)
                                scen.sendMessage (toStack.move (movingStack.counter[k]));
                            else
                                scen.sendMessage (toStack.move (movingStack.counter[k], position++));

                            // The moved counter left this stack, so the next one is now at index k.
                            k --;
                        }
                    }
                }
            }
            else if (!noneSelected())
            {
                Counter moved = (Counter) selected.elementAt (0);
                toStack = createIfNone (toStack, pos);

                // Report only moves out of another stack
                boolean report = Pref.getPrefs().reportMoves && moved.s != toStack && moved.s != null;

                // Count the selected counters that aren't hidden
                int hit = 0;

                for (int k = 0; k < selected.size(); k ++)
                {
                    moved = (Counter) selected.elementAt (k);
                    if (!moved.HIP)
                        hit ++;
                }

                if (report && hit > 0)
                {
                    // Report partial stack move: number > 0, all HIP doesn't count.
                    String reason = (hit + moved.s.nHIP() == moved.s.nVisible()) ? " moves " : " splits into ";
                    scen.sendMessage ("CHAT * " + Stack.contents (selected) + reason + hexName (pos) + " *");
                }

                for (int k = 0; k < selected.size(); k ++)
                {
                    moved = (Counter) selected.elementAt (k);
                    scen.sendMessage (toStack.move (moved, position));
                }
            }
        }

        requestFocus();
        select (sel);
        movingStack = null;
        clearFirst = true;
        repaint();
    }

    /** Return true if no counters selected, false otherwise. */
    public boolean noneSelected()
    {
        return (selected.size() == 0);
    }

    /**
     * Paint the map on a graphics context.
     */
    public void paint (Graphics g)
    {
        if (dontDraw)
            return;

        // fill in uncovered parts of the background
        if (holder.xoff < 0)
            g.clearRect (0, 0, -holder.xoff, getSize().height);
        if (holder.yoff < 0)
            g.clearRect (0, 0, getSize().width, -holder.yoff);

        // wBorder is the width of the strip to the right of the map's right edge. For a panel
        // width of 800, a map 1000 wide at zoom 0.5 and xoff 0, it is 300.
        int wBorder = getSize().width - ((int) (mapSize().width * zoom) - holder.xoff);
        if (wBorder > 0)
            g.clearRect (getSize().width - wBorder, 0, wBorder, getSize().height);

        int hBorder = getSize().height - ((int) (mapSize().height * zoom) - holder.yoff);
        if (hBorder > 0)
            g.clearRect (0, getSize().height - hBorder, getSize().width, hBorder);

        // draw the boards
        drawMapImage (g, -holder.xoff, -holder.yoff);

        if (hideCounters)
        {
            // LOS.width stays -1 until a drag sets an endpoint, so a press without a drag draws
            // nothing.
            if (LOS.width > 0)
            {
                // Line of sight is set up in mouseDragged

                // Line from the start point to the endpoint stored in width and height.
                g.setColor (new Color (255, 220, 220));
                g.drawLine (LOS.x, LOS.y, LOS.width, LOS.height);

                // Range label in a box beyond the endpoint of the line.
                g.setColor (Color.black);

                FontMetrics fm = g.getFontMetrics();
                // This string is only measured to size the box. The text actually drawn is built
                // below.
                String range = " Range 88 ";
                int
                        w = fm.stringWidth (range),
                        h = fm.getAscent() + 2;

                int
                        dx = LOS.width - LOS.x,
                        dy = LOS.height - LOS.y;

                // The label box is placed half its size plus 20 pixels beyond the endpoint, along
                // the direction of the line.
                int
                        x = LOS.width + (int) (((w / 2 + 20) * dx) / (Math.sqrt ((dx * dx) + (dy * dy)))),
                        y = LOS.height + (int) (((h / 2 + 20) * dy) / (Math.sqrt ((dx * dx) + (dy * dy))));

                g.fillRect (x - w / 2, y + h / 2 - fm.getAscent(), w, h);

                // Draw the range in white over the black background
                g.setColor (Color.white);
                g.drawString (
                        "Range " + ((Board) boards.elementAt (0)).rangeInHexes (
                                (int) (dx / zoom),
                                (int) (dy / zoom)),
                        x - w / 2 + fm.stringWidth (" "),
                        y + h / 2);
            }
        }
        else
        {
            // draw the counter stacks
            for (int n = 0; n < nstacks; n ++)
            {
                stack[n].draw (g, this, zoom);
            }
        }

        // update global view
        global.repaint();
    }

    /**
     * Select a counter based on a string from a remote.
     */
    public Counter pick (String find)
    {
        try
        {
            // decode position string
            StringTokenizer t = new StringTokenizer (find, "\n\t");
            // The first token is the counter id. Only the position is used to find the stack, and
            // find snaps it.
            t.nextToken();

            Point p = new Point (
                    Integer.parseInt (t.nextToken()),
                    Integer.parseInt (t.nextToken()));

            // find stack at this position
            Stack s = find (p);

            if (s != null)
            {
                // try to match counter
                for (int n = 0; n < s.ncounters; n ++)
                {
                    if (find.equals (s.counter [n].toString()))
                        return s.counter [n];
                }

                for (int n = 0; n < s.ncounters; n ++)
                {
                    // fuzzy matching: type, owner and the last field must match
                    if ((find.indexOf (s.counter [n].type) >= 0) &&
                            (find.indexOf (s.counter [n].owner) >= 0) &&
                            s.counter [n].toString().endsWith (find.substring (
                                    find.lastIndexOf ('\t') + 1, find.length())))
                    {
                        return s.counter [n];
                    }
                }

                for (int n = s.ncounters - 1; n >= 0; n --)
                {
                    // VERY fuzzy matching: type and owner must match
                    if ((find.indexOf (s.counter [n].type) >= 0) &&
                            (find.indexOf (s.counter [n].owner) >= 0))
                    {
                        return s.counter [n];
                    }
                }
            }
        }

        catch (Exception e)
        {
        }

        return null;
    }

    /**
     * Process a remote command.
     */
    public boolean processRemoteCommand (String cmd)
    {
        // This is checked before the isShowing test, so a layout sent by a remote loads even while
        // the map window is hidden.
        if (cmd.startsWith ("bd"))
        {
            // Board layout description sent from a remote host.
            scen.reset();
            hideCounters = true;
            setBoards (cmd);
            return true;
        }

        // While the map is hidden, all other commands return false so other components can claim
        // them.
        if (!holder.isShowing())
            return false;

        // Sub-components get the first chance at every command. The first one that accepts it
        // stops the search.
        for (int n = 0; n < subComponents.size(); n ++)
        {
            GameComponent sub = (GameComponent) subComponents.elementAt (n);

            if (sub.processRemoteCommand (cmd))
                return true;
        }

        if (cmd.startsWith ("ADD"))
        {
            // New counter added to map
            repaint (add (cmd.substring (3)));
        }
        else if (cmd.startsWith ("REM"))
        {
            // Existing counter removed from map
            removeCounter (cmd.substring (3));
        }
        else if (cmd.startsWith ("CHG"))
        {
            // Counter change command
            cmd = cmd.substring (3);
            // The CHG body holds the old counter string, then ":#:", then the new data.
            int i = cmd.indexOf (":#:");

            if (i < 0)
                return false;

            change (
                    cmd.substring (0, i),
                    cmd.substring (i + 3));
        }
        else if (cmd.startsWith ("MOV"))
        {
            // Move the movable counters of a stack to another position
            Point i, j;

            try
            {
                // The MOV body holds four integers separated by newlines or tabs: source x, source
                // y, destination x, destination y. Any parse error rejects the command.
                StringTokenizer t = new StringTokenizer (cmd.substring (3), "\n\t");

                i = new Point (
                        Integer.valueOf (t.nextToken()).intValue(),
                        Integer.valueOf (t.nextToken()).intValue());

                i = snapTo (i);

                j = new Point (
                        Integer.valueOf (t.nextToken()).intValue(),
                        Integer.valueOf (t.nextToken()).intValue());

                j = snapTo (j);
            }
            catch (RuntimeException e)
            {
                return false;
            }

            Stack si = find (i);

            if (si == null)
                return false;

            Stack mst = si.movable();
            mst.moveTo (j);
            // After the move, the movable part may share a position with an existing stack, so it
            // is folded into that stack.
            merge (mst); // combine with any stack already at the destination
            // The view is recentered only when the destination is more than four hex widths from
            // the center. With the default dx of 56, that is 224 pixels.
            if (mst.nVisible() > 0 && Pref.getPrefs().centerOnMove && holder.distanceFromCenter (mst.pos) > dx() * 4)
                centerAt (mst.pos);

            repaint();
        }
        else if (cmd.startsWith ("MV1"))
        {
            // Move a single counter to another position
            //
            Point p;
            Counter mvc;

            try
            {
                // The MV1 body is x, y and a counter string, separated by ":#:".
                MyTokenizer mt = new MyTokenizer (cmd.substring (3), ":#:");
                p = new Point (
                        Integer.valueOf (mt.nextToken()).intValue(),
                        Integer.valueOf (mt.nextToken()).intValue());
                p = snapTo (p);

                mvc = pick (mt.nextToken());
            }
            catch (RuntimeException e)
            {
                return false;
            }

            if (mvc == null || mvc.s == null)
                return false;

            Stack to = createIfNone (find (p), p),
                    from = mvc.s;

            from.remove (mvc);
            to.add (mvc);

            repaint (from);
            if (!mvc.invisible && Pref.getPrefs().centerOnMove && holder.distanceFromCenter (to.pos) > dx() * 4)
            {
                centerAt (to.pos);

                // the view moved, so repaint everything
                repaint();
            }
            else repaint (to);
        }
        else if (cmd.startsWith ("end_save"))
        {
            // Show the counters again
            hideCounters = false;
            repaint();
        }
        else if (add (cmd) == null)
            return false;

        return true;
    }

    /**
     * Remove a counter based on a string from a remote.
     */
    public void removeCounter (String cmd)
    {
        Counter c = pick (cmd);

        if (c == null)
            return;

        // remove counter, repaint stack
        c.s.remove (c);
        repaint (c.s);
    }

    /**
     * Remove a stack based on its position in the drawing table.
     */
    public void removeStack (int dex)
    {
        for (int n = dex; n < nstacks - 1; n ++)
            stack [n] = stack [n + 1];

        nstacks --;
    }

    /**
     * Remove the given stack from the drawing table.
     */
    public void removeStack (Stack rst)
    {
        int dex = which (rst);
        if (dex > -1)
        {
            removeStack (dex);
            rst = null;
        }
    }

    /**
     * Redraw the part of the map where the given stack exists.
     */
    public void repaint (Stack stack)
    {
        if (stack == null || dontDraw)
            return;

        for (int j = 0; j < stack.ncounters; j ++)
        {
            // Ordnance info can be drawn outside the stack's rectangle, so the whole map is
            // repainted.
            if (stack.counter[j] instanceof Ordnance && (((Ordnance)stack.counter[j]).drawInfo))
            {
                // ordnance info may extend beyond the stack: repaint everything
                repaint();
                return;
            }
        }

        // upper-left corner and size of the force update rectangle
        //
        int
                x = (int) (zoom * (stack.pos.x - Math.abs (dx()))) - holder.xoff,
                y, w, h;

        if (stack.expanded && zoom > 0.5)
        {
            // Expanded stacks fan out by about 20 pixels per counter vertically and 11
            // horizontally, so the area grows with ncounters.
            y = (int) (zoom * (stack.pos.y - Math.abs (dy())) - 20 * stack.ncounters) - holder.yoff;

            w = Math.abs ((int) (zoom * (2 * dx() + 11 * stack.ncounters)));
            h = Math.abs ((int) (zoom * (2 * dy() + 20 * stack.ncounters)));
        }
        else
        {
            y = (int) (zoom * (stack.pos.y - Math.abs (dy())) - 4 * stack.ncounters) - holder.yoff;

            w = Math.abs ((int) (zoom * 2 * dx()));
            h = Math.abs ((int) (zoom * (2 * dy() + 4 * stack.ncounters)));
        }

        // repaint the counter stack and force update
        repaint (x, y, w, h);
        global.repaint();
    }

    /**
     * Repaint the map, also setting the flag to determine whether the image background should be cleared before
     * painting the map.
     */
    public void repaint (boolean clear)
    {
        clearFirst = clear;
        repaint();
    }

    /** Reset the list of counter stacks. */
    public void reset ()
    {
        // Only the count is reset. The array keeps its size and old references.
        nstacks = 0;
    }

    /**
     * Replace the selection with a copy of the given vector, or clear it if the vector is null.
     */
    public void select (Vector v)
    {
        if (v == null)
        {
            selectNone();
            return;
        }

        // replace the selection with a copy
        selected = (Vector) v.clone();
    }

    /**
     * Add a counter to the selection, keeping the selection ordered by the counters' positions in their stack.
     */
    public void select (Counter c)
    {
        if (c == null)
        {
            selectNone();
            return;
        }

        // in tournament mode, concealed enemy units can't be selected
        if (Pref.getPrefs().tournyMode && c instanceof Unit &&
                !c.owner.equals (Pref.getPrefs().me) && (((Unit) c).concealed ||
                c.front.equals ("qmark") || c.front.equals ("Qmark58")))
        {
            return;
        }

        if (noneSelected())
        {
            selected.addElement (c);
            return;
        }

        for (int n = 0; n < selected.size(); n ++)
        {
            Counter p = (Counter) selected.elementAt (n);

            // The selection is kept sorted by each counter's which() value. The new counter goes
            // before the first selected counter with a larger one.
            if (c.which() < p.which())
            {
                selected.insertElementAt (c, n);
                return;
            }
        }

        selected.addElement (c);
    }

    /**
     * Empty the selection vector.
     */
    public void selectNone()
    {
        selected.removeAllElements();
    }

    /**
     * Select only the given counter.
     */
    public void selectOnly (Counter c)
    {
        selectNone();
        select (c);
    }

    /**
     * Parse a list of board names and load all specified boards.
     */
    void setBoards (String names)
    {
        // If the layout matches the current one, nothing reloads and the stacks are kept.
        if (names.equals (boardLayout()))
        {
            // no change
            return;
        }

        Ticker dots = new Ticker (scen.status, "Loading map images ");
        String status = "Map Complete";

        try
        {
            boards.removeAllElements();
            System.gc();

            // loop through board layout string
            MyTokenizer t = new MyTokenizer (names, "bd");
            while (t.hasMoreTokens())
            {
                // try to create and add the next board in the layout string

                String layout = t.nextToken();

                try
                {
                    // create the board normally.
                    boards.addElement (new Board (layout, this));
                }
                catch (BoardException e)
                {
                    // A board that fails to load is still added, built with the error message, so
                    // the layout keeps its board count.
                    Board b = new Board (layout);
                    b.setBaseImage (this, e.getMessage());
                    b.makeImages (this);
                    boards.addElement (b);
                }
            }

            // finish the setup
            setup (true);
        }
        catch (Exception e)
        {
            status = e.getMessage();
            e.printStackTrace();
        }

        dots.stop (status);
    }

    /**
     *  Replace the boards with the given vector and finish the setup.
     */
    void setBoards (Vector v)
    {
        // An empty list leaves the current boards and setup unchanged.
        if (v.size() == 0)
            return;

        // clear and garbage collect old boards
        boards.removeAllElements();
        boards = null;
        System.gc();

        // store boards and finish the setup
        boards = v;
        setup (true);
    }

    /**
     * Set window title.
     */
    public void setTitle (String sc)
    {
        holder.setTitle (sc + " map");
        global.setTitle (sc + " global view");
    }

    /**
     * Set up all panels for a loaded map, or clear them when no map is loaded.
     */
    public void setup (boolean loaded)
    {
        // Unloading resets the scenario and drops all boards before the controls are disabled.
        if (!loaded)
        {
            // clear and garbage collect old boards
            scen.reset();
            boards.removeAllElements();
            System.gc();
        }
        else
        {
            // update outdated board data
            checkVersions();

            holder.scaleSlider();
            repaint();
            global.repaint();
        }

        // set up the scenario and the global view and enable/disable controls
        scen.setup (loaded);

        holder.setVisible (loaded);
        close.setEnabled (loaded);
        tools.setEnabled (loaded);
        global.setup (loaded);

        // reset the zoom-in/out buttons
        zoomIn.setVisible (loaded && izoom > 0);
        // izoom is kept across scenarios, so the buttons match the zoom still in effect.
        zoomOut.setVisible (loaded && izoom < 3);
    }

    /**
     * Snaps the given point to the grid of the first map board.
     */
    public Point snapTo (Point p)
    {
        // nothing to snap to without boards
        if (boards.size() == 0)
            return p;

        // translate point to board coordinates and snap the position
        Board b = (Board) boards.elementAt (0);

        // pt is the caller's Point, so the caller's object is translated in place before b.snapTo.
        // Callers must not rely on the argument keeping its value.
        Point pt = p;
        pt.translate (-b.offset (boards).width, -b.offset (boards).height);
        pt = b.snapTo (pt);
        pt.translate (b.offset (boards).width, b.offset (boards).height);

        return pt;
    }

    /**
     * Snaps the given screen point to a vertex location of the first map board.
     */
    public Point snapToVertex (Point p)
    {
        // nothing to snap to without boards
        if (boards.size() == 0)
            return p;

        // Screen to map: map = (screen + offset) / zoom. For example, with zoom 0.5 and xoff 100,
        // screen x 50 becomes map x 300. The steps after the snap run the same conversion in
        // reverse, so the result is in screen coordinates again. The caller's Point is changed in
        // place.
        p.translate (holder.xoff, holder.yoff);
        p.x = (int) (p.x / zoom);
        p.y = (int) (p.y / zoom);

        // translate point to board coordinates and snap the position
        Board b = (Board) boards.elementAt (0);

        Point pt = p;
        pt.translate (-b.offset (boards).width, -b.offset (boards).height);
        pt = b.snapToVertex (pt);
        pt.translate (b.offset (boards).width, b.offset (boards).height);
        pt.x = (int) (pt.x * zoom);
        pt.y = (int) (pt.y * zoom);
        pt.translate (-holder.xoff, -holder.yoff);

        return pt;
    }

    /**
     * Edit the labels of the selected counters while a label change is in progress.
     */
    public boolean textCommand (char keyPressed)
    {
        if (changingLabel.size() > 0)
        {
            if (keyPressed == KeyEvent.VK_ENTER)
            {
                // send the final CHG commands
                for (int j = 0; j < selected.size(); j ++)
                {
                    Counter chg = (Counter) selected.elementAt (j);
                    scen.sendMessage ("CHG" + changingLabel.elementAt (j) + ":#:" + chg);
                }
                changingLabel.removeAllElements();
                return true;
            }
            else if (keyPressed == KeyEvent.VK_BACK_SPACE || keyPressed == KeyEvent.VK_DELETE)
            {
                // clear string and send the CHG string
                for (int j = 0; j < selected.size(); j ++)
                {
                    Counter chg = (Counter) selected.elementAt (j);
                    if (chg instanceof Labeled)
                        ((Labeled) chg).label = "";
                    repaint (chg.s);

                    scen.sendMessage ("CHG" + changingLabel.elementAt (j) + ":#:" + chg);
                }
                changingLabel.removeAllElements();
                return true;
            }
            else
            {
                // add character to the selected counter
                for (int i = 0; i < selected.size(); i ++)
                {
                    Counter chg = (Counter) selected.elementAt (i);
                    if (chg instanceof Labeled)
                    {
                        ((Labeled) chg).label += keyPressed;
                    }

                    // The repaint happens once, for the stack of the last selected counter.
                    if (i == selected.size() - 1)
                        repaint (chg.s);
                }
                return true;
            }
        }
        return false; // no label change in progress
    }

    /**
     * Remove a counter from the selected counters.
     */
    public void unselect (Counter c) { selected.removeElement (c); }

    /**
     * Paint the map, clearing the background first if the clearFirst flag is set.
     */
    public void update (Graphics g)
    {
        if (clearFirst)
            g.clearRect (0, 0, getSize().width, getSize().height);

        // The flag is reset on every update, so a clear request covers only one paint.
        clearFirst = false;
        paint (g);
    }

    /**
     * Wait for all counter images to finish loading.
     */
    void waitForCounterImages()
    {
        Ticker dots = new Ticker (scen.status, "Loading counters ");

        try
        {
            MediaTracker tracker = new MediaTracker (this);

            int count = 0;

            // These shared images are tracked along with every counter's own image, so waitForAll
            // covers all of them.
            tracker.addImage (DataArchive.getCachedImage ("qmark.gif"),   count ++);
            tracker.addImage (DataArchive.getCachedImage ("qmarkme.gif"), count ++);
            tracker.addImage (DataArchive.getCachedImage ("Qmark58.gif"), count ++);

            for (int n = 0; n < nstacks; n ++)
            {
                for (int i = 0; i < stack[n].ncounters; i ++)
                {
                    tracker.addImage (stack[n].counter [i].myImage(), count ++);
                }
            }

            tracker.waitForAll();
            dots.stop ("");
        }
        catch (Exception e)
        {
            dots.stop ("Error loading counters.");
        }
    }

    /**
     * Return the zero-based index of the counter stack in the main drawing table, -1 if it can't be found.
     */
    int which (Stack s)
    {
        for (int n = 0; n < nstacks; n ++)
        {
            if (stack [n] == s)
                return n;
        }
        return -1;
    }

    /**
     * Trivial WindowListener interface Methods.
     */
    public void windowActivated (WindowEvent e) {}
    public void windowClosed (WindowEvent e) {}

    /**
     * Closing the window closes the scenario.
     */
    public void windowClosing (WindowEvent e)
    {
        // Closing goes through the close command, so unsaved changes are offered for saving first.
        handleCommand (close.getLabel());
    }

    public void windowDeactivated (WindowEvent e) {}
    public void windowDeiconified (WindowEvent e) {}
    public void windowIconified (WindowEvent e) {}
    public void windowOpened (WindowEvent e) {}

    /**
     * Write a PPM image of the current map.
     */
    void writeMapAsImage()
    {
        // use FileDialog to determine file to write
        scen.fdSave.setVisible (true);

        // Write out the map in PPM image format.
        Ticker dots = new Ticker (scen.status, "Writing map in PPM format ");
        FileOutputStream out = null;

        try
        {
            // check if a file was chosen
            if (scen.fdSave.getFile() == null)
                throw new Exception();

            // Open output stream for writing
            out = new FileOutputStream (scen.fdSave.getDirectory() + "/" + scen.fdSave.getFile());

            // Write out the full map, perhaps in several parts.
            int
                    width = (int) (mapSize().width * zoom),
                    height = (int) (mapSize().height * zoom),

                    // use a buffer with a maximum size
                    maxSize = 500000,
                    h = maxSize / width;

            int
                    y = 0,
                    n;

            byte buf[];

            // PPM header
            out.write (("P6\n" + width + " " + height + "\n255\n").getBytes());

            // use several images to join the map
            for (y = 0; y < height; y += h)
            {
                // get the next image portion
                if (y + h > height)
                    h = height - y;

                // create an image for the portion
                Image img = createImage (width, h);
                Graphics g = img.getGraphics();

                // draw the map into the image
                drawMapImage (g, 0, -y);

                // draw the counters
                for (n = 0; n < nstacks; n ++)
                    stack [n].draw (g, this, zoom, (int) (zoom * stack [n].pos.x), (int) (zoom * stack [n].pos.y) - y);

                // read the image pixels
                int pixel[] = new int [width * h];
                // With forceRGB set to true, the pixels come back in the default RGB model, which
                // the color model calls below decode.
                PixelGrabber pg = new PixelGrabber (img, 0, 0, width, h, true);

                pg.grabPixels();
                pixel = (int[]) pg.getPixels();
                ColorModel cm = pg.getColorModel();

                buf = new byte [width * h * 3];
                int p = 0, q = 0;
                for (int i = 0; i < h; i ++)
                {
                    for (int j = 0; j < width; j ++)
                    {
                        // convert pixels to PPM format
                        buf[q++] = (byte) cm.getRed (pixel[p]);
                        buf[q++] = (byte) cm.getGreen (pixel[p]);
                        buf[q++] = (byte) cm.getBlue (pixel[p]);
                        p ++;
                    }
                }

                // write buffer in a single output operation
                out.write (buf);
            }

            // close the output file
            out.close();
            dots.stop ("Image file written");
        }
        catch (Exception e)
        {
            // close the output file left open by the error
            try
            {
                if (out != null)
                    out.close();
            }
            catch (Exception x) {}

            dots.stop ("Error writing image file");
        }
    }

    /**
     * Write a text description of the current map.
     */
    void writeMapAsText (boolean showConcealed)
    {
        // use FileDialog to determine file to write
        scen.fdSave.setVisible (true);

        // write out the map in text format
        Ticker dots = new Ticker (scen.status, "Writing map in text format ");

        try
        {
            // check if a file was chosen
            if (scen.fdSave.getFile() == null)
                throw new Exception();

            // Open output stream for writing
            PrintWriter out = new PrintWriter (new FileOutputStream (scen.fdSave.getDirectory() + "/" + scen.fdSave.getFile()));

            // loop through stacks and dump each to the file
            for (int n = 0; n < nstacks; n ++)
            {
                String dump = stack [n].contents (showConcealed, "\n  ");
                if (dump.length() > 0)
                    out.println (dump);
            }

            // close the output file
            out.close();
            dots.stop ("File Saved.");
        }
        catch (Exception e)
        {
            dots.stop ("Error writing file.");
        }
    }
}
