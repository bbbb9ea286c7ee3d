package com.talnoro.ghTester.results.model;

/**
 * Extends a time interval with iteration totals, a failure list or count, and an overall status.
 * The status is forced to "Running" whenever the end time is null.
 */
public class Result extends TimeInterval {
    
    private static final int[] s_emptyIntArray = new int[0];
    
    private final Integer m_totalIterationCount;
    private Integer m_failedIterationCount;
    private final int[] m_failedIterations;
    private final String m_status;
    
    public Result(Long startTime, Long endTime,
    		Integer totalIterations, int[] failedIterations, String status) {
    	super(startTime, endTime);
    	m_totalIterationCount = totalIterations;
    	// With no failure list, a known total gives an empty array and an unknown total leaves the
    	// array null.
    	m_failedIterations = (failedIterations == null && totalIterations != null) ? s_emptyIntArray : failedIterations;
    	// The failure count defaults to the array length, or 0 when no array is given.
    	m_failedIterationCount = failedIterations == null ? new Integer(0) : new Integer(failedIterations.length);
    	m_status = (endTime == null) ? "Running" : status;
    }

    public Result(Long startTime, Long endTime,
    		Integer totalIterations, Integer failedIterations, String status) {
    	this(startTime, endTime, totalIterations, (int[])null, status);
    	// The count-based constructor then replaces that default with the given count, which may
    	// be null. Its failure array is empty or null, so getFailedIteration has no indices to
    	// read.
    	m_failedIterationCount = failedIterations;
    }
    
    public Integer getNumOfIterations() {
    	return m_totalIterationCount;
    }
    
    public Integer getNumOfFails() {
    	return m_failedIterationCount;
    }
    
    public Integer getFailedIteration(int index) {
        // The index must fall within the failure array. The method returns null only when there is
        // no array at all.
        return m_failedIterations == null ? null : Integer.valueOf(m_failedIterations[index]);
    }
    
    public Integer getNumOfPasses() {
        // Example: 10 iterations and 3 fails gives 7 passes. If either count is null, the result
        // is null.
        return (getNumOfIterations() != null && getNumOfFails() != null) 
        			? Integer.valueOf(getNumOfIterations().intValue() - getNumOfFails().intValue()) : null;
    }
    
	public String getOverallStatus() {
		return m_status;
	}


	
	@Override
	public String toString() {
        return "Iters : " + X_validateNumber(getNumOfIterations()) + ", Passes : " + X_validateNumber(getNumOfPasses()) + ", Fails : " + X_validateNumber(getNumOfFails()) + 
               ", Overall status : " + X_validateNumber(getOverallStatus()) + ", StartTime : " + X_validateNumber(getStartTime()) + ", EndTime : " + X_validateNumber(getEndTime()) + 
               ", Duration : " + X_validateNumber(getDuration());
	}

    private Object X_validateNumber(Object s) {
        // Null becomes "N/A", and any other value is printed through its own toString.
        return (s==null)?"N/A":s;
    }
}
