/*
 * A stub node: a base-details leaf with an environment of null. Its Result holds iteration and
 * failure data built by newResult. Notes are delegated to the supplied NotesProperty, and setNotes
 * fires a "notes" event up to the root.
 */
package com.talnoro.ghTester.results.model;

public class ExecutedStubDetails extends ExecutedBaseDetails implements NotesProperty {
    private final NotesProperty notes;

    public ExecutedStubDetails(final AbstractExecutedResourceDetails parent,
            final Object executionId, final String path, final Long startTime,
            final Long endTime, final Integer totalIterations, final String failedIterations,
            final Integer failedIterationCount, final String status, final String resourceID, NotesProperty notes) {
        
        // failedIterations is parsed into an array when it is non-blank. Otherwise
        // failedIterationCount sizes a zero-filled array. The Result then takes the failure count
        // from that array's length.
        super(parent, executionId, newResult(startTime, endTime, totalIterations, failedIterations, failedIterationCount, status), resourceID, path, null);
        this.notes=notes;
    }

    @Override
    public String getIcon() {
        return "com/talnoro/ghTester/images/stub.png";
    }

    @Override
    public String getUriScheme() {
        return "stub-execution-data";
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
        // The previous notes are fetched before the update so that listeners receive both old and
        // new values.
        String old = getNotes();
        this.notes.setNotes(notes);
        firePropertyChange("notes", old, notes);
    }

}
