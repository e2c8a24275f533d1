/*
 * Holds properties read from a file and returns trimmed string and int values, each with a default
 * supplied by the caller.
 */
package org.obrarix.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server's settings, from a properties file.
 */
public final class Settings {
    private final Properties properties;

    public Settings(Properties properties) {
	this.properties = properties;
    }

    /** Reads a properties file; a missing file gives empty settings (all defaults). */
    public static Settings load(File file) {
	Properties properties = new Properties();
	if(file.isFile()) {
	    try {
		// finally closes the stream even when load throws. A read error is only logged, and the
		// Settings still wraps whatever the Properties object holds.
		InputStream in = new FileInputStream(file);
		try {
		    properties.load(in);
		} finally {
		    in.close();
		}
	    } catch(IOException ex) {
		Logger.getInstance().error("Settings", "Failed to read " + file, ex);
	    }
	} else {
	    Logger.getInstance().warning("Settings", String.format("%s not found, using defaults.", file));
	}
	return new Settings(properties);
    }

    public String get(String key, String def) {
	// Values are trimmed, so trailing spaces in the file don't reach host names or numbers.
	return this.properties.getProperty(key, def).trim();
    }

    public int getInt(String key, int def) {
	// The default is parsed the same way as a stored value: getInt("game.port", 30000) returns
	// 30000 when unset, while a non-numeric value throws NumberFormatException.
	return Integer.parseInt(this.get(key, Integer.toString(def)));
    }
}
