package com.talnoro.ghTester.system.console;

/**
 * The integers are what toInt writes into the compact model and what fromInt reads back. Each must
 * stay unique and unchanged, or stored events will map to the wrong type.
 */
public enum ConsoleEventType {
	@Deprecated
	ERROR(0, ConsoleCategory.ERROR),
	@Deprecated
	INFORMATION(1, ConsoleCategory.INFORMATION),
	@Deprecated
	SUCCESS(2, ConsoleCategory.SUCCESS),
	DEBUG(3, ConsoleCategory.INFORMATION),
	ASSERT_FAILED(4, ConsoleCategory.ERROR),
	TIMEOUT(5, ConsoleCategory.ERROR),
	WARNING(6, ConsoleCategory.WARNING),
	INFRASTRUCTURE(7, ConsoleCategory.ERROR),
	SKIPPED(8, ConsoleCategory.INFORMATION),
	FAILED(9, ConsoleCategory.ERROR),
	CANCELLED(10, ConsoleCategory.INFORMATION),

    /**
     * <p> Value that marks up the content as coming from stderr; it is expected that a
     * {@link ConsoleCategory} will be provided when an event of this type is created. </p>
     */
    STDERR(11, ConsoleCategory.ERROR),

    /**
     * <p> An INFO-level message from SessionTestEngine.
     */
    SESSION_INFO(12, ConsoleCategory.INFORMATION),

    /**
     * <p> A WARNING-level message from SessionTestEngine.
     */
    SESSION_WARNING(13, ConsoleCategory.WARNING),

    /**
     * <p> A message providing information about a <tt>Message</tt> in a <tt>DataModel</tt>.
     */
    DATAMODEL(14, ConsoleCategory.INFORMATION),

    /**
     * <p> A DEBUG-level message from SessionTestEngine.
     */
    SESSION_DEBUG(15, ConsoleCategory.INFORMATION);

	private ConsoleCategory m_category;
	private int m_serialised;

	/**
	 * This category is only the default. The STDERR comment expects a category to be given
	 * explicitly when such an event is created.
	 */
	ConsoleEventType(final int serialised, final ConsoleCategory category) {
		m_serialised = serialised;
		m_category = category;
	}

	public ConsoleCategory getDefaultCategory() {
		return m_category;
	}


	/**
	 * Converts the level into a simple integer for serialising into the compact
	 * model
	 */
	public int toInt() {
		return m_serialised;
	}

	/**
	 * Reverses the {@link #toInt()} process to transform a serialised level
	 * back into a type
	 */
	public static ConsoleEventType fromInt(final int asInt) {
		// This is a linear scan over all values. An unknown integer throws
		// IllegalArgumentException instead of returning null.
		for (ConsoleEventType l : values()) {
			if (l.toInt() == asInt) {
				return l;
			}
		}

		throw new IllegalArgumentException("no ConsoleEventType can be found that serializes to " + asInt);
	}

	public static String toLabel(final ConsoleEventType eventType) {
		if (eventType != null) {
			switch(eventType) {
			case FAILED:
				return "Failed";
			case ERROR:
				return "Error";
			case SUCCESS:
				return "Passed";
			case DEBUG:
				return "Debug";
			case ASSERT_FAILED:
				return "Assertion Failed";
			case TIMEOUT:
				return "Timeout";
			case WARNING:
				return "Warning";
			case INFRASTRUCTURE:
				return "Infrastructure";
			case SKIPPED:
				return "Skipped";
			case CANCELLED:
				return "Cancelled";
			// All three session types share the label "Session".
			case SESSION_INFO:
			case SESSION_WARNING:
			case SESSION_DEBUG:
				return "Session";
			case DATAMODEL:
			    return "Data Model";
			// INFORMATION, STDERR and a null argument all return null, so callers must handle a
			// missing label.
			case INFORMATION:
			case STDERR:
			// no label for these types
			default:
				break;
			}
		}

		return null;
	}
}
