package com.talnoro.ghTester.results.model;

/**
 * Reads and writes the note attached to an execution.
 */
public interface NotesSource {

    String getNotes(Object executionId);

    /**
     * @return whether the execution has a note afterwards
     */
    boolean setNotes(Object executionId, String notes);
}
