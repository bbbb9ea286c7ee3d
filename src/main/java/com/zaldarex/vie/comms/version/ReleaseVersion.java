/*
 * Maps each listed release to its dotted version string and looks constants up by that string.
 */
package com.zaldarex.vie.comms.version;

public enum ReleaseVersion {
	VERSION_5_4_0("5.4.0"),
	VERSION_5_4_0_1("5.4.0.1"),
	VERSION_5_5_0("5.5.0"),
	VERSION_8_0_0("8.0.0"),
	VERSION_8_0_0_0("8.0.00"),
	VERSION_8_0_0_1("8.0.0.1"),
	VERSION_8_0_0_2("8.0.0.2"),
	VERSION_8_0_0_3("8.0.0.3"),
	VERSION_8_0_1_0("8.0.1.0");
	
	private final String releaseVersionString;
	/**
	 * Set to the last-declared constant.
	 */
	public static final ReleaseVersion CURRENT_VERSION = VERSION_8_0_1_0;
	
	public static final String CLIENT_VERSION_HEADER_NAME = "X-ClientVersion";
	
	ReleaseVersion(String releaseVersionString) {
		this.releaseVersionString = releaseVersionString;
	}

	public static ReleaseVersion fromString(String version) {
		for(ReleaseVersion releaseVersion : ReleaseVersion.values()) {
			if(releaseVersion.toString().equals(version)) {
				return releaseVersion;
			}
		}
		
		return null;
	}
	
	/**
	 * fromString depends on this returning the dotted string, not the constant name.
	 */
	@Override
	public String toString() {
		return releaseVersionString;
	}
	
}
