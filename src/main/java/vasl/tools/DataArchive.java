/*
 * Opens one shared zip data archive and serves images and file streams from it, with helpers that
 * read from any zip or loose file under a directory. init() must run first: it creates the single
 * instance, requires images/prep.gif to load, and reads an optional data entry for a version line,
 * exiting the program if any of this fails. The static getters that use the shared instance
 * dereference it directly, so calling them before init() fails; decoded archive images are cached
 * by entry path.
 */
package vasl.tools;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.zip.ZipFile;

import vasl.tools.dialogs.Warning;

/**
 * Gives access to the VASL data archive and its images.  This
 * class also contains a pointer to the static DataArchive instance.
 */
public class DataArchive {
    /**
     * Set once by init(); later init() calls return it and ignore their path.
     */
    private static DataArchive data;
    private ZipFile archive;
    private Hashtable loaded;
    private String version = "2.72";
    private DataArchive(String s) throws IOException {
        loaded = new Hashtable();
        archive = new ZipFile(s);
    }
    /**
     * The zip wins: if root+zipfile exists, the image comes only from that entry, and the loose
     * root+file is tried only when the zip is absent.
     */
    public static Image findImage(String root, String zipfile, String file) {
        root = root.replace('/',File.separatorChar);
        if (new File(root+zipfile).exists()) {
            InputStream is = getFileStream(root,zipfile,file);
            if (is == null) return null;
            return getImage(is);
        } else if (new File(root+file).exists())
            return Toolkit.getDefaultToolkit().getImage(root+file);
        return null;
    }
    public static DataArchive getArchive(String s) {
        init(s);
        return data;
    }
    public static Image getCachedImage(String s) {
        s = "images/"+s;
        // The cache key is the full entry path, so prep.gif is stored as images/prep.gif; failed
        // loads are not cached and are retried on each call.
        if (data.loaded.get(s) != null) return (Image)data.loaded.get(s);
        try {
            // A missing entry makes getEntry return null and getInputStream throw, which the catch
            // turns into a null result.
            Image img = getImage(data.archive.getInputStream(data.archive.getEntry(s)));
            if (img != null) data.loaded.put(s,img);
            return img;
        } catch (Exception e) {
            return null;
        }
    }
    public static InputStream getFileStream(String s) {
        try {
            return data.archive.getInputStream(data.archive.getEntry(s));
        } catch (Exception e) {
            return null;
        }
    }
    public static InputStream getFileStream(String root, String zipfile,String f) {
        try {
            root = root.replace('/',File.separatorChar);
            if (new File(root+zipfile).exists()) {
            ZipFile zip = new ZipFile(root+zipfile);
            return zip.getInputStream(zip.getEntry(f));
            }
            return new FileInputStream(root+f);
        } catch (Exception e) {
            return null;
        }
    }
    public static Image getImage(InputStream is) {
        try {
            // Takes available() as the whole length and reads until it is filled.
            byte[] b = new byte[is.available()];
            new DataInputStream(is).readFully(b);
            return Toolkit.getDefaultToolkit().createImage(b);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersion() {
        return data.version;
    }
    public static DataArchive init(String path) {
        if (data == null)
            try {                
                data = new DataArchive(path);
                // The archive is accepted only if prep.gif decodes; otherwise the IOException
                // leads to the warning and exit below.
                if (getCachedImage("prep.gif") == null)
                    throw new IOException();
        if (data.archive.getEntry("data") != null)
                data.readData(data.archive.getInputStream(data.archive.getEntry("data")));
        } catch (IOException e) {
                new Warning("Error reading file "+path);
                System.exit(0);
        }
            return data;
    }
    void readData(InputStream is) {
        if (is == null) return;
        try (BufferedReader dis = new BufferedReader(new InputStreamReader(is))) {
            String s = dis.readLine();
            while (s != null) {
                // The match ignores case, and every match overwrites version, so the last version
                // line wins, e.g. Version 2.80 gives 2.80; with no such line the default stays.
                if (s.toLowerCase().startsWith("version"))
                    version = s.substring("version".length()).trim();
                s = dis.readLine();
            }
        } catch (Exception e) {
        }
    }
};
