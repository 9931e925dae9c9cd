package vasl.tools;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Readable counter names, read once from the data archive's "names" entry: one line per image,
 * the image name and the readable name separated by a tab.
 */
public class CounterNames {
    /**
     * Readable names keyed by image name, null until the first look-up reads them.
     */
    static Hashtable names;
    /** @return The readable name of the given image, or null if it has none. */
    public static String nameOf(String image) {
        if (names == null) {
            names = new Hashtable();
            // A missing entry or a read error leaves the table as far as it was read.
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(DataArchive.getFileStream("names")));
                String s;
                while ((s = in.readLine()) != null) {
                    // Lines without a tab name nothing.
                    int k = s.indexOf('\t');
                    if (k > 0)
                        names.put(s.substring(0,k), s.substring(k+1));
                }
                in.close();
            } catch (Exception e) {
            }
        }
        // Hashtable refuses a null key, and a counter without a back has a null image name.
        return image == null ? null : (String)names.get(image);
    }
};
