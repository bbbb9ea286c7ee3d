package com.zaldarex.server.installer.util;

import java.util.Map;

public class ConfigUtil
{
    /**
     * Puts the element into the flat configuration map; an element without a value is left out.
     */
    public static void addConfigElement(String name, String value, Map<String, String> config)
    {
        if (value != null)
        {
            config.put(name, value);
        }
    }

    /**
     * As above, under the key of the given configuration: the plain name for index 0, "name.index"
     * otherwise (the form InstallConfigurationParser reads back).
     */
    public static void addConfigElement(String name, String value, int index, Map<String, String> config)
    {
        addConfigElement(index == 0 ? name : name + "." + index, value, config);
    }
}
