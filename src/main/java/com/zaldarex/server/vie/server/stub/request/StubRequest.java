/*
 * Defines a stub request with final fields and the mutable Builder that assembles it. Callers get
 * a Builder from builder(id), set fields with chained calls, and call build, which passes the
 * Builder to the constructor. The constructor copies each field, wraps nullable ones in Optional,
 * and makes immutable copies of the tag map and the sample list. It then rejects a request that
 * lacks a revision, state, executable, stub definition id or configuration. Invocation counts are
 * stored as a running total plus the total seen at the last reset, and the count since reset is
 * derived from the two.
 */
package com.zaldarex.server.vie.server.stub.request;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.zaldarex.server.container.server.domains.alt.DatabaseDescriptor;
import com.zaldarex.server.vie.server.agent.alt.AgentOverride;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.stub.StubConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stub request represents a request to have an instance of a
 * particular stub deployed.
 */

public class StubRequest {

	/**
	 * The Builder is mutable. Each setter overwrites the previous value, except the environment
	 * tag setters, which add to the map.
	 */
	public static class Builder {

	    /**
	     * Fixed at construction and never null, because the constructor checks it.
	     */
	    public final String id;
	    private String revision;
	    private StubRequestState state;
	    private String agentId;
	    private String instanceId;
	    private ProjectArtifact executable;
	    private String stubDefinitionId;
	    private String managedStubId;
	    private String groupId;
	    private StubConfiguration configuration;
	    private DatabaseDescriptor databaseDescriptor;
	    /**
	     * Always non-null, so tags can be added without a null check. build copies it, so later
	     * edits do not reach requests already built.
	     */
	    private final Map<String, String> environmentTags = new HashMap<String,String>();
	    private AgentOverride agentOverride;
	    private String error;
	    private int invocationCountTotal;
	    private int invocationCountAtReset;
	    private List<InvocationSample> invocationSamples;
	    private int remainingRestarts;

	    /**
	     * Package-private, so code outside this package goes through StubRequest.builder.
	     */
	    Builder(String id) {
	        this.id = Preconditions.checkNotNull(id);
	    }
	    
		public Builder revision(final String rev) {
			this.revision = rev;
			return this;
		}
		
		public Builder state(final StubRequestState state) {
			this.state = state;
			return this;
		}
		
		public Builder agentId(final String agentId) {
			this.agentId = agentId;
			return this;
		}
		
		public Builder instanceId(final String id) {
			this.instanceId = id;
			return this;
		}
		
		public Builder executable(final ProjectArtifact art) {
			this.executable = art;
			return this;
		}

		public Builder stubDefinitionId(final String stubDefinitionId) {
			this.stubDefinitionId = stubDefinitionId;
			return this;
		}
		
		public Builder managedStubId(final String managedStubId) {
			this.managedStubId = managedStubId;
			return this;
		}
		
		public Builder groupId(final String groupId) {
			this.groupId = groupId;
			return this;
		}
		
		public Builder configuration(final StubConfiguration config) {
			this.configuration = config;
			return this;
		}
		
		public Builder databaseDescriptor(final DatabaseDescriptor descr) {
			this.databaseDescriptor = descr;
			return this;
		}
		
		/**
		 * Returns the builder's own map, not a copy, so callers can edit tags in place before
		 * build.
		 */
		public Map<String,String> environmentTags() {
		    return this.environmentTags;
		}
		
		public Builder environmentTags(final String tag, final String value) {
			this.environmentTags.put(tag, value);
			return this;
		}
		
		 /**
		  * Merges into the existing tags instead of replacing them. For a key already present, the
		  * new value wins, and a null map throws NullPointerException.
		  */
		 public Builder environmentTags(final Map<String,String> tags) {
		    this.environmentTags.putAll(tags);
		    return this;
		}
		
		public Builder agentOverride(final AgentOverride filter) {
			this.agentOverride = filter;
			return this;
		}
		
		public Builder error(final String error) {
		    this.error = error;
		    return this;
		}

		public Builder invocationCountTotal(final int invocationCountTotal) {
			this.invocationCountTotal = invocationCountTotal;
			return this;
		}

		public Builder invocationCountAtReset(final int invocationCountAtReset) {
			this.invocationCountAtReset = invocationCountAtReset;
			return this;
		}

		/**
		 * The list is kept by reference until build. There, null becomes an empty list and any
		 * other list is copied.
		 */
		public Builder invocationSamples(final List<InvocationSample> invocationSamples) {
			this.invocationSamples = invocationSamples;
			return this;
		}		

		public Builder remainingRestarts(final int restarts) {
			this.remainingRestarts = restarts;
			return this;
		}								

	    /**
	     * Throws IllegalArgumentException when a required field is missing, through the
	     * constructor's checks.
	     */
	    public StubRequest build() {
			return new StubRequest(this);
		}
	}

	
	public final String id;
    public final String revision;
    public final ProjectArtifact executable;
    public final String stubDefinitionId;
    /**
     * The Optional-typed fields are never null themselves; a missing value is represented as
     * Optional.absent.
     */
    public final Optional<String> managedStubId;
    public final String groupId;
    public final StubConfiguration configuration;
    public final Optional<DatabaseDescriptor> databaseDescriptor;
    /**
     * ImmutableMap.copyOf rejects null keys or values, so a tag with a null value makes
     * construction fail with NullPointerException.
     */
    public final Map<String, String> environmentTagOverrides;
    public final Optional<AgentOverride> agentOverride;
    public final StubRequestState state;
    public final String agentId;
    public final String instanceId;
    public final Optional<String> error;
    public final int invocationCountTotal;
    public final int invocationCountAtReset;
    public final List<InvocationSample> invocationSamples;
    public final int remainingRestarts;

    /**
     * All fields are copied before validation, so every check sees the final values.
     */
    protected StubRequest(StubRequest.Builder builder) {
        this.id = builder.id;
        this.revision = builder.revision;
        this.executable = builder.executable;
		this.stubDefinitionId = builder.stubDefinitionId;
        this.managedStubId = Optional.fromNullable(builder.managedStubId);
        this.groupId = builder.groupId;
        this.configuration = builder.configuration;
        this.databaseDescriptor = Optional.fromNullable(builder.databaseDescriptor);
        this.environmentTagOverrides = ImmutableMap.copyOf(builder.environmentTags);
        this.agentOverride = Optional.fromNullable(builder.agentOverride);
        this.state = builder.state;
        this.agentId = builder.agentId;
        this.instanceId = builder.instanceId;
        this.error = Optional.fromNullable(builder.error);
        this.invocationCountTotal = builder.invocationCountTotal;
        this.invocationCountAtReset = builder.invocationCountAtReset;
        // Null samples become an empty list, so readers can iterate invocationSamples without a
        // null check.
        if(builder.invocationSamples != null) {
        	this.invocationSamples = ImmutableList.copyOf(builder.invocationSamples);
        } else {
        	this.invocationSamples = Collections.emptyList();
        }
        this.remainingRestarts = builder.remainingRestarts;
        // Empty strings count as missing for revision and stubDefinitionId. agentId, instanceId,
        // groupId and the counters are not checked and may be null or zero.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(this.revision), "Missing revision");
		Preconditions.checkArgument(this.state != null, "Missing state");
		Preconditions.checkArgument(this.executable != null, "Missing executable");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(this.stubDefinitionId), "Missing definition id");
		Preconditions.checkArgument(this.configuration != null, "Missing configuration");
    }


    
	public int invocationCount() {
		return invocationCountTotal;
	}    

	/**
	 * Example: an invocationCountTotal of 120 and an invocationCountAtReset of 100 give 20.
	 */
	public int invocationCountSinceReset() {
    	return invocationCount() - invocationCountAtReset;
    }
    
    @Override
    public String toString() {
    	// The text depends on how far placement has gone: with an agent, with only an instance id,
    	// or with neither. executable is non-null here because the constructor enforces it.
    	if (agentId != null) {
            return String.format("StubRequest[%s for definition %s at version %s (%s as instance %s on agent %s)]", id, stubDefinitionId, executable.version, state, instanceId, agentId);  
    	}else if(instanceId != null) {
            return String.format("StubRequest[%s for definition %s at version %s (%s with potential instance %s)]", id, stubDefinitionId, executable.version, state, instanceId);  
        } else {
            return String.format("StubRequest[%s for definition %s at version %s (%s without instance)]", id, stubDefinitionId, executable.version, state);  
        }
    }



	public static StubRequest.Builder builder(String id) {
		return new Builder(id);
	}

    
}
