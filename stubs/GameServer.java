// Stand-in for the game server (not the real one), for trying two programs together and for the
// tests. Start it with `java stubs/GameServer.java <port>`: it listens on that port and relays
// every line a client sends to every other connected client.

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class GameServer {
    static Vector<PrintWriter> clients = new Vector<PrintWriter>();

    public static void main(String args[]) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("Game server stand-in listening on port " + args[0]);
        while (true) {
            Socket s = server.accept();
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            clients.addElement(out);
            new Thread(() -> relay(s, out)).start();
        }
    }

    /** Sends each line read from one client to all the others, until it disconnects. */
    static void relay(Socket s, PrintWriter from) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (clients) {
                    for (int i = 0; i < clients.size(); i++)
                        if (clients.elementAt(i) != from)
                            clients.elementAt(i).println(line);
                }
            }
        } catch (Exception e) {
        }
        clients.removeElement(from);
    }
}
