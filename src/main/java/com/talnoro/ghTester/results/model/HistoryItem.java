package com.talnoro.ghTester.results.model;

import java.util.Date;

/**
 * A history entry pairing an identifier with a start time. What the
 * identifier refers to is left to the code using the history.
 */
public class HistoryItem<T> {

    private final T m_id;
    private final Date m_startTime;

    /**
     * @param id
     *            identifier of the entry
     * @param startTime
     *            start time of the entry
     */
    public HistoryItem(T id, Date startTime) {
        // The id and the Date are stored as given and returned without copying, so changes to the
        // Date are seen by every holder.
        m_id      = id;
        m_startTime = startTime;
    }

    public T getId() {
        return m_id;
    }

    /**
     * @return the start time of the entry
     */
    public Date getStartTime() {
        return m_startTime;
    }
}
