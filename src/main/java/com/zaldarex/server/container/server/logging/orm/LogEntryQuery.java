/*
 * Holds the criteria for selecting log entries: a time window, lists of allowed levels, source
 * types, hosts, source ids and activities, a paging offset and size, and an ordering flag. Every
 * constructor funnels into the ten-argument one, which replaces null filter lists with a shared
 * empty list and upper-cases the levels. The setters store values unchanged afterwards. Instances
 * are mutable but define value equality and hashing, so changing one after it has been used as a
 * hash key changes its hash.
 */
package com.zaldarex.server.container.server.logging.orm;

import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.StringFunctions;

import java.util.Collections;
import java.util.List;

public class LogEntryQuery {

    /**
     * Shared immutable empty list put in place of null filters, so the getters return a non-null
     * list unless a setter later stores null.
     */
    private static final List<String> EMPTY_STRING_LIST = Collections.emptyList();

    private long startTimestamp;

    /**
     * Boxed so that "no upper bound" can be held as null; getEndTimestamp and hasEndTimestamp turn
     * that into a usable answer.
     */
    private Long endTimestamp;

    private List<String> filterLevels;

    private List<String> filterSourceTypes;

    private List<String> filterSourceHosts;

    private List<String> filterSourceIds;

    private List<String> filterActivities;

    private int startIndex;

    private int length;

    private boolean reverseChronological;

    public LogEntryQuery(long startTimestamp, List<String> filterLevels, List<String> filterSourceTypes,
                List<String> filterSourceHosts, List<String> filterActivities, boolean reverseChronological) {
        // No end time and no source-id filter; the next constructor then sets start index and
        // length to 0.
        this(startTimestamp, null, filterLevels, filterSourceTypes, filterSourceHosts, filterActivities,
                    reverseChronological);
    }

    public LogEntryQuery(long startTimestamp, Long endTimestamp, List<String> filterLevels,
                List<String> filterSourceTypes, List<String> filterSourceHosts, List<String> filterActivities,
                boolean reverseChronological) {
        // No source-id filter, and start index and length both 0.
        this(startTimestamp, endTimestamp, filterLevels, filterSourceTypes, filterSourceHosts, null,
                    filterActivities, 0, 0, reverseChronological);
    }

    /** No end time filter. */
    public LogEntryQuery(long startTimestamp, List<String> filterLevels, List<String> filterSourceTypes,
                List<String> filterSourceHosts, List<String> filterActivities, int start, int length,
                boolean reverseChronological) {
        // Source ids are passed as null, which the target constructor turns into the empty list.
        this(startTimestamp, null, filterLevels, filterSourceTypes, filterSourceHosts, null,
                    filterActivities, start, length, reverseChronological);
    }

    public LogEntryQuery(long startTimestamp, Long endTimestamp, List<String> filterLevels,
                List<String> filterSourceTypes, List<String> filterSourceHosts, List<String> filterSourceIds,
                List<String> filterActivities, int start, int length, boolean reverseChronological) {
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        // Only the levels are mapped element by element through StringFunctions.TO_UPPER_CASE; the
        // other filter lists keep the caller's casing.
        this.filterLevels = filterLevels == null ? EMPTY_STRING_LIST : toUpperCase(filterLevels);
        this.filterSourceTypes = filterSourceTypes == null ? EMPTY_STRING_LIST : filterSourceTypes;
        this.filterSourceHosts = filterSourceHosts == null ? EMPTY_STRING_LIST : filterSourceHosts;
        this.filterSourceIds = filterSourceIds == null ? EMPTY_STRING_LIST : filterSourceIds;
        this.filterActivities = filterActivities == null ? EMPTY_STRING_LIST : filterActivities;
        // Paging values go through the plain setters, which store them unchecked, so a negative
        // value is kept as given.
        setStartIndex(start);
        setLength(length);
        this.reverseChronological = reverseChronological;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public long getEndTimestamp() {
        // A null end means unbounded, so Long.MAX_VALUE is returned and a check such as timestamp
        // <= end still admits everything; use hasEndTimestamp to tell this apart from an explicit
        // Long.MAX_VALUE.
        return endTimestamp == null ? Long.MAX_VALUE : endTimestamp;
    }

    /**
     * Takes a primitive, so once an end is set it cannot be cleared back to null through this
     * setter.
     */
    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public boolean hasEndTimestamp() {
        return endTimestamp != null;
    }

    public List<String> getFilterLevels() {
        return filterLevels;
    }

    /**
     * Stores the list exactly as given, with no null replacement and none of the upper-casing the
     * constructor applies.
     */
    public void setFilterLevels(List<String> filterLevels) {
        this.filterLevels = filterLevels;
    }

    public List<String> getFilterSourceTypes() {
        return filterSourceTypes;
    }

    public void setFilterSourceTypes(List<String> filterSourceTypes) {
        this.filterSourceTypes = filterSourceTypes;
    }

    public List<String> getFilterSourceHosts() {
        return filterSourceHosts;
    }

    public void setFilterSourceHosts(List<String> filterSourceHosts) {
        this.filterSourceHosts = filterSourceHosts;
    }

    public List<String> getFilterSourceIds() {
        return filterSourceIds;
    }

    public void setFilterSourceIds(List<String> filterSourceIds) {
        this.filterSourceIds = filterSourceIds;
    }

    public List<String> getFilterActivities() {
        return filterActivities;
    }

    public void setFilterActivities(List<String> filterActivities) {
        this.filterActivities = filterActivities;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isReverseChronological() {
        return reverseChronological;
    }

    public void setReverseChronological(boolean reverseChronological) {
        this.reverseChronological = reverseChronological;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Null fields add 0 at each 31-multiplier step; keep this field set in step with equals,
        // and note that both leave out filterSourceIds.
        result = prime * result + ((endTimestamp == null) ? 0 : endTimestamp.hashCode());
        result = prime * result + ((filterActivities == null) ? 0 : filterActivities.hashCode());
        result = prime * result + ((filterLevels == null) ? 0 : filterLevels.hashCode());
        result = prime * result + ((filterSourceHosts == null) ? 0 : filterSourceHosts.hashCode());
        result = prime * result + ((filterSourceTypes == null) ? 0 : filterSourceTypes.hashCode());
        result = prime * result + length;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (reverseChronological ? 1231 : 1237);
        result = prime * result + startIndex;
        // Folds the 64-bit value into 32 bits the way Long.hashCode does: for 2^32 + 5, the high
        // word 1 is XORed into the low word 5, which gives 4.
        result = prime * result + (int) (startTimestamp ^ (startTimestamp >>> 32));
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
        // Requires the exact same class, so a subclass instance never equals a LogEntryQuery, even
        // with identical fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        LogEntryQuery other = (LogEntryQuery) obj;
        if (endTimestamp == null) {
            if (other.endTimestamp != null) {
                return false;
            }
        } else if (!endTimestamp.equals(other.endTimestamp)) {
            return false;
        }
        // List equality compares elements in order, so ["A","B"] differs from ["B","A"]; a filter
        // built from null equals one built from any empty list, because the constructor stored an
        // empty list.
        if (filterActivities == null) {
            if (other.filterActivities != null) {
                return false;
            }
        } else if (!filterActivities.equals(other.filterActivities)) {
            return false;
        }
        if (filterLevels == null) {
            if (other.filterLevels != null) {
                return false;
            }
        } else if (!filterLevels.equals(other.filterLevels)) {
            return false;
        }
        if (filterSourceHosts == null) {
            if (other.filterSourceHosts != null) {
                return false;
            }
        } else if (!filterSourceHosts.equals(other.filterSourceHosts)) {
            return false;
        }
        if (filterSourceTypes == null) {
            if (other.filterSourceTypes != null) {
                return false;
            }
        } else if (!filterSourceTypes.equals(other.filterSourceTypes)) {
            return false;
        }
        if (length != other.length) {
            return false;
        }
        if (reverseChronological != other.reverseChronological) {
            return false;
        }
        if (startIndex != other.startIndex) {
            return false;
        }
        if (startTimestamp != other.startTimestamp) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "LogEntryQuery [startTimestamp=" + startTimestamp + ", endTimestamp=" + endTimestamp + ", filterLevels="
                    + filterLevels + ", filterSourceTypes=" + filterSourceTypes + ", filterSourceHosts="
                    + filterSourceHosts + ", filterActivities=" + filterActivities + ", startIndex=" + startIndex
                    + ", length=" + length + ", reverseChronological=" + reverseChronological + "]";
    }

    private static List<String> toUpperCase(List<String> list) {
        // Called only from the constructor, and only with a non-null list; the returned list comes
        // from CollectionUtils.transform.
        return CollectionUtils.transform(list, StringFunctions.TO_UPPER_CASE);
    }
}
