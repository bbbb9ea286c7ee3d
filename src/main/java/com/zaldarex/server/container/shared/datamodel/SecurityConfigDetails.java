/*
 * Carries two security switches, one global and one domain-level, as a serialisable value compared
 * on both flags.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

public class SecurityConfigDetails implements IsSerializable {

    public boolean securityEnabled;
    public boolean domainLevelSecurityEnabled;

    SecurityConfigDetails() {
        //GWT serialisation
    }

    /**
     * Stores both flags as given and applies no rule linking them.
     */
    public SecurityConfigDetails(final boolean securityEnabled, final boolean domainLevelSecurityEnabled) {
        this.securityEnabled = securityEnabled;
        this.domainLevelSecurityEnabled = domainLevelSecurityEnabled;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; with both flags
        // true the result is 31*(31+1231)+1231 = 40353.
        result = prime * result + (domainLevelSecurityEnabled ? 1231 : 1237);
        result = prime * result + (securityEnabled ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SecurityConfigDetails other = (SecurityConfigDetails) obj;
        // Equal only when both flags match; the order of the two checks does not change the
        // result.
        if (domainLevelSecurityEnabled != other.domainLevelSecurityEnabled) {
            return false;
        }
        if (securityEnabled != other.securityEnabled) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "SecurityConfigDetails [securityEnabled=" + securityEnabled + ", domainLevelSecurityEnabled=" + domainLevelSecurityEnabled + "]";
    }

}
