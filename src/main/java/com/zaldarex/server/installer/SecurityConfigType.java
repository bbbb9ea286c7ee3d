/*
 * Lists the selectable security choices, each pairing a display label, which toString returns,
 * with its credentials store type; NONE carries no type.
 */
package com.zaldarex.server.installer;

import com.zaldarex.server.container.server.security.CredentialsStoreFactory.CSType;

/**
 * Represents configuration elements for all supported {@link Authenticator}s
 */
public enum SecurityConfigType
{
    ACTIVEDIRECTORY("Active Directory",CSType.ACTIVEDIRECTORY),
    LDAP("LDAP", CSType.LDAP),
    FILE("Rational Test Control Panel Built-in",CSType.FILE),
    NONE("None", null);

    private final String description;
    private final CSType type;

    private SecurityConfigType(String description, CSType type)
    {
        this.description = description;
        this.type = type;
    }

    public String toString()
    {
        return description;
    }

    public CSType getType()
    {
        return type;
    }

    /**
     * Returns the constant whose type matches; a null or unmatched type falls back to FILE, so
     * NONE, whose type is null, is never returned here.
     */
    public static SecurityConfigType getForType(CSType type)
    {
        for (SecurityConfigType configType : values())
        {
            if (type != null && type == configType.type)
            {
                return configType;
            }
        }

        return FILE;
    }
}
