/*
 * Immutable major.minor version, created from two non-negative ints or parsed from text such as
 * "2.5". Versions are ordered numerically by major, then minor. equals, hashCode and compareTo all
 * use both fields, so equal versions compare as 0.
 */
package com.zaldarex.server.vie.server;

import static com.google.common.base.Preconditions.checkArgument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Version implements Comparable<Version> {
	public final int major;
	public final int minor;
	
	public static Version from(final int major, final int minor){
		return new Version(major, minor);
	}
	
	/**
	 * Returns null instead of throwing when the input is null or is not exactly digits, dot,
	 * digits. "1.2" parses, but "1.2.3", "v1.2" and " 1.2" give null because matches() needs the
	 * whole string. Digit runs too large for an int still match, and Integer.valueOf then throws
	 * NumberFormatException.
	 */
	public static Version from(final String dotSeparatedString){
		if(dotSeparatedString == null) return null;
		
		final Matcher matcher = Pattern.compile("([0-9]+)\\.([0-9]+)").matcher(dotSeparatedString);
		if(!matcher.matches()) return null;
		
		return new Version(Integer.valueOf(matcher.group(1)), Integer.valueOf(matcher.group(2)));
	}

	public Version(final int major, final int minor) {
		this.major = major;
		this.minor = minor;
		
		checkArgument(major >= 0, "Invalid major version");
		checkArgument(minor >= 0, "Invalid minor version");
	}

	public String toDotSeparatedString(){
		return major + "." + minor;
	}
	
	@Override
	public int compareTo(final Version that) {
		if(this.major < that.major)
			return -1;
		if(this.major > that.major)
			return 1;
		if(this.minor < that.minor)
			return -1;
		if(this.minor > that.minor)
			return 1;
		
		return 0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + major;
		result = prime * result + minor;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Version other = (Version) obj;
		if (major != other.major)
			return false;
		if (minor != other.minor)
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return toDotSeparatedString();
	}
}
