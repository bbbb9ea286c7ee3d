package com.zaldarex.vie.comms.version;

/**
 * The running build's version: release number, build id, year of release and the release's
 * branding name.
 */
public final class Version {

	public static final String CURRENT_VERSION = "10.1.2";

	/**
	 * The id a development build carries.
	 */
	public static final String BUILD_ID = "DEV";

	public static final String RELEASE_YEAR = "2020";

	public static final String MARKETING_RELEASE = CURRENT_VERSION;

	private Version() {
	}
}
