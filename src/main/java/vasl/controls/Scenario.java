package vasl.controls;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.StringTokenizer;

import vasl.maps.Map;
import vasl.tools.Pref;
import vasl.tools.Ticker;

/**
 * The control window and the program's start: the menus, the status line and the chat. It owns
 * the map and the connection to the game server.
 */
public class Scenario extends Frame implements KeyListener, ItemListener, ActionListener {
    public Map map;
    public Label status = new Label();
    /**
     * Set by every message sent; cleared by reset and by a saved or loaded game.
     */
    public boolean modified = false;
    public FileDialog fdSave;
    FileDialog fdLoad;
    MenuItem load, save;
    CheckboxMenuItem tourny;
    TextArea chat = new TextArea("", 5, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);
    TextField say = new TextField();
    /**
     * The game server's line writer, null until the connection is made.
     */
    volatile PrintWriter server;
    public Scenario() {
        // The first use of Pref opens VASLdata and reads VASLPref.
        super(Pref.getPrefs().gameName+" "+Pref.getPrefs().gameVersion);
        map = new Map(this);
        fdSave = new FileDialog(this, "Save", FileDialog.SAVE);
        fdLoad = new FileDialog(this, "Load Game", FileDialog.LOAD);

        Menu file = new Menu("File");
        file.add(map.pickBoards);
        file.add(map.close);
        file.addSeparator();
        load = new MenuItem("Load Game");
        load.addActionListener(this);
        file.add(load);
        save = new MenuItem("Save Game");
        save.addActionListener(this);
        save.setEnabled(false);
        file.add(save);
        file.addSeparator();
        tourny = new CheckboxMenuItem("Tournament mode", Pref.getPrefs().tournyMode);
        tourny.addItemListener(this);
        file.add(tourny);
        file.add(Pref.getPrefs().edit);
        // Runs after the map's own listener, so the new boards are in place when they are sent.
        map.pickBoards.addActionListener(this);

        map.tools.add(map.showTool);
        map.tools.add(map.checkLOS);
        map.tools.add(map.delete);
        map.tools.add(map.unmoved);
        map.tools.add(map.saveImage);
        map.tools.add(map.saveText);

        MenuBar mb = new MenuBar();
        mb.add(file);
        mb.add(map.tools);
        setMenuBar(mb);

        chat.setEditable(false);
        say.addActionListener(this);
        Panel south = new Panel(new GridLayout(2,1));
        south.add(say);
        south.add(status);
        add(chat, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        Pref.getPrefs().setListener(this);
        setFontSize(Pref.getPrefs().fontSize);

        setBounds(Pref.getPrefs().controlLocation.x, Pref.getPrefs().controlLocation.y,
                Pref.getPrefs().controlSize.width, Pref.getPrefs().controlSize.height);
        addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                Pref.getPrefs().setControlLocation(getLocation());
            }
            public void componentResized(ComponentEvent e) {
                Pref.getPrefs().setControlSize(getSize());
            }
        });
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        setVisible(true);

        if (Pref.getPrefs().check())
            new Thread(this::listen).start();
    }
    public static void main(String args[]) {
        new Scenario();
    }
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == load)
            loadGame();
        else if (e.getSource() == save)
            saveGame();
        else if (e.getSource() == map.pickBoards)
            sendState();
        else if (e.getSource() == say && say.getText().length() > 0) {
            sendMessage("CHAT "+Pref.getPrefs().me+": "+say.getText());
            say.setText("");
        }
    }
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == tourny)
            Pref.getPrefs().setTournyMode(tourny.getState());
        else
            setFontSize((String)e.getItem());
    }
    /** Sets the font size of the map and the chat. */
    void setFontSize(String size) {
        Font f = new Font("SansSerif", Font.PLAIN, Integer.parseInt(size));
        map.setFont(f);
        chat.setFont(f);
        map.repaint();
    }
    public void keyPressed(KeyEvent e) {
        map.keyCommand(e.getKeyCode());
    }
    public void keyReleased(KeyEvent e) {
    }
    public void keyTyped(KeyEvent e) {
        if (!map.textCommand(e.getKeyChar()))
            map.counterCommand(e.getKeyChar());
    }
    /**
     * Sends each non-empty line of s to the game server; a CHAT line also goes to the chat area.
     */
    public void sendMessage(String s) {
        if (s == null || "".equals(s)) return;
        modified = true;
        StringTokenizer tok = new StringTokenizer(s, "\n");
        while (tok.hasMoreTokens()) {
            String line = tok.nextToken();
            if (line.startsWith("CHAT "))
                chat.append(line.substring(5)+"\n");
            send(line);
        }
    }
    void send(String line) {
        if (server != null) server.println(line);
    }
    /** Sends the whole map (layout line, counter lines, end_save) so others see the same. */
    void sendState() {
        if (map.boardLayout().length() == 0) return;
        StringTokenizer tok = new StringTokenizer(state(), "\n");
        while (tok.hasMoreTokens())
            send(tok.nextToken());
    }
    /** The whole map as a saved game holds it: layout line, counter lines, end_save. */
    String state() {
        return map.boardLayout()+"\n"+map.counterList()+"end_save\n";
    }
    /**
     * Connects to the game server and applies each line it sends on the AWT thread: CHAT lines go
     * to the chat area, the others to the map.
     */
    void listen() {
        String host = Pref.getPrefs().hostname+":"+Pref.getPrefs().port;
        try {
            Socket s = new Socket(Pref.getPrefs().hostname, Pref.getPrefs().port);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            server = new PrintWriter(s.getOutputStream(), true);
            status.setText("Connected to "+host);
            String line;
            while ((line = in.readLine()) != null) {
                final String cmd = line;
                EventQueue.invokeLater(() -> {
                    if (cmd.startsWith("CHAT "))
                        chat.append(cmd.substring(5)+"\n");
                    else
                        map.processRemoteCommand(cmd);
                });
            }
            server = null;
            status.setText("Disconnected from "+host);
        } catch (Exception e) {
            server = null;
            status.setText("Cannot connect to "+host);
        }
    }
    /** Writes the layout line, the counter lines and end_save to a file the user picks. */
    public void saveGame() {
        fdSave.setVisible(true);
        if (fdSave.getFile() == null) return;
        Ticker dots = new Ticker(status, "Saving game ");
        try {
            PrintWriter out = new PrintWriter(new FileOutputStream(fdSave.getDirectory()+"/"+fdSave.getFile()));
            out.print(state());
            out.close();
            modified = false;
            map.setTitle(fdSave.getFile());
            dots.stop("Game saved.");
        } catch (Exception e) {
            dots.stop("Error saving game.");
        }
    }
    /** Reads a saved game line by line into the map, then sends the whole map. */
    void loadGame() {
        fdLoad.setVisible(true);
        if (fdLoad.getFile() == null) return;
        try {
            BufferedReader in = new BufferedReader(new FileReader(fdLoad.getDirectory()+"/"+fdLoad.getFile()));
            String line;
            while ((line = in.readLine()) != null)
                map.processRemoteCommand(line);
            in.close();
            modified = false;
            map.setTitle(fdLoad.getFile());
        } catch (Exception e) {
            status.setText("Error reading "+fdLoad.getFile());
        }
        sendState();
    }
    /** Clears the counters. */
    public void reset() {
        map.reset();
        modified = false;
    }
    /** Called by the map when a scenario is set up (true) or closed (false). */
    public void setup(boolean loaded) {
        save.setEnabled(loaded);
    }
};
