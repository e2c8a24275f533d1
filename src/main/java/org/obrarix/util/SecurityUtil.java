package org.obrarix.util;

/**
 * Filters for user input.
 */
public final class SecurityUtil {
    private SecurityUtil() {
    }

    /**
     * Drops every char below 32 except \r (chars 1 and 2 end messages/strings on the wire).
     * @param s The string, may be null
     * @return The filtered string, "" for null
     */
    public static String filterStr(String s) {
	if(s == null) {
	    return "";
	}
	StringBuilder sb = new StringBuilder(s.length());
	for(int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    // Keeps \r (13) as the line break; \n, tabs and the wire's 1 and 2 separators are dropped.
	    if(c >= 32 || c == 13) {
		sb.append(c);
	    }
	}
	return sb.toString();
    }
}
