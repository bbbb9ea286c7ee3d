package com.talnoro.ghTester.results.model;

/**
 * Wraps a single resource execution id as a value object. Equality, hashing and the text form all
 * depend only on that id.
 */
public class ResultContext {

    private final String resourceExecutionId;

    public ResultContext(String resourceExecutionId) {
        super();
        this.resourceExecutionId = resourceExecutionId;
    }

    /**
     * @return the resourceExecutionId
     */
    public String getResourceExecutionId() {
        return resourceExecutionId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null id hashes to 31, and any other id hashes to 31 plus its own hash. Equal contexts
        // therefore always hash alike.
        result = prime * result + ((resourceExecutionId == null) ? 0 : resourceExecutionId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // The exact class must match, so an instance of a subclass never equals a plain
        // ResultContext.
        if (getClass() != obj.getClass()) return false;
        ResultContext other = (ResultContext) obj;
        // Two null ids count as equal. Otherwise the ids are compared with String.equals.
        if (resourceExecutionId == null) {
            if (other.resourceExecutionId != null) return false;
        } else if (!resourceExecutionId.equals(other.resourceExecutionId)) return false;
        return true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "ResultContext [resourceExecutionId=" + resourceExecutionId + "]";
    }
}
