/*
 * A test node: a base-details node with a Result built by newResult and an environment name. Notes
 * are delegated to the supplied NotesProperty, and setNotes fires a "notes" event up the tree to
 * the root. getExecutionId is widened to public.
 */
package com.talnoro.ghTester.results.model;

public class ExecutedTestDetails extends ExecutedBaseDetails implements NotesProperty {

    private final NotesProperty notes;

    public ExecutedTestDetails(final AbstractExecutedResourceDetails parent,
            final Object executionId, final String path, final Long startTime,
            final Long endTime, final Integer totalIterations, final String failedIterations,
            final Integer failedIterationCount, final String status, final String resourceID, NotesProperty notes,
            final String environment) {
        // The environment is stored on the node and returned by getEnvironmentDisplayName.
        super(parent, executionId, newResult(startTime, endTime, totalIterations, failedIterations, failedIterationCount, status), resourceID, path, environment);
        this.notes=notes;
    }

    @Override
    public Object getExecutionId() {
        return super.getExecutionId();
    }

    @Override
    public String getIcon() {
        return "com/talnoro/ghTester/images/testsmall.gif";
    }

    @Override
    public String getUriScheme() {
        return "test-execution-data";
    }

    @Override
    public String getNotes() {
        return notes.getNotes();
    }

    @Override
    public boolean hasNotes() {
        return notes.hasNotes();
    }
    
    @Override
    public void setNotes(String notes) {
        // The old value is captured before the source is updated so that the fired event carries
        // both values.
        String old = getNotes();
        this.notes.setNotes(notes);
        firePropertyChange("notes", old, notes);
    }

}
