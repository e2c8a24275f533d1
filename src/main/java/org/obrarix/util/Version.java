/*
 * Holds three numbers fixed at construction and prints them dot-separated, e.g. new Version(1, 2,
 * 3) gives "1.2.3".
 */
package org.obrarix.util;

/**
 * An immutable "major.minor.revision" version.
 */
public final class Version {
    private final int			major;
    private final int			minor;
    private final int			revision;

    public Version(int major, int minor, int revision) {
	this.major = major;
	this.minor = minor;
	this.revision = revision;
    }

    @Override
    public String toString() {
	return this.major + "." + this.minor + "." + this.revision;
    }
}
