package org.obrarix.storage;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SQL string helpers.
 */
public final class SQLHelper {
    private SQLHelper() {
    }

    /**
     * Escapes a string MySQL-style for use inside quotes.
     * @param s The string, may be null
     * @return The escaped string, "" for null
     */
    public static String escape(String s) {
	if(s == null) {
	    return "";
	}
	// 8 chars of headroom for escapes; the builder grows past that.
	StringBuilder sb = new StringBuilder(s.length() + 8);
	for(int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch(c) {
	    case '\\':
		sb.append("\\\\");
		break;
	    case '\'':
		sb.append("\\'");
		break;
	    case '"':
		sb.append("\\\"");
		break;
	    case '\0':
		sb.append("\\0");
		break;
	    case '\n':
		sb.append("\\n");
		break;
	    case '\r':
		sb.append("\\r");
		break;
	    // Ctrl-Z (\032) is written as \Z.
	    case '\032':
		sb.append("\\Z");
		break;
	    default:
		sb.append(c);
	    }
	}
	return sb.toString();
    }

    /**
     * @return Now as "yyyy-MM-dd HH:mm:ss"
     */
    public static String getDateTimeStr() {
	// A new formatter per call, since SimpleDateFormat is not thread-safe. It uses the JVM's
	// default time zone.
	return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
