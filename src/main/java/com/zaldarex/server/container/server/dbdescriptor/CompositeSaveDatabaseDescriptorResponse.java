package com.zaldarex.server.container.server.dbdescriptor;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This implementation will accept multiple {@link SaveDatabaseDescriptorResponse}s and treat
 * {@link #isSuccess()} as being true when all {@link SaveDatabaseDescriptorResponse}s returned true for
 * {@link #isSuccess()} and {@link #isInUse()} as true when any {@link SaveDatabaseDescriptorResponse}s returned true
 * for {@link #isInUse()}.
 */
public class CompositeSaveDatabaseDescriptorResponse implements SaveDatabaseDescriptorResponse, Iterable<SaveDatabaseDescriptorResponse> {

    private final DatabaseDescriptor descriptor;

    /**
     * Kept in insertion order so messages come out in the order responses were added.
     */
    protected final List<SaveDatabaseDescriptorResponse> responses = new LinkedList<>();

    public CompositeSaveDatabaseDescriptorResponse(final DatabaseDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Assertions only run with -ea, so without it a response for a different descriptor is
     * accepted silently. The check passes when both descriptors are null or they are equal.
     */
    public void add(final SaveDatabaseDescriptorResponse response) {
        // ensure we're adding responses for the same descriptor:
        assert this.descriptor == null && response.getDatabaseDescriptor() == null
                || response.getDatabaseDescriptor() != null && response.getDatabaseDescriptor().equals(this.descriptor);

        this.responses.add(response);
    }

    @Override
    public DatabaseDescriptor getDatabaseDescriptor() {
        return this.descriptor;
    }

    /**
     * Convenience method to add multiple responses to the internal list.
     * 
     * @param responses the responses to add
     */
    public void addAll(final Iterable<? extends SaveDatabaseDescriptorResponse> responses) {
        // Unlike add, this skips the descriptor check.
        for (SaveDatabaseDescriptorResponse response : responses) {
            this.responses.add(response);
        }
    }

    /**
     * @return the number of responses currently in this composite.
     */
    public int size() {
        return this.responses.size();
    }

    /**
     * @return false if any of the {@link SaveDatabaseDescriptorResponse}s returned false for {@link #isSuccess()}.
     *         True otherwise.
     */
    @Override
    public boolean isSuccess() {
        // An empty composite counts as successful.
        for (SaveDatabaseDescriptorResponse response : this.responses) {
            if (!response.isSuccess()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if any of the {@link SaveDatabaseDescriptorResponse}s returned true for {@link #isInUse()}. False
     *         otherwise.
     */
    @Override
    public boolean isInUse() {
        // An empty composite is never in use.
        for (SaveDatabaseDescriptorResponse response : this.responses) {
            if (response.isInUse()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a new list to contain all messages from all components and then performs a simple foreach loop to add the
     * messages to the new list, returning the new list.
     * 
     * @return List<String> containing all messages from all components. May return an empty List but will never return
     *         null.
     */
    @Override
    public List<String> getMessages() {
        // The capacity is only a starting guess from the response count; the list grows as
        // messages are added.
        ArrayList<String> messages = new ArrayList<>(this.responses.size());
        for (SaveDatabaseDescriptorResponse response : this.responses) {
            messages.addAll(response.getMessages());
        }
        return messages;
    }

    /**
     * Allows iterating through the responses of this composite, e.g. in a foreach loop.
     * 
     * @return an iterator over the contained responses
     */
    @Override
    public Iterator<SaveDatabaseDescriptorResponse> iterator() {
        // Removing through this iterator removes from the composite itself.
        return this.responses.iterator();
    }
}
