/*
 * Keeps one base LDAP config plus a stack of additional configs, and fires events as configs are
 * added, removed or loaded. add and remove change the stack and then notify listeners. getConfig
 * merges the base map with each additional model's indexed map. parseConfig rebuilds the models
 * from a saved map and then fires PARSE_DONE_EVENT.
 */
package com.zaldarex.server.installer.ldap;

import com.zaldarex.server.container.server.security.ConfigurationParser;
import com.zaldarex.server.installer.TypeModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

public abstract class BaseLDAPModel<T extends BaseLDAPConfigModel>  extends TypeModel<T>
{

    public static final String PARSE_DONE_EVENT="parseDone";
    public static final String CONFIG_ADDED_EVENT="configAdded";
    public static final String CONFIG_REMOVED_EVENT="configRemoved";
    /**
     * Role names for subclasses, fixed to admin and user and not modifiable.
     */
    protected static final Set<String> roles=Collections.unmodifiableSet(new HashSet<String>() {{add("admin");add("user");}});


    protected BaseLDAPModel(T baseConfig)
    {
        super(baseConfig);
        setValid(true);
    }

    private final Stack<T> additionalConfig=new Stack<T>();
    /**
     * Only ever increases, so indexes stay unique after removals: add, add, remove, add hands out
     * 1, 2, then 3.
     */
    private int lastIndex=0;

    /**
     * The index is one more than the last index handed out, so the first additional setup gets 1
     * and index 0 stays with the base. The event fires only after the push.
     */
    public final T add()
    {
        T config= additionalConfig.push(getAdditionalConfigModel(++lastIndex));
        changeSupport.firePropertyChange(CONFIG_ADDED_EVENT,"",config);
        return config;
    }
    /**
     * Pops the most recently added config; Stack.pop throws EmptyStackException when no additional
     * config exists.
     */
    public final void remove()
    {
        T removed= additionalConfig.pop();
        changeSupport.firePropertyChange(CONFIG_REMOVED_EVENT, "", removed);
    }
    public final void remove(T config)
    {
        // The removal event fires whether or not config was in the stack.
        additionalConfig.remove(config);
        changeSupport.firePropertyChange(CONFIG_REMOVED_EVENT,"",config);
    }

    public T getBaseConfig()
    {
        return baseConfig;
    }

    protected abstract T getAdditionalConfigModel(int index);

    public final Map<String, String> getConfig()
    {
        // Base entries come first, then each additional model in push order; a later map
        // overwrites an equal key from an earlier one.
        Map<String, String> config = super.getConfig();
        for(T configModel:additionalConfig)
        {
            config.putAll(configModel.getConfigMap());
        }
        return config;
    }


    public void parseConfig(Map<String, String> config)
    {
        Map<String, Map<String, String>> configurations = getConfigurationParser().parseConfigurations(config);

        // The TreeSet sorts the numeric section keys in ascending order; non-numeric keys are
        // skipped.
        Set<Integer> indexValues = new TreeSet<Integer>();
        for (String stringIndex : configurations.keySet())
        {
            try
            {
                int index = Integer.parseInt(stringIndex);
                indexValues.add(index);
            }catch (NumberFormatException e)
            {
                // IGNORE
            }
        }
        ((BaseLDAPConfigModel)baseConfig).setConfigMap(config);
        // The base model has already received the whole map, unsplit, before the numbered sections
        // are added.
        Iterator<Integer> indexes=indexValues.iterator();
        if (indexes.hasNext())
        {
            while(indexes.hasNext())
            {
                // New models take their indexes from lastIndex, not from the parsed numbers: on a
                // fresh model, sections 2 and 5 become indexes 1 and 2, loaded in that order.
                T configModel = add();
                configModel.setConfigMap(configurations.get(String.valueOf(indexes.next())));
            }
        }
        changeSupport.firePropertyChange(PARSE_DONE_EVENT,false,true);

    }
    protected abstract ConfigurationParser getConfigurationParser();

}
