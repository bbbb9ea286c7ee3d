/*
 * Model for turning security off. It is valid from construction, has no credentials store type and
 * returns no configuration entries.
 */
package com.zaldarex.server.installer.none;

import com.zaldarex.server.container.server.security.CredentialsStoreFactory;
import com.zaldarex.server.installer.TypeModel;

import java.util.Collections;
import java.util.Map;

public class NoneModel extends TypeModel<NoneConfig> {

    public NoneModel() {
        super(new NoneConfig());
        setValid(true);
    }

    @Override
    public CredentialsStoreFactory.CSType getType() {
        // No credentials store backs this choice, so no type is reported.
        return null;
    }

    @Override
    public Map<String, String> getConfig() {
        return Collections.emptyMap();
    }

}
