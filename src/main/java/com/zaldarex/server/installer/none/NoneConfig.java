/*
 * Settings for the no-security choice, which always contribute an empty, unmodifiable map.
 */
package com.zaldarex.server.installer.none;

import com.zaldarex.server.installer.ConfigModel;

import java.util.Collections;
import java.util.Map;

class NoneConfig extends ConfigModel {

    @Override
    public Map<String, String> getConfigMap() {
        return Collections.emptyMap();
    }
}
