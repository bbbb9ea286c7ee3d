package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.system.console.ConsoleCategory;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Function;

import java.util.Date;

import nu.xom.Element;

import org.apache.commons.lang.StringUtils;

/**
 * A class representing a testers console entry
 */

public class ConsoleEvent {

    private final String m_message;
    private final ConsoleCategory m_category;
    private final ConsoleEventType m_eventType;
    private final Date m_timestamp;
    private String m_stack = null;
    private String m_sessionKey = null;
    private final Function<ConsoleEvent, String> m_renderer;

    /**
     * This renderer will prefix a rendered log message with the stack
     */
    public static final Function<ConsoleEvent, String> DEFAULT_RENDERER = new Function<ConsoleEvent, String>() {

        @Override
        public String apply(final ConsoleEvent from) {
            // The stack arrives already followed by ": ", so stack "Suite/Step" and message "done"
            // render as "Suite/Step: done"; with no stack only the message is shown.
            return from.getStack() + from.getMessage();
        }
    };

    /**
     * The identity renderer does not do anything to the log message and just
     * returns the raw message
     */
    public static final Function<ConsoleEvent, String> IDENTITY_RENDERER = new Function<ConsoleEvent, String>() {

        @Override
        public String apply(final ConsoleEvent from) {
            return from.getMessage();
        }
    };

    /**
     * Renders the message either as per {@link ConsoleEvent#IDENTITY_RENDERER},
     * or, if the argument is a TestActionConsoleEvent, prefixed with the action
     * display type
     */
    public static final Function<ConsoleEvent, String> IDENTITY_TYPE_RENDERER = new Function<ConsoleEvent, String>() {

        @Override
        public String apply(final ConsoleEvent from) {
            if (from instanceof TestActionConsoleEvent) {
                return String.format("%s: %s",
                        ((TestActionConsoleEvent) from).getActionDisplayType(),
                        from.getMessage());
            } else {
                return from.getMessage();
            }
        }
    };

    /**
     * Creates a simple console event without stack trace, resource or context
     * identifiers.
     *
     * @param timestamp
     *            The time of the entry
     * @param eventType
     *            What level of message is the console message
     * @param message
     *            The message to display
     */
    public ConsoleEvent(final Function<ConsoleEvent, String> renderer, final Date timestamp, final ConsoleEventType eventType, final String message) {
        // The category comes from the event type's default, so TIMEOUT gives
        // ConsoleCategory.ERROR.
        this(renderer, timestamp, eventType, eventType.getDefaultCategory(), message);
    }

    /**
     * Creates a simple console event without stack trace or resource/context
     * identifiers.
     *
     * @param timestamp
     *            The time of the entry
     * @param eventType
     *            What level of message is the console message
     * @param message
     *            The message to display
     */
    public ConsoleEvent(final Function<ConsoleEvent, String> renderer, final Date timestamp, final ConsoleEventType eventType, final ConsoleCategory category, final String message) {
        // No argument is checked here; the renderer is kept and only applied when
        // getRenderedMessage is called.
        m_eventType = eventType;
        m_renderer = renderer;
        m_category = category;
        m_message = message;
        m_timestamp = timestamp;
    }

    public Element getContextElement() {
        return null;
    }

    /**
     * {@link #getMessage()} will return the raw message, whereas
     * {@link #getRenderedMessage()} will add additional information to it.
     */
    public final String getRenderedMessage() {
        // The text is rendered again on each call, so frames pushed after construction show up in
        // the result.
        return m_renderer.apply(this);
    }

    /**
     * Returns the console stack
     * @return the stack, or an empty string if the stack is not set
     */
    protected String getStack() {
        // The ": " separator is added here so renderers can put the stack straight in front of
        // other text.
        return m_stack == null ? "" : m_stack + ": ";
    }

    /**
     * @return <code>true</code> if a stack was not provided
     */
    protected boolean isStackNull() {
        // getStack gives "" when no stack is set, so this is the way to tell that case apart.
        return m_stack == null;
    }

    /**
     * @return the message as set in the constructor
     */
    public final String getMessage() {
        return m_message;
    }

    /**
     * @return the timestamp of this message
     */
    public final Date getTimestamp() {
        return m_timestamp;
    }

    public final ConsoleCategory getCategory() {
        return m_category;
    }

    @Override
    public String toString() {
        return "ConsoleEvent [timestamp=" + m_timestamp + ", level=" + m_category + ", stack=" + m_stack + ", message=" + m_message + ", sessionKey=" + m_sessionKey + "]";
    }

    /**
     * Pushes a new label to the stack of prefixes for the console. This allows
     * labels to be set that represent the currently running action without
     * having to add a custom render for each level and type of action.
     *
     * @param frame
     *            The label for the frame, should be null safe, so null or empty
     *            strings are not added
     */
    public void pushStack(final String frame) {
        // Null or empty frames are dropped, so the stack stays null until a real frame is pushed.
        if (StringUtils.isNotEmpty(frame)) {
            if (m_stack == null) {
                m_stack = frame;
            } else {
                // The newest frame goes first: pushing "A" and then "B" gives "B/A".
                m_stack = frame + "/" + m_stack;
            }
        }
    }

    /**
     * @return the eventType
     */
    public ConsoleEventType getEventType() {
        return m_eventType;
    }

    public String getSessionKey() {
        return m_sessionKey;
    }

    public void setSessionKey(final String sessionKey) {
        this.m_sessionKey = sessionKey;
    }

}
