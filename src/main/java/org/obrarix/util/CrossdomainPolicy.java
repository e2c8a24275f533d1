package org.obrarix.util;

/**
 * The Flash cross-domain policy sent to clients that ask for it.
 */
public final class CrossdomainPolicy {
    /**
     * Allows any domain on every port; the trailing NUL is part of the reply the Flash player
     * reads.
     */
    private static final String		XML = "<?xml version=\"1.0\"?>\r\n"
	    + "<!DOCTYPE cross-domain-policy SYSTEM \"/xml/dtds/cross-domain-policy.dtd\">\r\n"
	    + "<cross-domain-policy>\r\n"
	    + "<allow-access-from domain=\"*\" to-ports=\"1-65535\" />\r\n"
	    + "</cross-domain-policy>\0";

    private CrossdomainPolicy() {
    }

    /**
     * @return The policy XML, ending with a NUL char
     */
    public static String getXml() {
	return XML;
    }
}
