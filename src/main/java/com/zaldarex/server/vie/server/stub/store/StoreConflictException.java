package com.zaldarex.server.vie.server.stub.store;

/**
 * Signals a revision conflict: the revision supplied by an update doesn't
 * match the current revision of the resource.
 */
public class StoreConflictException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final Object actualRevision;
    public final Object providedRevision;

    /**
     * resource only names the target in the message. Both revisions are kept as given so callers
     * can inspect them.
     */
    public StoreConflictException(final String resource,final Object actual,final Object provided) {
        super("There was a conflict whilst modifying "+resource+". Current revision is "+actual+" but update supplied "+provided);
        this.actualRevision = actual;
        this.providedRevision = provided;
    }
}
