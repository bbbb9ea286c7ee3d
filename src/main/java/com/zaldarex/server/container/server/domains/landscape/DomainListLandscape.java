/*
 * Gives the landscape LinkedList cells, so values keep their insertion order and duplicates are
 * kept. Because LinkedList.add always returns true, each add notifies listeners, even for a value
 * the cell already holds.
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.google.common.base.Supplier;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponder;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DomainListLandscape<V> extends DomainLandscape<V, List<V>> {

    /**
     * Creates a new DomainListLandscape.
     *
     * @param domainService        The DomainService used to manage Domains and Environments.
     * @param domainInUseResponder prohibits removing data
     * @param config               Configuration overrides for the DomainMap. See the documentation for DomainMap.
     */
    public DomainListLandscape(final DomainService domainService, final DomainInUseResponder domainInUseResponder, final Config... config) {
        super(domainService, domainInUseResponder, config);
    }

    public DomainListLandscape(final DomainService domainService, final DomainInUseResponse isInUseResponse, final Supplier<EnvironmentDeletionAssessment> environmentDeletionAssessmentSupplier, final Config... config) {
        super(domainService, isInUseResponse, environmentDeletionAssessmentSupplier, config);
    }

    @Override
    protected List<V> createNewCollection() {
        return new LinkedList<>();
    }

    @Override
    protected List<V> unmodifiableCollection(final List<V> modifiableCollection) {
        // A read-only view over the stored list, so a later add to that cell shows through a list
        // that get returned earlier.
        return Collections.unmodifiableList(modifiableCollection);
    }

    @Override
    protected List<V> copy(final List<V> collection) {
        // A new list, so put never keeps a reference to the caller's list.
        return new LinkedList<>(collection);
    }
}
