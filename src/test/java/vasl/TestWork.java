package vasl;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a working directory of the test's own holding the program's data, and the user's
 * actions (menus, buttons, keys, mouse) sent to the program's own components.
 */
public class TestWork {
    /** The repository root, where the tests start. */
    public static final File ROOT = new File(System.getProperty("user.dir"));

    /**
     * Makes a fresh working directory with VASLdata, boards/ and a VASLPref of the given lines, and
     * makes it the program's working directory. Call it before any program class is loaded.
     */
    public static File setUp(String... prefLines) throws Exception {
        File dir = Files.createTempDirectory("work").toFile();
        Files.copy(new File(ROOT, "VASLdata").toPath(), new File(dir, "VASLdata").toPath());
        copyTree(new File(ROOT, "boards").toPath(), new File(dir, "boards").toPath());
        PrintWriter w = new PrintWriter(new File(dir, "VASLPref"));
        for (String l : prefLines) w.println(l);
        w.close();
        System.setProperty("user.dir", dir.getPath());
        return dir;
    }

    public static void copyTree(Path from, Path to) throws Exception {
        Files.walk(from).forEach(p -> {
            try {
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Runs an action that may block in a modal dialog on a thread of its own. */
    public static Thread background(Runnable r) {
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    /** Waits (up to 20 s) until the condition holds; fails otherwise. */
    public static void waitUntil(String what, BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Waits for a showing window of the given class and returns it. */
    public static <T extends Window> T window(Class<T> cls) throws Exception {
        Window[] found = new Window[1];
        waitUntil(cls.getSimpleName(), () -> {
            for (Window w : Window.getWindows())
                if (cls.isInstance(w) && w.isShowing()) { found[0] = w; return true; }
            return false;
        });
        // a modal dialog shows before its show() starts waiting; one hidden in between never returns
        Thread.sleep(300);
        return cls.cast(found[0]);
    }

    /** Lets the event queue run the events posted so far. */
    public static void flush() throws Exception {
        EventQueue.invokeAndWait(() -> { });
    }

    /** Finds a component of the given class (and label, for buttons) inside a container. */
    public static <T extends Component> T find(Container c, Class<T> cls, String label) {
        for (Component k : c.getComponents()) {
            if (cls.isInstance(k) && (label == null || (k instanceof Button && label.equals(((Button) k).getLabel()))))
                return cls.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, cls, label);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the button with the given label inside a container. */
    public static void press(Container c, String label) {
        Button b = find(c, Button.class, label);
        if (b == null) throw new AssertionError("no button " + label);
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
    }

    /** Finds the menu item with the given label in a frame's menu bar. */
    public static MenuItem menuItem(Frame f, String label) {
        MenuBar mb = f.getMenuBar();
        for (int i = 0; i < mb.getMenuCount(); i++) {
            MenuItem m = item(mb.getMenu(i), label);
            if (m != null) return m;
        }
        throw new AssertionError("no menu item " + label);
    }

    static MenuItem item(Menu m, String label) {
        for (int i = 0; i < m.getItemCount(); i++) {
            MenuItem it = m.getItem(i);
            if (label.equals(it.getLabel())) return it;
            if (it instanceof Menu && item((Menu) it, label) != null) return item((Menu) it, label);
        }
        return null;
    }

    /** Chooses a menu item as a user does. */
    public static void choose(MenuItem m) {
        m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand()));
    }

    /** Types a character on a component. */
    public static void type(Component c, char ch) {
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
    }

    /** Presses a key (with its key code) on a component. */
    public static void key(Component c, int code) {
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    /** Sends a mouse event at (x, y) of a component; modifiers as MouseEvent's *_DOWN_MASK. */
    public static void mouse(Component c, int id, int x, int y, int modifiers) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1,
                (modifiers & MouseEvent.META_DOWN_MASK) != 0));
    }

    /** A press at one point of a component and a release at another, as a drag. */
    public static void drag(Component c, int x0, int y0, int x1, int y1, int modifiers) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x0, y0, modifiers);
        mouse(c, MouseEvent.MOUSE_DRAGGED, x1, y1, modifiers);
        mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1, modifiers);
    }
}
