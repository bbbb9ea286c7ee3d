package com.zaldarex.vie.comms.version;

/**
 * Versions of the REST protocol a client names in its X-ProtocolVersion header.
 */
public enum ProtocolVersion {
	VERSION_1("1");

	private final String protocolVersionString;

	ProtocolVersion(final String protocolVersionString) {
		this.protocolVersionString = protocolVersionString;
	}

	/**
	 * Matches the header form (e.g. "1"), not the constant name; null or unknown input returns null.
	 */
	public static ProtocolVersion fromString(final String version) {
		for (ProtocolVersion protocolVersion : values()) {
			if (protocolVersion.protocolVersionString.equals(version)) {
				return protocolVersion;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return protocolVersionString;
	}
}
