/*
 * Keeps stub requests in a HashMap keyed by id and implements create, update, read and delete over
 * it, with optimistic concurrency based on a revision string. create builds a request from the
 * command, gives it a fresh random revision and stores it. update and delete first require that
 * the stored request exists and that the caller's revision matches; otherwise they throw
 * CommandRejectedException. update rebuilds the request field by field, takes a command value only
 * when it is present and differs, and issues a new revision only if something changed. Reads
 * return the stored instances, or immutable sets of them that skip unknown ids.
 */
package com.zaldarex.server.vie.server.stub.request;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.thirdparty.guava.common.base.Strings;
import com.zaldarex.server.container.server.domains.alt.DatabaseDescriptor;
import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.alt.AgentOverride;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.server.vie.server.stub.request.store.CreateStubRequestCommand;
import com.zaldarex.server.vie.server.stub.request.store.StubRequestPersistenceStrategy;
import com.zaldarex.server.vie.server.stub.request.store.UpdateStubRequestCommand;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class InMemoryStubRequestPersistenceStrategy implements StubRequestPersistenceStrategy {

    /**
     * Each value is replaced rather than mutated, because StubRequest fields are final. The key
     * always equals the value's id.
     */
    private Map<String, StubRequest> requests = new HashMap<>();

    @Override
    public StubRequest create(final CreateStubRequestCommand cmd) {
        StubRequest.Builder request = StubRequest.builder(cmd.id);
        request.agentId(cmd.initialAgentId);
        request.agentOverride(cmd.agentOverride);
        request.configuration(cmd.configuration);
        request.environmentTags(cmd.environmentTagOverrides);
        request.executable(cmd.executable);
        request.groupId(cmd.groupId);
        request.instanceId(cmd.initialInstanceId);
        // A new random UUID gives every created request a revision, which later update and delete
        // calls must quote back.
        request.revision(UUID.randomUUID().toString());
        request.stubDefinitionId(cmd.stubDefinitionId);
        // managedStubId is an Optional in the command. orNull turns absence into null, and
        // StubRequest wraps it again in an Optional.
        request.managedStubId(cmd.managedStubId.orNull());
        request.state(cmd.initialState);
        request.remainingRestarts(cmd.restartsAllowed);
        StubRequest created = request.build();
        requests.put(created.id, created);
        return created;
    }

    @Override
    public StubRequestUpdate update(UpdateStubRequestCommand cmd, String revision) {
        StubRequest existing = requests.get(cmd.id);
        // The missing-id check runs before the revision check, so an unknown id reports
        // STUB_ID_DOES_NOT_EXIST whatever revision was given.
        if (existing == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST, cmd.id);
        }
        // A caller that read revision A while the store now holds B is rejected with
        // REVISION_CONFLICT, so it cannot overwrite newer data.
        if (!existing.revision.equals(revision)) {
        	throw new CommandRejectedException(CommandRejectedException.Code.REVISION_CONFLICT, cmd.id);
        }
        // Any branch below that takes a command value sets this flag. It decides whether a new
        // revision is issued and whether the map is written.
        boolean anyChange = false;
        StubRequest.Builder request = StubRequest.builder(cmd.id);

        // An update command never changes these fields, so they are copied from the existing
        // request.
        request.agentOverride(existing.agentOverride.orNull());
        request.configuration(existing.configuration);
        request.databaseDescriptor(existing.databaseDescriptor.orNull());
        request.environmentTags(existing.environmentTagOverrides);
        request.executable(existing.executable);
        request.groupId(existing.groupId);

        // An empty string in the command counts as a change when it differs from the stored value,
        // and it is then stored as null, so "" clears the instance id. An absent Optional keeps
        // the old value.
        if (cmd.instanceId.isPresent() && !Objects.equals(existing.instanceId, cmd.instanceId.get())) {
            anyChange = true;
            request.instanceId( Strings.emptyToNull(cmd.instanceId.get()) );            
        } else {
            request.instanceId(existing.instanceId);
        }
        if (cmd.agentId.isPresent() && !Objects.equals(existing.agentId, cmd.agentId.get())) {
            anyChange = true;
            request.agentId( Strings.emptyToNull(cmd.agentId.get()) );
        } else {
            request.agentId(existing.agentId);
        }
        if(cmd.error.isPresent() && !Objects.equals(existing.error, cmd.error)) {
        	anyChange = true;
        	request.error(Strings.emptyToNull(cmd.error.get()));
        } else {
        	request.error(existing.error.orNull());
        }
        
        // For counters the command value replaces the stored one outright, so callers pass totals,
        // not increments.
        if(cmd.invocationCountTotal.isPresent() && !Objects.equals(existing.invocationCountTotal, cmd.invocationCountTotal.get())){
        	anyChange = true;
        	request.invocationCountTotal(cmd.invocationCountTotal.get());            
        } else {
        	request.invocationCountTotal(existing.invocationCountTotal);
        }
        if(cmd.invocationCountAtReset.isPresent() && !Objects.equals(existing.invocationCountAtReset, cmd.invocationCountAtReset.get())){
        	anyChange = true;
        	request.invocationCountAtReset(cmd.invocationCountAtReset.get());        
        } else {
        	request.invocationCountAtReset(existing.invocationCountAtReset);
        }
        if(cmd.invocationSamples.isPresent() && ! Objects.equals(existing.invocationSamples, cmd.invocationSamples.get())){
        	anyChange = true;
        	request.invocationSamples(cmd.invocationSamples.get());
        }else{
        	request.invocationSamples(existing.invocationSamples);
        }
        if (cmd.remainingRestarts.isPresent() && !Objects.equals(existing.remainingRestarts, cmd.remainingRestarts.get())) {
            anyChange = true;
            request.remainingRestarts(cmd.remainingRestarts.get());
        } else {
            request.remainingRestarts(existing.remainingRestarts);
        }
        // The configuration is rebuilt from the existing one only when at least one of the three
        // sub-fields is present and differs. Each sub-field is then set under the same test, so
        // unchanged ones keep their old values.
        if ((cmd.responseTimeDistribution.isPresent() && !Objects.equals(existing.configuration.responseTimeDistribution, cmd.responseTimeDistribution))|| 
        (cmd.logLevel.isPresent() && !Objects.equals(existing.configuration.logLevel, cmd.logLevel.get())) ||
		(cmd.inputs.isPresent() && !Objects.equals(existing.configuration.inputs, cmd.inputs.get())) ) {
            anyChange = true;
            StubConfiguration.Builder cfg = StubConfiguration.builder(existing.configuration);
            if (cmd.responseTimeDistribution.isPresent() && !Objects.equals(existing.configuration.responseTimeDistribution, cmd.responseTimeDistribution)) {
            	cfg.responseTimeDistribution(cmd.responseTimeDistribution.get());
            }
            if (cmd.logLevel.isPresent() && !Objects.equals(existing.configuration.logLevel, cmd.logLevel.get())) {
            	cfg.logLevel(cmd.logLevel.get());
            }
            if(cmd.inputs.isPresent() && !Objects.equals(existing.configuration.inputs, cmd.inputs.get())) {
            	cfg.inputs(cmd.inputs.get());
            }
            request.configuration(cfg.build());
        }
        if (cmd.state.isPresent() && !Objects.equals(existing.state, cmd.state.get())) {
            anyChange = true;
            request.state(cmd.state.get());
        } else {
            request.state(existing.state);
        }
        request.stubDefinitionId(existing.stubDefinitionId);
        request.managedStubId(existing.managedStubId.orNull());
        // Example: a command that only repeats the current state leaves anyChange false. The old
        // revision is kept, so callers holding it can still update.
        if (anyChange) {
            request.revision(UUID.randomUUID().toString());
        } else {
            request.revision(existing.revision);
        }
        StubRequest updated = request.build();
        // With no change the map is left untouched, and both sides of the returned update are the
        // same existing object.
        if (!anyChange) {
            return new StubRequestUpdate(existing, existing);
        } else {
            requests.put(updated.id, updated);
            return new StubRequestUpdate(existing, updated);
        }
    }

    @Override
    public StubRequest read(String id) {
        return requests.get(id);
    }

    @Override
    public Set<StubRequest> read(Collection<? extends String> ids) {
        ImmutableSet.Builder<StubRequest> dest = ImmutableSet.builder();
        for (String id : ids) {
            StubRequest request = requests.get(id);
            if (request != null) {
                dest.add(request);
            }
        }
        return dest.build();
    }

    @Override
    public Set<StubRequest> readAll() {
        // Builds an immutable snapshot, so later changes to the map do not show in the returned
        // set.
        ImmutableSet.Builder<StubRequest> dest = ImmutableSet.builder();
        for (String id : requests.keySet()) {
            StubRequest request = requests.get(id);
            if (request != null) {
                dest.add(request);
            }
        }
        return dest.build();
    }

    @Override
    public StubRequest delete(String id, String revision) {
    	StubRequest existing = requests.get(id);
        if (existing == null) {
            throw new CommandRejectedException(CommandRejectedException.Code.STUB_ID_DOES_NOT_EXIST, id);
        }
        // The revision check is the same as in update. On success the removed request is returned,
        // so the caller sees what was deleted.
        if (!existing.revision.equals(revision)) {
        	throw new CommandRejectedException(CommandRejectedException.Code.REVISION_CONFLICT, id);
        }
        requests.remove(id);
        return existing;
    }
}
