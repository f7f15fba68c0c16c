/*
 * True when a string is non-null and has at least one character.
 */
package app.guard;

public class StringUtil {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
