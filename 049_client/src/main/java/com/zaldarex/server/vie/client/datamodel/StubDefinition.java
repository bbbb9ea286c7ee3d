/*
 * Immutable client-side description of a stub: its identity, project id, tags, behaviours, default
 * response time, descriptive text, audit strings and a list of stubbed strings, all fixed at
 * construction. Sorting uses uuid, then name, then version, and dottedDecimalCompare compares
 * versions of the form major.minor numerically. equals and hashCode use the same three fields, but
 * they compare version as plain text. toString joins name and version with a space, e.g. "Orders
 * 1.2".
 */
package com.zaldarex.server.vie.client.datamodel;

import java.util.List;

public class StubDefinition implements Comparable<StubDefinition> {
    private final String uuid;
    private final String name;
    private final String version;
    private final String uniqueProjectId;
    private final List<InputTagDefinition> tags;
    private final List<Behaviour> behaviours;
    private final ResponseTime defaultResponseTime;
    private final String description;
    private final String externalId;
    private final String created;
    private final String createdBy;
    private final String updated;
    private final String updatedBy;
    private final String published;
    private final String publishedBy;
    private final List<String> stubbed;

    public StubDefinition(String uuid, String name, String version,
                          String uniqueProjectId, List<InputTagDefinition> tags,
                          List<Behaviour> behaviours, ResponseTime defaultResponseTime,
                          String description, String externalId, String created,
                          String createdBy, String updated, String updatedBy, String published,
                          String publishedBy, List<String> stubbed) {
        this.uuid = uuid;
        this.name = name;
        this.version = version;
        this.uniqueProjectId = uniqueProjectId;
        this.tags = tags;
        this.behaviours = behaviours;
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
        return name + " " + version;
    }

    public String getUniqueProjectId() {
        return uniqueProjectId;
    }

    @Override
    public int compareTo(StubDefinition stub) {
        int compare = 0;
        compare = uuid.compareTo(stub.uuid);
        if (compare == 0) { // same UUID
            compare = name.compareTo(stub.name);
            if (compare == 0) {
                // Versions are compared numerically where possible. So compareTo can return 0 for
                // "1.01" and "1.1", even though equals, which compares the version text, treats
                // them as different.
                compare = dottedDecimalCompare(version, stub.version);
            }
        }
        return compare;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        StubDefinition other = (StubDefinition) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (uuid == null) {
            if (other.uuid != null) {
                return false;
            }
        } else if (!uuid.equals(other.uuid)) {
            return false;
        }
        if (version == null) {
            if (other.version != null) {
                return false;
            }
        } else if (!version.equals(other.version)) {
            return false;
        }
        return true;
    }

    /**
     * Compares two version strings numerically when both have exactly two dot-separated parts that
     * parse as integers, and as plain strings otherwise. Example: "1.10" against "1.9" splits into
     * 1,10 and 1,9; the majors tie and 10 - 9 gives 1, so 1.10 sorts after 1.9, whereas a string
     * compare would put it first.
     */
    private int dottedDecimalCompare(String a, String b) {
        int result = 0;
        // Equal strings return 0 at once, with no splitting or parsing.
        if (a.equals(b)) {
            return 0;
        }
        // split takes a regular expression, so the dot must be escaped. A string with no dot
        // yields a single part and falls to the lexical branch.
        String[] partsA = a.split("\\.");
    	String[] partsB = b.split("\\.");
    	if (partsA.length == 2 && partsB.length == 2) {
    		try {
                // A non-numeric part such as the "x" in "1.x" throws NumberFormatException, which
                // is caught and answered with a string compare of the whole versions.
                int majorA = Integer.parseInt(partsA[0]);
                int minorA = Integer.parseInt(partsA[1]);
                int majorB = Integer.parseInt(partsB[0]);
                int minorB = Integer.parseInt(partsB[1]);
                result = majorA - majorB;
                if (result == 0) result = minorA - minorB;
			} catch (NumberFormatException e) {
				// unexpected format, compare as string
				result = a.compareTo(b);
			}
    	} else {
    		// Versions with a part count other than two on either side, such as "1.2.3" against
    		// "1.2", are compared as plain strings.
    		result = a.compareTo(b);
    	}
        return result;
    }
}
