/*
 * Carries the entries matched by a query; getEntries returns the live list, which queryPhonebook
 * fills directly.
 */
package com.zaldarex.server.examples.server.rest.phonebook;

import java.util.ArrayList;

public class PhonebookEntries {
    public ArrayList<PhonebookEntry> entries = new ArrayList<>();

    public ArrayList<PhonebookEntry> getEntries() {
        return this.entries;
    }

    public void setEntries(final ArrayList<PhonebookEntry> entries) {
        this.entries = entries;
    }
}
