/*
 * Holds phonebook entries in a concurrent map keyed by ids from an atomic counter, with at most
 * 100 entries at a time.
 */
package com.zaldarex.server.examples.server.rest.phonebook;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Phonebook {
    private final Map<Integer, PhonebookEntry> entries = new ConcurrentHashMap<>();
    private final AtomicInteger latest = new AtomicInteger(0);
    
    /**
     * Synchronized so that the size check and insert of concurrent adds cannot both pass the
     * limit; ids start at 1 and are never reused after a delete.
     */
    public synchronized PhonebookEntry addEntry(final PhonebookEntry entry) throws InsufficentStorageException {
        if (entries.size() >= 100) {
            throw new InsufficentStorageException();
        }
        
        Integer key = this.latest.incrementAndGet();
        entry.id = key;
        entries.put(key, entry);
        return entry;
    }
    
    public PhonebookEntry removeEntry(final Integer key) {
        return this.entries.remove(key);
    }
    
    public Map<Integer, PhonebookEntry> getEntries() {
        return new HashMap<>(entries);
    }

    public PhonebookEntry getEntry(final Integer id) {
        return this.entries.get(id);
    }

    public PhonebookEntry deleteEntry(final Integer id) {
        return entries.remove(id);
    }
}
