package com.talnoro.ghTester.results.model;

/**
 * Holds an optional start and end time and derives their difference. The getters are final, so
 * subclasses cannot change them.
 */
public class TimeInterval {
    
    private final Long m_startTime;
    private final Long m_endTime;
    
    protected TimeInterval(Long startTime, Long endTime) {
    	m_startTime = startTime;
    	m_endTime = endTime;
    }

    public final Long getStartTime() {
		return m_startTime;
	}

    public final Long getEndTime() {
		return m_endTime;
	}

    public final Long getDuration() {
		// Example: start 1000 and end 4500 give a duration of 3500, in the same units as the
		// inputs. If either end is missing, the duration is null.
		return (m_endTime == null || m_startTime == null) ? null : Long.valueOf(m_endTime.longValue() - m_startTime.longValue());
	}

}
