package org.obrarix.core;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Simple console logger. One line per message: "[HH:mm:ss] LEVEL src: msg".
 */
public final class Logger {
    private static final Logger		instance = new Logger();

    /**
     * SimpleDateFormat isn't thread-safe; it is used only from print, which only synchronized
     * methods call.
     */
    private final SimpleDateFormat	timeFormat;

    private Logger() {
	this.timeFormat = new SimpleDateFormat("HH:mm:ss");
    }

    /**
     * Returns the shared Logger instance.
     * @return The logger
     */
    public static Logger getInstance() {
	return instance;
    }

    /**
     * Logs an informational message.
     * @param src The source (usually a String)
     * @param msg The message
     */
    public synchronized void info(Object src, String msg) {
	this.print("INFO", src, msg);
    }

    /**
     * Logs a warning.
     * @param src The source (usually a String)
     * @param msg The message
     */
    public synchronized void warning(Object src, String msg) {
	this.print("WARNING", src, msg);
    }

    /**
     * Logs a debug message, only when system property obrarix.debug is "true".
     * @param src The source (usually a String)
     * @param msg The message
     */
    public synchronized void debug(Object src, String msg) {
	// The property is checked on each call, so debug output can be switched on while running.
	if("true".equals(System.getProperty("obrarix.debug"))) {
	    this.print("DEBUG", src, msg);
	}
    }

    /**
     * Logs an error and prints the stack trace of ex (if any) to System.err.
     * @param src The source (usually a String)
     * @param msg The message
     * @param ex The exception, may be null
     */
    public synchronized void error(Object src, String msg, Throwable ex) {
	this.print("ERROR", src, msg);
	if(ex != null) {
	    // The trace goes to System.err while the line goes to System.out, so the two may appear
	    // interleaved.
	    ex.printStackTrace(System.err);
	}
    }

    private void print(String level, Object src, String msg) {
	StringBuilder sb = new StringBuilder();
	sb.append('[').append(this.timeFormat.format(new Date())).append("] ");
	sb.append(level).append(' ').append(sourceName(src)).append(": ").append(msg);
	System.out.println(sb.toString());
    }

    private static String sourceName(Object src) {
	if(src == null) {
	    return "?";
	}
	if(src instanceof String) {
	    return String.valueOf(src);
	}
	// Other sources log their class's simple name, so a Catalog object logs as "Catalog".
	return src.getClass().getSimpleName();
    }
}
