/*
 * True when the string is null or has zero length.
 */
package tellavia;

public class Utils {
    public static final boolean isNullOrEmpty( String s) {
        return (s == null || s.length() == 0);
    }
}
