/*
 * Configuration for the built-in credentials option; it always returns an empty settings map.
 */
package com.zaldarex.server.installer.file;

import com.zaldarex.server.installer.ConfigModel;

import java.util.Collections;
import java.util.Map;

class NativeConfig extends ConfigModel {

	@Override
	public Map<String, String> getConfigMap() {
		return Collections.emptyMap() ;
	}
}
