/*
 * Holds one container configuration: its tags, behaviour instances, log level, response time,
 * link, performance-optimisation state and worker thread count, as a bean with getters and
 * setters. Tags are stored as a list of Tag objects but can also be read or written as a
 * name-to-value map, and the map constructor goes through setTagsMap. Equality and hashing treat
 * the tag and behaviour lists as unordered, so two configurations listing the same entries in a
 * different order compare equal and hash alike. The href link takes no part in equals, hashCode or
 * toString.
 */
package com.zaldarex.server.vie.server.rest.stubs;

import com.zaldarex.server.container.server.rest.MapEntryToTagFunction;
import com.zaldarex.server.container.server.rest.Tag;
import com.zaldarex.server.container.shared.utils.CollectionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Specific container configuration details
 */
public class Configuration {

	/**
	 * Kept as a list; getTagsMap builds a new map from it on each call, so edits to a returned map
	 * never reach this field.
	 */
	private List<Tag> tags;
	private List<BehaviourInstance> behaviourConfig;
	private Level logLevel;
	private ResponseTime responseTime;
	/**
	 * Set only by the single-argument constructor or setHref, and left out of equality, so two
	 * configurations that differ only in href are equal.
	 */
	private String href;

	private DisablePerformanceOptimisationsState performanceOptimisationState;
	private WorkerThreadCount workerThreadCount;

	/**
	 * Default constructor
	 */
	public Configuration() {
	}

	/**
	 * Public constructor to make creation of Configuration objects less troublesome
	 * @param tags A map of tags/labels to add to the configuration
	 * @param behaviourConfig The behaviour configurations associated with this configuration
	 * @param logLevel Level of log detail to show in container log
	 * @param responseTime The response time to associate with this configuration
	 */
	public Configuration(final Map<String, String> tags, final List<BehaviourInstance> behaviourConfig, final Level logLevel, final ResponseTime responseTime,
			final DisablePerformanceOptimisationsState performanceOptimisationState, final WorkerThreadCount workerThreadCount) {
		// Goes through setTagsMap so the incoming map is converted to the Tag list by
		// MapEntryToTagFunction.convert, the same path a later setTagsMap call takes.
		setTagsMap(tags);
		this.behaviourConfig = behaviourConfig;
		this.logLevel = logLevel;
		this.responseTime = responseTime;
		this.performanceOptimisationState = performanceOptimisationState;
		this.workerThreadCount = workerThreadCount;
	}

	/**
	 * Public constructor to make creation of Configuration objects less troublesome
	 * @param href the link to this configuration
	 */
	public Configuration(final String href) {
		// Every other field stays null here, so two objects built this way compare equal whatever
		// their hrefs are.
		this.href = href;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(final List<Tag> tags) {
		this.tags = tags;
	}

	public Map<String, String> getTagsMap() {
		// A null list gives null rather than an empty map, so callers must check for null.
		if (tags == null) {
			return null;
		}
		final HashMap<String, String> tagsMap = new HashMap<String, String>();
		for (final Tag tag : tags) {
			// If two tags share a name the later one in the list wins, because put overwrites;
			// tags [a=1, a=2] give {a=2}.
			tagsMap.put(tag.name, tag.value);
		}
		return tagsMap;
	}

	public void setTagsMap(final Map<String, String> tagsMap) {
		tags = MapEntryToTagFunction.convert(tagsMap);
	}

	public List<BehaviourInstance> getBehaviourConfig() {
		return behaviourConfig;
	}

	public void setBehaviourConfig(final List<BehaviourInstance> behaviourConfig) {
		this.behaviourConfig = behaviourConfig;
	}

	public Level getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(final Level logLevel) {
		this.logLevel = logLevel;
	}

	public ResponseTime getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(final ResponseTime responseTime) {
		this.responseTime = responseTime;
	}

	public String getHref() {
		return this.href;
	}

	public void setHref(final String href) {
		this.href = href;
	}

	/**
	 * Sets the performance optimisation state of this configuration.
	 *
	 * @param performanceOptimisationState the optimisation state
	 */
	public void setPerformanceOptimisationState(final DisablePerformanceOptimisationsState performanceOptimisationState) {
		this.performanceOptimisationState = performanceOptimisationState;
	}

	public DisablePerformanceOptimisationsState getPerformanceOptimisationState() {
		return performanceOptimisationState;
	}

	/**
	 * Sets the worker thread count.
	 *
	 * @param workerThreadCount
	 *            The worker thread count
	 */
	public void setWorkerThreadCount(final WorkerThreadCount workerThreadCount) {
		this.workerThreadCount = workerThreadCount;
	}

	public WorkerThreadCount getWorkerThreadCount() {
		return workerThreadCount;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "Configuration [tags=" + tags + ", behaviourConfig=" + behaviourConfig + ", logLevel=" + logLevel + ", responseTime="
				+ responseTime + ", performanceOptimisationState=" + performanceOptimisationState + ", workerThreadCount=" + workerThreadCount
				+ "]";
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes a HashSet copy so list order does not change the hash, matching the
		// order-ignoring comparison in equals; duplicates collapse, so [x, x] and [x] hash the
		// same.
		result = (prime * result) + ((behaviourConfig == null) ? 0 : new HashSet<BehaviourInstance>(behaviourConfig).hashCode());
		result = (prime * result) + ((logLevel == null) ? 0 : logLevel.hashCode());
		result = (prime * result) + ((responseTime == null) ? 0 : responseTime.hashCode());
		// Same set-based hashing as behaviourConfig, so tag order does not affect the hash.
		result = (prime * result) + ((tags == null) ? 0 : new HashSet<Tag>(tags).hashCode());
		result = (prime * result) + ((performanceOptimisationState == null) ? 0 : performanceOptimisationState.hashCode());
		result = (prime * result) + ((workerThreadCount == null) ? 0 : workerThreadCount.hashCode());

		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Configuration other = (Configuration) obj;
		if (behaviourConfig == null) {
			if (other.behaviourConfig != null) {
				return false;
			}
		} else if (!CollectionUtils.equalsIgnoringOrder(behaviourConfig, other.behaviourConfig)) {
			return false;
		}
		// Compared by reference with != rather than equals, unlike the other fields.
		if (logLevel != other.logLevel) {
			return false;
		}
		if (responseTime == null) {
			if (other.responseTime != null) {
				return false;
			}
		} else if (!responseTime.equals(other.responseTime)) {
			return false;
		}
		if (tags == null) {
			if (other.tags != null) {
				return false;
			}
		} else if (!CollectionUtils.equalsIgnoringOrder(tags, other.tags)) {
			return false;
		}
		if (performanceOptimisationState == null) {
			if (other.performanceOptimisationState != null) {
				return false;
			}
		} else if (!performanceOptimisationState.equals(other.performanceOptimisationState)) {
			return false;
		}
		if (workerThreadCount == null) {
			if (other.workerThreadCount != null) {
				return false;
			}
		} else if (!workerThreadCount.equals(other.workerThreadCount)) {
			return false;
		}
		return true;
	}
}
