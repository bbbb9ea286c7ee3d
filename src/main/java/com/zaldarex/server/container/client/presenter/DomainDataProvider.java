/*
 * Loads domains and their environments through the dispatcher and publishes them to attached
 * displays and registered listeners. loadDomains sends the request with the permission set
 * beforehand, turns each returned detail into a Domain and replaces the whole list. Displays
 * asking for a range before the first successful load get nothing. updateDomainDetails edits a
 * loaded domain in place and republishes the list, so it expects a load to have completed.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.HasData;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.datamodel.Environment;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsAction;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsResult;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DomainDataProvider extends AbstractDataProvider<Domain> {

    public static interface ChangeListener {
        void changed(List<Domain> rows);
    }

    /**
     * Null until the first successful load, then replaced by a new list on each load.
     */
    private List<Domain> domainNames;
    private final IDispatcher dispatcher;
    /**
     * Listeners are notified in registration order, and one added twice is called twice.
     */
    private final List<ChangeListener> listeners = new LinkedList<>();
    /**
     * Stays null unless set. It is read when loadDomains builds its request, so it must be set
     * before that call.
     */
    private Permission requiredPermission;

    public DomainDataProvider(final IDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Sets the permission that is sent along when the domains are loaded.
     *
     * @param permission
     *        required permission to see a domain
     */
    public void setRequiredPermission(final Permission permission) {
        requiredPermission = permission;
    }

    public void loadDomains() {
        dispatcher.execute(new GetDomainsAndEnvironmentsAction(requiredPermission),
            new DefaultAsyncCallback<GetDomainsAndEnvironmentsResult>() {
                @Override
                public void onSuccess(final GetDomainsAndEnvironmentsResult result) {
                    // A fresh list is built each time, so a list handed to listeners earlier is
                    // not altered by a reload.
                    domainNames = new ArrayList<>(result.getDomains().size());

                    for (final DomainDetails domainDetails : result.getDomains())
                        domainNames.add(createDomain(domainDetails, result.getEnvironments().get(domainDetails)));

                    // with a single domain, publish an empty list first so that displays see a change
                    if (domainNames.size() == 1) {
                        // In this case listeners are notified twice, both times with the full
                        // list.
                        updateRowCount(0, true);
                        updateRowData(0, new ArrayList<Domain>(0));
                        fireChangeEvent(domainNames);
                    }

                    // The count is exact, so displays know no further rows exist.
                    updateRowCount(domainNames.size(), true);
                    updateRowData(0, domainNames);
                    fireChangeEvent(domainNames);
                }
            });
    }

    public Domain updateDomainDetails(final DomainDetails domainDetails) {
        for (final Domain d : domainNames) {
            // Only the first domain with a matching id is updated. Its password and environments
            // are left as they were.
            if (d.getId() == domainDetails.id) {
                d.setName(domainDetails.name);
                d.setDescription(domainDetails.description);
                d.setUsingDatabaseOverrides(domainDetails.usingDatabaseOverrides);
                d.setDatabaseDriverClass(domainDetails.databaseDriverClass);
                d.setDatabaseUrl(domainDetails.databaseUrl);
                d.setDatabaseUsername(domainDetails.databaseUsername);
                // Republishes from row 0 so displays redraw the edited domain; listeners are not
                // notified here.
                super.updateRowData(0, domainNames);

                return d;
            }
        }
        // With no match, a new domain without environments is returned, but it is not added to the
        // list.
        return createDomain(domainDetails, Collections.<EnvironmentDetails> emptyList());
    }

    @Override
    protected void onRangeChanged(final HasData<Domain> display) {
        if (domainNames != null)
            display.setRowData(0, domainNames);
    }

    public Domain createDomain(final DomainDetails domainDetails, final List<EnvironmentDetails> list) {
        // Each environment keeps only its name.
        final List<Environment> environments = CollectionUtils.transform(list, new Function<EnvironmentDetails, Environment>() {
            @Override
            public Environment apply(final EnvironmentDetails environmentDetails) {
                return new Environment(environmentDetails.name);
            }
        });

        return new Domain(domainDetails.id, domainDetails.name, domainDetails.description, domainDetails.usingDatabaseOverrides,
            domainDetails.databaseDriverClass, domainDetails.databaseUrl, domainDetails.databaseUsername, domainDetails.databasePassword, environments);
    }

    public void addChangeListener(final ChangeListener listener) {
        listeners.add(listener);
    }

    private void fireChangeEvent(final List<Domain> rows) {
        for (final ChangeListener listener : listeners)
            listener.changed(rows);
    }

}
