/*
 * Starts a game server as a separate Java process on a free port, then opens two Scenario windows
 * in one shared working directory. Both log in under the same name, and the tests wait until chat
 * passes both ways. The first test acts on one window through synthetic mouse and key events and
 * polls until the other window's counter list matches. Two other tests connect raw sockets to the
 * server, either to push lines into a window or to read what it sends. All three tests share the
 * same two windows and server across the class.
 */
package vasl.controls;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import vasl.TestWork;

/** Two programs playing over the game server stand-in (stubs/GameServer.java in a JVM of its own). */
public class PlayTest {
    static Process server;
    static int port;
    static File dir;
    static Scenario a, b;

    @BeforeClass
    public static void start() throws Exception {
        // Binding port 0 lets the system pick a free port; closing it right away leaves the number
        // for the server to take.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // Launches the java of the running JVM on a single source file, with the repository root
        // as its directory so the relative path resolves. inheritIO shows its output in the
        // test's.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java", "" + port)
                .directory(TestWork.ROOT).inheritIO().start();
        TestWork.waitUntil("server", () -> {
            try {
                // The server counts as up once a connection to its port succeeds.
                new Socket("localhost", port).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        dir = TestWork.setUp("NAME alice", "HOST localhost:" + port);
        // Each Scenario is built on the event thread, since its constructor creates AWT
        // components.
        EventQueue.invokeAndWait(() -> a = new Scenario());
        EventQueue.invokeAndWait(() -> b = new Scenario());
        TestWork.waitUntil("connected", () -> a.server != null && b.server != null);
        // both are known to the server once a line gets through each way
        TestWork.waitUntil("a to b", () -> { a.sendMessage("CHAT hi b"); return b.chat.getText().contains("hi b"); });
        TestWork.waitUntil("b to a", () -> { b.sendMessage("CHAT hi a"); return a.chat.getText().contains("hi a"); });
    }

    @AfterClass
    public static void stop() {
        server.destroy();
    }

    /** Waits until b shows the counters a shows, and returns them. */
    static String mirrored() throws Exception {
        // Polls until both lists are equal, so changes on a must travel through the server before
        // the assertion runs.
        TestWork.waitUntil("mirror", () -> a.map.counterList().equals(b.map.counterList()));
        return b.map.counterList();
    }

    /** A mouse click or drag on a map, in map pixels. */
    static void drag(Scenario s, int x0, int y0, int x1, int y1) throws Exception {
        // Map pixels become component coordinates by subtracting the scroll offset; with offset
        // (10, 20), map point (56, 32) is sent at (46, 12).
        Point o = s.map.getOffset();
        EventQueue.invokeAndWait(() -> TestWork.drag(s.map, x0 - o.x, y0 - o.y, x1 - o.x, y1 - o.y, 0));
    }

    static void type(Scenario s, char c) throws Exception {
        EventQueue.invokeAndWait(() -> TestWork.type(s.map, c));
    }

    @Test
    public void twoProgramsMirrorEachOther() throws Exception {
        // A saved game: the board layout line, one tab-separated counter line, then end_save.
        Files.write(new File(dir, "game").toPath(), "bd1 0 0\ncount\t56\t32\talice\ttk;qmark\tfalse\t0\nend_save\n".getBytes());
        a.fdLoad = ScenarioTest.file(dir, "game");
        EventQueue.invokeAndWait(() -> TestWork.choose(TestWork.menuItem(a, "Load Game")));
        TestWork.waitUntil("boards", () -> b.map.boardLayout().equals("bd1 0 0"));
        assertEquals("count\t56\t32\talice\ttk;qmark\tfalse\t0\n", mirrored());

        drag(a, 56, 32, 112, 128); // B1 to C3
        TestWork.waitUntil("report", () -> b.chat.getText().contains("* Tank moves C3 *"));
        assertEquals("count\t112\t128\talice\ttk;qmark\tfalse\t0\n", mirrored());

        // Afterwards the sixth field of the moved counter reads true instead of false.
        type(a, 'f');
        assertEquals("count\t112\t128\talice\ttk;qmark\ttrue\t0\n", mirrored());

        // Afterwards the map holds a second counter line.
        type(a, 'k');
        assertEquals(2, mirrored().split("\n").length);

        // A press and release at the same point act as a click that selects the counter there; 'd'
        // then deletes it, leaving one counter line.
        drag(b, 112, 128, 112, 128); // b selects and removes one
        type(b, 'd');
        assertEquals("count\t112\t128\talice\ttk;qmark\ttrue\t0\n", mirrored());
    }

    /** Lines from the server: CHAT to the chat area, the others to the map. */
    @Test
    public void receivedLinesChangeTheMap() throws Exception {
        try (Socket c = new Socket("localhost", port)) {
            PrintWriter out = new PrintWriter(c.getOutputStream(), true);
            TestWork.waitUntil("c known", () -> { out.println("CHAT from c"); return a.chat.getText().contains("from c"); });
            // One println carrying embedded newlines reaches the server as three separate lines.
            out.println("bd2 0 0\ncount\t56\t32\tbob\tdm\tfalse\t0\nend_save");
            TestWork.waitUntil("map", () -> a.map.counterList().equals("count\t56\t32\tbob\tdm\tfalse\t0\n"));
            assertEquals("bd2 0 0", a.map.boardLayout());
        }
    }

    /** Each non-empty line is one message; an empty message sends nothing. */
    @Test
    public void emptyMessageSendsNothing() throws Exception {
        try (Socket c = new Socket("localhost", port)) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
            PrintWriter out = new PrintWriter(c.getOutputStream(), true);
            TestWork.waitUntil("d known", () -> { out.println("CHAT from d"); return a.chat.getText().contains("from d"); });
            // Cleared first so the assertion shows that the empty send did not set it.
            a.modified = false;
            a.sendMessage("");
            assertFalse(a.modified);
            a.sendMessage("CHAT one\n\nMOV1\t2\t3\t4");
            String line = in.readLine();
            while (line.startsWith("CHAT hi")) line = in.readLine(); // the start's greetings may still be on their way
            assertEquals("CHAT one", line);
            assertEquals("MOV1\t2\t3\t4", in.readLine());
        }
    }
}
