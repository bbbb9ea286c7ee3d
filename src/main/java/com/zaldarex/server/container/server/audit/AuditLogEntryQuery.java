package com.zaldarex.server.container.server.audit;

import java.util.List;

/**
 * A helper filter class for defining the useful filters to apply when querying
 * audit log entries.
 */
public class AuditLogEntryQuery {
  private long startTimestamp;
  /**
   * Boxed so that null can mean "no upper bound", unlike the primitive start timestamp.
   */
  private Long endTimestamp;

  private List<String> filterActions;
  private List<String> filterUsers;

  private int startIndex;
  private int length;

  /**
   * Constructs an {@link AuditLogEntryQuery} from the start timestamp until now
   * with no upper bound.
   * 
   * @param startTimestamp
   *          the timestamp of the earliest record to search for.
   * @param filterActions
   *          an optional list of action names that filtered results should fall
   *          within.
   * @param filterUsers
   *          an optional list of user names that filtered results should fall
   *          within.
   */
  public AuditLogEntryQuery(final long startTimestamp,
      final List<String> filterActions, final List<String> filterUsers) {
    // A null end leaves the query with no upper time bound.
    this(startTimestamp, null, filterActions, filterUsers);
  }

  /**
   * Constructs an {@link AuditLogEntryQuery} from the start timestamp until the
   * end timestamp.
   * 
   * @param startTimestamp
   *          the timestamp of the earliest record to search for.
   * @param endTimestamp
   *          the timestamp of the latest record to search for.
   * @param filterActions
   *          an optional list of action names that filtered results should fall
   *          within.
   * @param filterUsers
   *          an optional list of user names that filtered results should fall
   *          within.
   */
  public AuditLogEntryQuery(final long startTimestamp, final Long endTimestamp,
      final List<String> filterActions, final List<String> filterUsers) {
    // Queries built without pagination get 0 for both start index and length.
    this(startTimestamp, endTimestamp, filterActions, filterUsers, 0, 0);
  }

  /**
   * Constructs an {@link AuditLogEntryQuery} from the start timestamp until now
   * with no upper bound with pagination attributes.
   * 
   * @param startTimestamp
   *          the timestamp of the earliest record to search for.
   * @param filterActions
   *          an optional list of action names that filtered results should fall
   *          within.
   * @param filterUsers
   *          an optional list of user names that filtered results should fall
   *          within.
   * @param start
   *          the index of the first record to retrieve in the filtered result
   *          set (0 is the first position.)
   * @param length
   *          the maximum number of records to return from the filtered result
   *          set (starting from the offset {@link #startIndex}).
   */
  public AuditLogEntryQuery(final long startTimestamp,
      final List<String> filterActions, final List<String> filterUsers,
      final int start, final int length) {
    this(startTimestamp, null, filterActions, filterUsers, start, length);
  }

  /**
   * Constructs an {@link AuditLogEntryQuery} from the start timestamp until the
   * end timestamp with pagination attributes.
   * 
   * @param startTimestamp
   *          the timestamp of the earliest record to search for.
   * @param endTimestamp
   *          the timestamp of the latest record to search for.
   * @param filterActions
   *          an optional list of action names that filtered results should fall
   *          within.
   * @param filterUsers
   *          an optional list of user names that filtered results should fall
   *          within.
   * @param start
   *          the index of the first record to retrieve in the filtered result
   *          set (0 is the first position.)
   * @param length
   *          the maximum number of records to return from the filtered result
   *          set (starting from the offset {@link #startIndex}).
   */
  public AuditLogEntryQuery(final long startTimestamp, final Long endTimestamp,
      final List<String> filterActions, final List<String> filterUsers,
      final int start, final int length) {
    this.startTimestamp = startTimestamp;
    this.endTimestamp = endTimestamp;
    // The lists are kept by reference. Later changes the caller makes to them show in this query,
    // its hash code and its equality.
    this.filterActions = filterActions;
    this.filterUsers = filterUsers;
    setStartIndex(start);
    setLength(length);
  }

  /**
   * @return the timestamp of the earliest record to search for.
   */
  public long getStartTimestamp() {
    return startTimestamp;
  }

  /**
   * @param startTimestamp
   *          the timestamp of the earliest record to search for.
   */
  public void setStartTimestamp(final long startTimestamp) {
    this.startTimestamp = startTimestamp;
  }

  /**
   * @return the timestamp of the latest record to search for or
   *         {@link Long#MAX_VALUE} if no upper bound time was specified.
   */
  public long getEndTimestamp() {
    // Mapping null to Long.MAX_VALUE lets callers use the result as an upper bound without a null
    // check. Use hasEndTimestamp to tell "no bound" apart from an explicit maximum.
    if (endTimestamp == null) {
      return Long.MAX_VALUE;
    }
    return endTimestamp;
  }

  /**
   * @param endTimestamp
   *          the timestamp of the latest record to search for.
   */
  public void setEndTimestamp(final long endTimestamp) {
    // Takes a primitive, so once an end is set it cannot be cleared back to null through this
    // setter.
    this.endTimestamp = endTimestamp;
  }

  /**
   * @return true if there is an upper time bound to filter records by or false
   *         otherwise.
   */
  public boolean hasEndTimestamp() {
    return (endTimestamp != null);
  }

  /**
   * @return the list of action names that filtered result should fall within -
   *         may be null.
   */
  public List<String> getFilterActions() {
    return filterActions;
  }

  /**
   * @param filterActions
   *          the list of action names that filtered result should fall within -
   *          can be null.
   */
  public void setFilterActions(final List<String> filterActions) {
    this.filterActions = filterActions;
  }

  /**
   * @return the list of user names that filtered result should fall within -
   *         may be null.
   */
  public List<String> getFilterUsers() {
    return filterUsers;
  }

  /**
   * @param filterUsers
   *          the list of user names that filtered result should fall within -
   *          can be null.
   */
  public void setFilterUsers(final List<String> filterUsers) {
    this.filterUsers = filterUsers;
  }

  /**
   * @return the index of the first record to retrieve in the filtered result
   *         set (0 is the first position.)
   */
  public int getStartIndex() {
    return startIndex;
  }

  /**
   * @param startIndex
   *          the index of the first record to retrieve in the filtered result
   *          set (0 is the first position.)
   */
  public void setStartIndex(final int startIndex) {
    this.startIndex = startIndex;
  }

  /**
   * @return the maximum number of records to return from the filtered result
   *         set (starting from the offset {@link #startIndex}).
   */
  public int getLength() {
    return length;
  }

  /**
   * @param length
   *          the maximum number of records to return from the filtered result
   *          set (starting from the offset {@link #startIndex}).
   */
  public void setLength(final int length) {
    this.length = length;
  }

  @Override
  public int hashCode() {
    // Hashes the same six fields that equals compares. Keep the two methods in step when adding a
    // field.
    final int prime = 31;
    int result = 1;
    result = prime * result
        + ((endTimestamp == null) ? 0 : endTimestamp.hashCode());
    result = prime * result
        + ((filterActions == null) ? 0 : filterActions.hashCode());
    result = prime * result
        + ((filterUsers == null) ? 0 : filterUsers.hashCode());
    result = prime * result + length;
    result = prime * result + startIndex;
    // Folds the 64-bit timestamp into an int by XOR-ing its high and low halves, as Long.hashCode
    // does. For example, 4294967297 (2^32 + 1) has high half 1 and low half 1, so it adds 0.
    result = prime * result + (int) (startTimestamp ^ (startTimestamp >>> 32));
    return result;
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // getClass rather than instanceof means a subclass instance is never equal to a plain
    // AuditLogEntryQuery.
    if (getClass() != obj.getClass()) {
      return false;
    }
    AuditLogEntryQuery other = (AuditLogEntryQuery) obj;
    // A null end only equals another null end. An explicit end of Long.MAX_VALUE is not equal to
    // no end, although getEndTimestamp returns the same value for both.
    if (endTimestamp == null) {
      if (other.endTimestamp != null) {
        return false;
      }
    } else if (!endTimestamp.equals(other.endTimestamp)) {
      return false;
    }
    if (filterActions == null) {
      if (other.filterActions != null) {
        return false;
      }
    } else if (!filterActions.equals(other.filterActions)) {
      return false;
    }
    if (filterUsers == null) {
      if (other.filterUsers != null) {
        return false;
      }
    } else if (!filterUsers.equals(other.filterUsers)) {
      return false;
    }
    if (length != other.length) {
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
    // Prints the raw end field, so a query with no upper bound shows "null" rather than
    // Long.MAX_VALUE.
    return "AuditLogEntryQuery [startTimestamp=" + startTimestamp
        + ", endTimestamp=" + endTimestamp + ", filterActions=" + filterActions
        + ", filterUsers=" + filterUsers + ", startIndex=" + getStartIndex()
        + ", length=" + getLength() + "]";
  }

}
