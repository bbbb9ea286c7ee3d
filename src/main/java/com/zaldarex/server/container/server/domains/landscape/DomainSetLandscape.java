/*
 * Specialises DomainLandscape so that each domain and environment slot holds a HashSet of values.
 * The three overrides supply the collection behaviour the base class calls: a fresh empty HashSet,
 * a read-only view over a set, and a separate HashSet holding a set's elements. Both constructors
 * hand their arguments to the base class unchanged.
 */
package com.zaldarex.server.container.server.domains.landscape;

import com.google.common.base.Supplier;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponder;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@link DomainLandscape} that keeps its items for each domain and
 * environment in a {@link Set}.
 *
 * @param <V>
 *            The type of parameter in each of the Sets
 */

public class DomainSetLandscape<V> extends DomainLandscape<V, Set<V>> {

    public DomainSetLandscape(final DomainService domainService,
                                final DomainInUseResponder domainInUseResponder,
                                final DomainMap.Config... config) {
        super(domainService, domainInUseResponder, config);
    }

    public DomainSetLandscape(final DomainService domainService,
                                final DomainInUseResponse isInUseResponse,
                                final Supplier<EnvironmentDeletionAssessment> environmentDeletionAssessmentSupplier,
                                final DomainMap.Config... config) {
        super(domainService, isInUseResponse, environmentDeletionAssessmentSupplier, config);
    }

    @Override
    protected Set<V> createNewCollection() {
        return new HashSet<V>();
    }

    @Override
    protected Set<V> unmodifiableCollection(final Set<V> modifiableCollection) {
        // The view still reflects later changes to the wrapped set; only writes made through the
        // view are rejected.
        return Collections.unmodifiableSet(modifiableCollection);
    }

    @Override
    protected Set<V> copy(final Set<V> collection) {
        // The copy is shallow, so the elements themselves are shared with the original set.
        return new HashSet<V>(collection);
    }
}
