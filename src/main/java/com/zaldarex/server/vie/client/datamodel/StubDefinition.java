/*
 * Describes a stub for the client: its uuid, name, version and project, its input tags,
 * behaviours, environment tasks and default response time, and its authoring metadata, all fixed
 * at construction. equals and hashCode use name, uuid and version. compareTo orders by uuid, then
 * name, then version through dottedDecimalCompare, so versions that both have two numeric parts
 * compare as numbers.
 */
package com.zaldarex.server.vie.client.datamodel;

import java.util.List;

/**
 * Client-side description of a stub and its metadata.
 */
public class StubDefinition implements Comparable<StubDefinition> {
	/**
	 * First key of compareTo and part of equals and hashCode.
	 */
	private final String uuid;

	//well known tags
	private final String name;
	private final String version;
	private final String uniqueProjectId;
	private final List<InputTagDefinition> tags;

	//specified tags
		private final List<Behaviour> behaviours;
		private final List<EnvironmentTask> environmentTasks;
		private final ResponseTime defaultResponseTime;

	//un-specified tags
	private final String description;
	private final String externalId;
	private final String created;
	private final String createdBy;
	private final String updated;
	private final String updatedBy;
	private final String published;
	private final String publishedBy;
	private final List<String> stubbed;

	/**
	 * Lists and the ResponseTime are stored as given, not copied, and the getters return the same
	 * references.
	 */
	public StubDefinition(String uuid, String name, String version,
			String uniqueProjectId, List<InputTagDefinition> tags,
			List<Behaviour> behaviours,
			List<EnvironmentTask> environmentTasks,
			ResponseTime defaultResponseTime, String description,
			String externalId, String created, String createdBy, String updated,
			String updatedBy, String published, String publishedBy,
			List<String> stubbed) {
		this.uuid = uuid;
		this.name = name;
		this.version = version;
		this.uniqueProjectId = uniqueProjectId;
		this.tags = tags;
		this.behaviours = behaviours;
		this.environmentTasks = environmentTasks;
		this.defaultResponseTime = defaultResponseTime;
		this.description = description;
		this.externalId = externalId;
		this.created = created;
		this.createdBy = createdBy;
		this.updated = updated;
		this.updatedBy = updatedBy;
		this.published = published;
		this.publishedBy = publishedBy;
		this.stubbed = stubbed;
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

	public List<InputTagDefinition> getTags() {
	  return tags;
	}

	public List<Behaviour> getBehaviours() {
		return behaviours;
	}

	public List<EnvironmentTask> getEnvironmentTasks() {
        return environmentTasks;
    }

	public ResponseTime getDefaultResponseTime() {
		return defaultResponseTime;
	}

	public String getDescription() {
		return description;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getCreated() {
		return created;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public String getUpdated() {
		return updated;
	}

	public String getUpdatedBy() {
		return updatedBy;
	}

	public String getPublished() {
		return published;
	}

	public String getPublishedBy() {
		return publishedBy;
	}

	public List<String> getStubbed() {
		return stubbed;
	}

	@Override
	public String toString() {
		// Gives, for example, "Orders 1.2", and prints "null" for a missing name or version.
		return name + " " + version;
	}

	public String getUniqueProjectId() {
		return uniqueProjectId;
	}

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(StubDefinition other) {
      // uuid and name must be non-null on both sides, because String.compareTo is called on them
      // directly. Only version goes through the null-aware dottedDecimalCompare.
      int compareTo = this.uuid.compareTo(other.uuid);
      if (compareTo == 0) {
        compareTo = this.name.compareTo(other.name);
      }
      if (compareTo == 0) {
        // For example, with the same uuid and name, "2.0" against "1.9" gives a majorDiff of 2 - 1
        // = 1.
        compareTo = dottedDecimalCompare(this.version, other.version);
      }
      return compareTo;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      // Hashes the same three fields that equals compares, with null counted as 0, so equal
      // definitions hash alike.
      result = prime * result + ((name == null) ? 0 : name.hashCode());
      result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
      result = prime * result + ((version == null) ? 0 : version.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // An exact class match is required, so subclasses never compare equal.
      if (getClass() != obj.getClass())
        return false;
      StubDefinition other = (StubDefinition) obj;
      if (name == null) {
        if (other.name != null)
          return false;
      } else if (!name.equals(other.name))
        return false;
      if (uuid == null) {
        if (other.uuid != null)
          return false;
      } else if (!uuid.equals(other.uuid))
        return false;
      if (version == null) {
        if (other.version != null)
          return false;
      } else if (!version.equals(other.version))
        return false;
      return true;
    }

    /**
     * Compares "major.minor" versions numerically: "1.10" vs "1.9" gives 10 - 9 = 1, so 1.10 sorts
     * after 1.9. A plain string compare would put 1.10 first. Versions with other than two parts,
     * e.g. "1.2.3", or with a non-numeric part, e.g. "1.x", fall back to String.compareTo. A null
     * version sorts first.
     */
    private int dottedDecimalCompare(String v1, String v2) {
      if (v1 == null) {
        return v2 == null ? 0 : -1;
      }
      // Equal strings return 0 here without parsing, so "1.x" against "1.x" never reaches the
      // fallback.
      if (v1.equals(v2)) {
        return 0;
      }
      if (v2 == null) {
        return 1;
      }

      // split on decimal points
      String[] parts1 = v1.split("\\.");
      // split takes a regex, so the dot is escaped; an unescaped "." would match every character
      // and leave no parts.
      String[] parts2 = v2.split("\\.");

      // if we don't have precisely two parts, do a basic string compare
      if (parts1.length != 2 || parts2.length != 2) {
        // For example, "1.2.3" against "1.10" compares as text: '2' - '1' = 1 at the third
        // character.
        return v1.compareTo(v2);
      }

      int major1, major2, minor1, minor2;
      try {
        major1 = Integer.parseInt(parts1[0]);
        minor1 = Integer.parseInt(parts1[1]);
        major2 = Integer.parseInt(parts2[0]);
        minor2 = Integer.parseInt(parts2[1]);

        // Major numbers decide first. For example, "3.1" against "2.9" gives 1 without looking at
        // the minors.
        int majorDiff = major1 - major2;
        if (majorDiff != 0) {
          return majorDiff;
        }
        else {
          // For example, "1.10" against "1.9" returns 10 - 9 = 1.
          return minor1 - minor2;
        }
      } catch (NumberFormatException e) {
        // give up and do old-style compare
      }
      // Reached only after a NumberFormatException. For example, "1.x" against "1.2" gives 'x' -
      // '2' = 120 - 50 = 70.
      return v1.compareTo(v2);
    }

}
