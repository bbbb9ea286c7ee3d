/*
 * Provides one shared descriptor for a database that does not exist yet. The widget detects
 * new-descriptor mode by comparing references with INSTANCE, and both display names resolve to the
 * fixed name.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

public class NewResultsDatabaseDescriptor extends ResultsDatabaseDescriptorImpl {

    public static final NewResultsDatabaseDescriptor INSTANCE = new NewResultsDatabaseDescriptor();

    private NewResultsDatabaseDescriptor() {
        super(null);
    }


    @Override
    public String getName() {
        return "New database";
    }


    @Override
    public String getShortDisplayName() {
        return getName();
    }


    @Override
    public String getLongDisplayName() {
        return getShortDisplayName();
    }

}
