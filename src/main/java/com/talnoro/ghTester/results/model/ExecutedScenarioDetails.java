/*
 * A scenario node in the execution tree. It builds a time-only Result and replaces it on first
 * access with a summary of its children's iteration and failure counts. Notes are delegated to a
 * supplied NotesProperty, and each notes update fires a "notes" event up to the root. Its
 * tree-path key compares resource ids, or position and name when an id is missing, and also
 * requires equal parent keys.
 */
package com.talnoro.ghTester.results.model;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class ExecutedScenarioDetails extends AbstractExecutedResourceDetails implements NotesProperty {

    public class Key implements ExecutedResourceTreePathIdentity {


        /**
         * A parent is required: the key dereferences getParent() when it is created.
         */
        int indexOf = getParent().getChildren().indexOf(getDetails());


        @Override
        public boolean equals(Object obj) {

            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            Key other = (Key) obj;

            // If either side lacks a resource id, equality falls back to sibling position plus
            // name. Example: two unnamed-id scenarios at index 2 named "login" match at this step.
            // When both ids are present, only the ids are compared and position is ignored.
            if (getResourceID() == null || other.getDetails().getResourceID() == null) {

                if (indexOf != other.indexOf)
                    return false;
                else {

                    if (getName() == null) {
                        if (other.getDetails().getName() != null)
                            return false;
                    } else if (!getName().equals(other.getDetails().getName()))
                        return false;
                }
            } else {

                if (!getResourceID().equals(other.getDetails().getResourceID()))
                    return false;
            }
            // The parents' tree-path keys must also be equal. ObjectUtils.equals treats two nulls
            // as equal. This makes the comparison recursive up the parents' own key logic.
            ExecutedResourceTreePathIdentity parentPath = getParent().getTreePathIdentity(); 
            ExecutedResourceTreePathIdentity otherParentPath  =  other.getDetails().getParent().getTreePathIdentity();
            if(!ObjectUtils.equals(parentPath, otherParentPath))
            	return false;
            return true;
        }


        @Override
        public ExecutedScenarioDetails getDetails() {
            return ExecutedScenarioDetails.this;
        }


        @Override
        public int hashCode() {

            final int prime = 31;
            int result = 1;
            // The hash combines this key's class hash with the parent key's hash, which is
            // 31*(31+k)+p. It leaves out the id and name, so all scenario keys under equal parents
            // collide. This still agrees with equals, which requires equal parent keys.
            result = prime * result +Key.class.hashCode();
            result = prime * result + (getParent().getTreePathIdentity().hashCode());
            return result;
        }

    }

    

    @Override
    public ExecutedResourceTreePathIdentity getTreePathIdentity() {
        return new Key();
    }

    private final NotesProperty m_notes;
    private final String m_status; 
    private Result m_summaryResult;
    

    public ExecutedScenarioDetails(final AbstractExecutedResourceDetails parent, final Object executionId, 
                                   final String scenarioId, final String path, final Long startTime, 
                                   final Long endTime, final NotesProperty notes, final String status, 
                                   final String rootSuite) {
        // The status argument is kept only in m_status and is not passed to the Result. The base
        // Result's overall status is "Running" when endTime is null, and null otherwise.
        super(parent, executionId, newResult(startTime, endTime), scenarioId, path, null, rootSuite);
        m_notes = notes;
        m_status = status;
    }
    
    @Override
    public Object getExecutionId() {
        return super.getExecutionId();
    }
        
    @Override
    public String getIcon() {
    // a node labelled "Test Cycle" gets a different image
    	if (this.getDisplayLabel() != null) {
        	if ("Test Cycle".equals(this.getDisplayLabel())) {
        		return "com/talnoro/ghTester/images/TestRun.png";
        	} 
        }
        return "com/talnoro/ghTester/images/movietake.gif";
    }

    @Override
    public String getUriScheme() {
        return "scenario-execution-data";
    }

    @Override
    public String getDisplayLabel() {
        // The full name is returned, unlike the base label, which is cut to two path segments. The
        // Test Cycle check in getIcon compares against this full name.
        return getName();
    }

    @Override
    public String getNotes() {
        return m_notes.getNotes();
    }

    @Override
    public boolean hasNotes() {
        return m_notes.hasNotes();
    }
    
    @Override
    public void setNotes(String notes) {
        // The old value is read from the source before the update, so the event carries both
        // states. The event travels up to the root's listeners.
        String old = getNotes();
        m_notes.setNotes(notes);
        firePropertyChange("notes", old, notes);
    }

    public String getStatus() {
        return m_status;
    }

    /**
     * Sums the iteration and failure counts of the children; the summary is
     * computed once and cached.
     */
    @Override
    public Result getResult() {
        // The cache is filled on the first call, so children added later are not counted. Example:
        // children with 5 iterations and 1 fail, and with 3 iterations and 0 fails, give 8
        // iterations and 1 fail. A child with a null Result or null counts adds nothing.
        if(m_summaryResult == null) {
            Result result = super.getResult();
            int numIterations = 0;
            int numFail = 0;

            List<AbstractExecutedResourceDetails> children = getChildren();
            for (AbstractExecutedResourceDetails details : children) {
                Result childResult = details.getResult();
                if (childResult != null) {
                    if (childResult.getNumOfIterations() != null) {
                        numIterations += childResult.getNumOfIterations();
                    }
                    if (childResult.getNumOfFails() != null) {
                        numFail += childResult.getNumOfFails();
                    }
                }
            }
            // Start, end and overall status come from the scenario's own time-only Result, while
            // the counts come from the children.
            m_summaryResult = new Result(result.getStartTime(), result.getEndTime(), new Integer(numIterations), new Integer(numFail), result.getOverallStatus());
        }
        
        return m_summaryResult;
    }
    
}
