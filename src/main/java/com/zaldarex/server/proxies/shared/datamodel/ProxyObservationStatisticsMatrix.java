/*
 * Accumulates String-to-Integer maps into a list of time periods, one map per PERIOD_LENGTH window
 * measured with the local clock. addNewerStatistics either appends the given map as a new period
 * or adds its values into the latest one. removeOldestEntry trims the list from the front, and
 * getNumberOfActivePeriods counts the periods with a positive requests value. Both fields are
 * public and mutable, and equality looks only at the list.
 */
package com.zaldarex.server.proxies.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class ProxyObservationStatisticsMatrix implements IsSerializable {

    /**
     * The length of one statistics period, in milliseconds.
     */
    public static final long PERIOD_LENGTH = 30000;

    private static final String REQUESTS_PROPERTY = "http://jazz.net/ns/qm/rtcp/intercept#requests";

    /**
     * Ordered oldest first, and the last map is the one that updates within the current period add
     * into.
     */
    public List<Map<String, Integer>> matrix;

    /**
     * Zero means no period has begun, so the next addNewerStatistics starts the first one.
     */
    public long currentBlockStartTime = 0;

    public ProxyObservationStatisticsMatrix() {
        matrix = new LinkedList<Map<String, Integer>>();
    }

    /**
     * Shallow copy: the list is new, but the period maps are shared. Adding into the copy's latest
     * period therefore also changes the source's map. A null argument yields an empty matrix with
     * a start of zero.
     */
    public ProxyObservationStatisticsMatrix(final ProxyObservationStatisticsMatrix toCopy) {
        this();
        if (toCopy != null) {
            this.currentBlockStartTime = toCopy.currentBlockStartTime;
            this.matrix.addAll(toCopy.matrix);
        }
    }

    /**
     * @param statistics
     *            the newer statistics to accumulate into the set
     */
    public void addNewerStatistics(Map<String, Integer> statistics) {
        long time = System.currentTimeMillis();
        if (currentBlockStartTime == 0) {
            currentBlockStartTime = time;
            // The caller's map itself becomes the first period, so later updates within that
            // period change the caller's map.
            matrix.add(statistics);
        } else if (time - currentBlockStartTime >= PERIOD_LENGTH) {
            // Advances by whole periods, so the start lies within one period of the call. With a
            // start of 1,000 and a call at 91,000 the start becomes 91,000.
            currentBlockStartTime += ((time - currentBlockStartTime) / PERIOD_LENGTH) * PERIOD_LENGTH;
            matrix.add(statistics);
        } else {
            // just accumulate into highest map
            Map<String, Integer> current = matrix.get(matrix.size() - 1);
            for (String key : statistics.keySet()) {
                Integer i = current.get(key);
                Integer j = statistics.get(key);
                // Only keys with non-null values in both maps are summed, and a key that is new in
                // this update is dropped. For example, with a latest period of {a=2} and an update
                // of {a=3, b=1}, the period becomes {a=5}. Sums beyond Integer.MAX_VALUE wrap
                // around.
                if (i != null && j != null) {
                    Integer k = new Integer(i.intValue() + j.intValue());
                    current.put(key, k);
                }
            }
        }
    }

    public void removeOldestEntry() {
        // Throws IndexOutOfBoundsException when no periods remain.
        matrix.remove(0);
    }

    /**
     * Counts the periods whose requests value is above zero, and missing or zero values do not
     * count. For [{requests=3}, {requests=0}, {}] the result is 1.
     */
    public int getNumberOfActivePeriods() {
        int num = 0;
        for (Map<String, Integer> m : matrix) {
            Integer i = m.get(REQUESTS_PROPERTY);
            if (i != null) {
                if (i.intValue() > 0) {
                    num++;
                }
            }
        }
        return num;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((matrix == null) ? 0 : matrix.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ProxyObservationStatisticsMatrix other = (ProxyObservationStatisticsMatrix) obj;
        if (matrix == null) {
            if (other.matrix != null) {
                return false;
            }
        } else if (!matrix.equals(other.matrix)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ProxyObservationStatisticsMatrix [matrix=" + matrix + "]";
    }

    /**
     * Shifts the period start by the given amount. Adding -5,000 to a start of 91,000 gives
     * 86,000, so the next update measures its period from the earlier moment.
     */
    public void applyCurrentBlockStartTimeAdjustment(long adjust) {
        currentBlockStartTime += adjust;
    }

}
