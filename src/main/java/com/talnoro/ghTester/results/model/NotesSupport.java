package com.talnoro.ghTester.results.model;

/**
 * Links one execution id to a NotesSource. Note text is fetched from the source on every getNotes
 * call. The has-notes flag is cached, starting from the constructor value and replaced by whatever
 * the source returns from each setNotes call.
 */
public class NotesSupport implements NotesProperty {

    private final NotesSource source;
    private final Object executionId;
    private boolean notes;

    public NotesSupport(NotesSource source, Object executionId, boolean notes) {
        super();
        this.source = source;
        this.executionId = executionId;
        this.notes = notes;
    }

    /**
     * @see com.talnoro.ghTester.results.model.NotesProperty#hasNotes()
     */
    @Override
    public boolean hasNotes() {
        return notes;
    }

    /**
     * @see com.talnoro.ghTester.results.model.NotesProperty#getNotes()
     */
    @Override
    public String getNotes() {
        return source.getNotes(executionId);
    }

    /**
     * @see com.talnoro.ghTester.results.model.NotesProperty#setNotes(java.lang.String)
     */
    @Override
    public void setNotes(String notes) {
        // The cached flag becomes the source's answer, not a test of whether the new text is
        // empty.
        this.notes = source.setNotes(executionId, notes);
    }
}
