/*
 * Carries everything the dashboard shows about one stub definition: identity (uuid, name, version,
 * project), input tags, default response time, behaviours, environment tasks, performance and
 * thread settings, description, external id, who created, updated and published it with matching
 * long values, the stubbed items and the events. It is filled once through the constructor and
 * read through getters, with no setters. Equality and hashing run over all twenty fields, so two
 * objects match only when every list and nested detail matches too.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.List;
import java.util.Objects;

/**
 * A stub definition as the dashboard shows it.
 */
public class WireStubDefinition implements IsSerializable {

	/**
	 * To key this definition as a StubDefinitionId, combine projectId and uuid with an environment
	 * identifier, which this class does not hold.
	 */
	private String uuid;
	private String name;
	private String version;
	/**
	 * Input tags as StubInputTagDetails, each keeping the value set and the published default.
	 */
	private List<StubInputTagDetails> properties;
	private String projectId;
	private ResponseTimeDetails defaultResponseTime;
	private List<BehaviourDetails> behaviours;
	private List<EnvironmentTaskDetails> environmentTasks;
	private StubDisablePerformanceOptimisationStateDetails disablePerformanceOptimisations;
	private StubWorkerThreadCountDetails workerThreadCount;
	private String description;
	private String externalId;
	/**
	 * created, updated and published are primitive longs and can never be null, unlike the String
	 * fields naming who made each change.
	 */
	private long created;
	private String createdBy;
	private long updated;
	private String updatedBy;
	private long published;
	private String publishedBy;
	private List<String> stubbed;
	/**
	 * Each WireEvent is mutable, so changing one held here changes this definition's equality and
	 * hash.
	 */
	private List<WireEvent> events;

	WireStubDefinition() {
		// for serialisation
	}

	/**
	 * Every argument is stored as given; lists are not copied, so a caller that keeps and changes
	 * one of them changes this definition and its hash.
	 */
	public WireStubDefinition(final String uuid, final String name, final String version, final List<StubInputTagDetails> properties, final String projectId, final ResponseTimeDetails defaultResponseTime, final List<BehaviourDetails> behaviours, final List<EnvironmentTaskDetails> environmentTasks, final StubDisablePerformanceOptimisationStateDetails disablePerformanceOptimisations, final StubWorkerThreadCountDetails workerThreadCount, final String description, final String externalId, final long created, final String createdBy, final long updated, final String updatedBy, final long published, final String publishedBy, final List<String> stubbed, final List<WireEvent> events) {
		this.uuid = uuid;
		this.name = name;
		this.version = version;
		this.properties = properties;
		this.projectId = projectId;
		this.defaultResponseTime = defaultResponseTime;
		this.behaviours = behaviours;
		this.environmentTasks = environmentTasks;
		this.disablePerformanceOptimisations = disablePerformanceOptimisations;
		this.workerThreadCount = workerThreadCount;
		this.description = description;
		this.externalId = externalId;
		this.created = created;
		this.createdBy = createdBy;
		this.updated = updated;
		this.updatedBy = updatedBy;
		this.published = published;
		this.publishedBy = publishedBy;
		this.stubbed = stubbed;
		this.events = events;
	}

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * Returns the live list, so edits through it also alter equals and hashCode.
	 */
	public List<StubInputTagDetails> getProperties() {
		return properties;
	}

	public String getProjectId() {
		return projectId;
	}

	public ResponseTimeDetails getDefaultResponseTime() {
		return defaultResponseTime;
	}

	public List<BehaviourDetails> getBehaviours() {
		return behaviours;
	}

	public List<EnvironmentTaskDetails> getEnvironmentTasks() {
		return environmentTasks;
	}

	public StubDisablePerformanceOptimisationStateDetails getDisablePerformanceOptimisations() {
		return disablePerformanceOptimisations;
	}

	public StubWorkerThreadCountDetails getWorkerThreadCount() {
		return workerThreadCount;
	}

	public String getDescription() {
		return description;
	}

	public String getExternalId() {
		return externalId;
	}

	public long getCreated() {
		return created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public long getUpdated() {
		return updated;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public long getPublished() {
		return published;
	}

	public String getPublishedBy() {
		return publishedBy;
	}

	public List<String> getStubbed() {
		return stubbed;
	}

	public List<WireEvent> getEvents() {
		return events;
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes the three long values; list hashes depend on element order, so the
		// same behaviours in another order hash differently.
		return Objects.hash(uuid, name, version, properties, projectId, defaultResponseTime, behaviours, environmentTasks, disablePerformanceOptimisations, workerThreadCount, description, externalId, created, createdBy, updated, updatedBy, published, publishedBy, stubbed, events);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final WireStubDefinition other = (WireStubDefinition) obj;
		// Lists compare element by element in order, so two definitions with the same events
		// listed in reversed order are not equal.
		return Objects.equals(uuid, other.uuid)
				&& Objects.equals(name, other.name)
				&& Objects.equals(version, other.version)
				&& Objects.equals(properties, other.properties)
				&& Objects.equals(projectId, other.projectId)
				&& Objects.equals(defaultResponseTime, other.defaultResponseTime)
				&& Objects.equals(behaviours, other.behaviours)
				&& Objects.equals(environmentTasks, other.environmentTasks)
				&& Objects.equals(disablePerformanceOptimisations, other.disablePerformanceOptimisations)
				&& Objects.equals(workerThreadCount, other.workerThreadCount)
				&& Objects.equals(description, other.description)
				&& Objects.equals(externalId, other.externalId)
				&& created == other.created
				&& Objects.equals(createdBy, other.createdBy)
				&& updated == other.updated
				&& Objects.equals(updatedBy, other.updatedBy)
				&& published == other.published
				&& Objects.equals(publishedBy, other.publishedBy)
				&& Objects.equals(stubbed, other.stubbed)
				&& Objects.equals(events, other.events);
	}

	@Override
	public String toString() {
		// Builds the text of every field, nested lists included, which grows long for definitions
		// with many behaviours or events.
		return "WireStubDefinition [uuid=" + uuid + ", name=" + name + ", version=" + version + ", properties=" + properties + ", projectId=" + projectId + ", defaultResponseTime=" + defaultResponseTime + ", behaviours=" + behaviours + ", environmentTasks=" + environmentTasks + ", disablePerformanceOptimisations=" + disablePerformanceOptimisations + ", workerThreadCount=" + workerThreadCount + ", description=" + description + ", externalId=" + externalId + ", created=" + created + ", createdBy=" + createdBy + ", updated=" + updated + ", updatedBy=" + updatedBy + ", published=" + published + ", publishedBy=" + publishedBy + ", stubbed=" + stubbed + ", events=" + events + "]";
	}
}
