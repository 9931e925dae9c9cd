/*
 * Splits a string on a delimiter of any length, dropping one leading delimiter and counting tokens
 * up front in nTokens by repeated calls to back(). Empty tokens between delimiters are kept, but a
 * final trailing delimiter adds none: "a,,b," with "," gives a, an empty token, then b, and
 * nTokens 3. nextToken() returns an empty string once the tokens run out.
 */
package vasl.tools;

public class MyTokenizer {
    String remaining, delimiter;
    public int nTokens;
    public MyTokenizer(String s, String dlim) {
        remaining = s;
        delimiter = dlim;
        if (remaining.startsWith(delimiter))
            remaining = this.back(remaining);
        String temp = remaining;
        nTokens = 0;
        while (temp.length() > 0) {
            temp = back(temp);
            nTokens++;
        }
    }
    String back(String s) {
        if (s.indexOf(delimiter) < 0)
            return "";
        return s.substring(s.indexOf(delimiter)+delimiter.length());
    }
    String front(String s) {
        if (s.indexOf(delimiter) < 0)
            return s;
        return s.substring(0,s.indexOf(delimiter));
    }
    public boolean hasMoreTokens() {
        return remaining.length() > 0;
    }
    public String nextToken() {
        if (hasMoreTokens()) {
            String re = front(remaining);
            remaining = back(remaining);
            return re;
        }
        return "";
    }
};
