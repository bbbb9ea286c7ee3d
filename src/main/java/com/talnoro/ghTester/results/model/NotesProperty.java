package com.talnoro.ghTester.results.model;

public interface NotesProperty {

    String getNotes();

    boolean hasNotes();

    void setNotes(String notes);
}
