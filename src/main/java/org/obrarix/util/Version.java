package org.obrarix.util;

/**
 * An immutable "major.minor.revision" version.
 */
public final class Version implements Comparable<Version> {
    private final int			major;
    private final int			minor;
    private final int			revision;

    public Version(int major, int minor, int revision) {
	this.major = major;
	this.minor = minor;
	this.revision = revision;
    }

    /**
     * Parses "1.2.3"; missing or unreadable parts are 0.
     * @param s The string
     * @return The version
     */
    public static Version parse(String s) {
	int[] parts = new int[3];
	if(s != null) {
	    String[] split = s.trim().split("\\.");
	    for(int i = 0; i < split.length && i < 3; i++) {
		try {
		    parts[i] = Integer.parseInt(split[i].trim());
		} catch(NumberFormatException ex) {
		    parts[i] = 0;
		}
	    }
	}
	return new Version(parts[0], parts[1], parts[2]);
    }

    public int getMajor() {
	return this.major;
    }

    public int getMinor() {
	return this.minor;
    }

    public int getRevision() {
	return this.revision;
    }

    @Override
    public int compareTo(Version other) {
	if(this.major != other.major) {
	    return this.major < other.major ? -1 : 1;
	}
	if(this.minor != other.minor) {
	    return this.minor < other.minor ? -1 : 1;
	}
	if(this.revision != other.revision) {
	    return this.revision < other.revision ? -1 : 1;
	}
	return 0;
    }

    /**
     * @param other The version to compare with
     * @return true if this version is the same as or newer than other
     */
    public boolean atLeast(Version other) {
	return this.compareTo(other) >= 0;
    }

    @Override
    public boolean equals(Object o) {
	if(!(o instanceof Version)) {
	    return false;
	}
	return this.compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
	return (this.major * 31 + this.minor) * 31 + this.revision;
    }

    @Override
    public String toString() {
	return this.major + "." + this.minor + "." + this.revision;
    }
}
