package vasl.tools;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Compares the board files with those of the update source and downloads newer ones into the
 * board directory.  This is a singleton.  The update source is the base URL in the system property
 * vasl.updates: its file "versions" holds "name version" lines (lines starting with # are
 * comments), and each file is at the base URL followed by its name.
 */
public class VersionChecker implements ActionListener, Runnable {
    private static VersionChecker checker = new VersionChecker();
    /**
     * Percent of the file being downloaded, read by DownloadTracker.
     */
    public int status = 0;
    /**
     * The files still to download, shared with DownloadTracker, which closes once it is empty.
     */
    Vector files;
    volatile boolean stopped;
    boolean replaced;
    private VersionChecker() {
    }
    public static VersionChecker getChecker() {
        return checker;
    }
    /** Stop button of the DownloadTracker: ends the download and empties the list. */
    public void actionPerformed(ActionEvent ae) {
        stopped = true;
        files.removeAllElements();
    }
    /** Returns false only when the update source lists another version of the file. */
    public boolean checkVersion(String file, String version) {
        Vector list = versions();
        for (int i = 0; i < list.size(); i++) {
            String line[] = (String[])list.elementAt(i);
            if (line[0].equals(file))
                return line[1].equals(version);
        }
        return true;
    }
    /**
     * The version line of a board file: from the data entry of a zip, else from the loose file
     * itself; null when the file is missing or has none.
     */
    String localVersion(String file) {
        String root = Pref.getPrefs().boardURL;
        InputStream is = DataArchive.getFileStream(root,file,"data");
        try {
            if (is == null) is = new FileInputStream(root+file);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            for (String s = br.readLine(); s != null; s = br.readLine())
                if (s.toLowerCase().startsWith("version")) {
                    br.close();
                    return s.substring("version".length()).trim();
                }
            br.close();
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Downloads the files one at a time in list order; each name leaves the list when its file is
     * done, written or not.
     */
    public void run() {
        // The tracker closes when the list empties, so it must show before the first name leaves;
        // closed before it shows, it would open afterwards and stay open.
        while (!trackerShowing()) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
        }
        while (!stopped && files.size() > 0) {
            String file = (String)files.firstElement();
            try {
                status = 0;
                URLConnection c = new URL(System.getProperty("vasl.updates")+file).openConnection();
                int length = c.getContentLength();
                InputStream is = c.getInputStream();
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte b[] = new byte[4096];
                for (int n = is.read(b); n >= 0 && !stopped; n = is.read(b)) {
                    data.write(b,0,n);
                    if (length > 0) status = (int)(100L*data.size()/length);
                }
                is.close();
                // A stopped download leaves the old file as it is.
                if (!stopped) {
                    FileOutputStream out = new FileOutputStream(Pref.getPrefs().boardURL+file);
                    data.writeTo(out);
                    out.close();
                    replaced = true;
                }
            } catch (Exception e) {
                System.err.println("Error updating "+file+": "+e);
            }
            files.removeElement(file);
        }
    }
    boolean trackerShowing() {
        Window w[] = Window.getWindows();
        for (int i = 0; i < w.length; i++)
            if (w[i] instanceof DownloadTracker && w[i].isShowing())
                return true;
        return false;
    }
    /**
     * Asks whether to update the given files and downloads the chosen ones while a DownloadTracker
     * shows the progress.  "Check and update all" replaces the list by every file of the update
     * source whose local copy is missing or has another version.  Returns true when a file was
     * replaced.
     */
    public boolean update(Vector files) {
        if (files.size() == 0)
            return false;
        String names = (String)files.firstElement();
        for (int i = 1; i < files.size(); i++)
            names += ", "+files.elementAt(i);
        int answer = new DownloadQuery("Newer versions are available: "+names).value();
        if (answer == DownloadQuery.NONE)
            return false;
        if (answer == DownloadQuery.ALL) {
            files.removeAllElements();
            Vector list = versions();
            for (int i = 0; i < list.size(); i++) {
                String line[] = (String[])list.elementAt(i);
                if (!line[1].equals(localVersion(line[0])))
                    files.addElement(line[0]);
            }
            if (files.size() == 0)
                return false;
        }
        this.files = files;
        stopped = false;
        replaced = false;
        // The download thread starts first, because the tracker blocks until the list is empty.
        new Thread(this).start();
        new DownloadTracker(files,this);
        return replaced;
    }
    /**
     * Reads the update source's list as {name, version} pairs, in file order.  The list is empty
     * when the source is unset (the URL "nullversions" is malformed) or cannot be read.
     */
    Vector versions() {
        Vector list = new Vector();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    new URL(System.getProperty("vasl.updates")+"versions").openStream()));
            for (String s = br.readLine(); s != null; s = br.readLine()) {
                StringTokenizer tok = new StringTokenizer(s);
                if (!s.startsWith("#") && tok.countTokens() > 1)
                    list.addElement(new String[] {tok.nextToken(),tok.nextToken()});
            }
            br.close();
        } catch (Exception e) {
        }
        return list;
    }
};
