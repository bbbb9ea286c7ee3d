package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;
import com.talnoro.ghTester.system.console.ConsoleEventType;
import com.talnoro.lang.Function;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * The basic ConsoleMessage has very simple labelling functionality which is
 * typically tailored by console message deserialisers. This allows actions to
 * produce messages that have labels that are specific to the type of action and
 * type of message and for these to be displayed without the code stipulating
 * the precise format.
 */
public class TestActionConsoleEvent extends ConsoleEvent {

    private transient boolean m_stale = false;
    private final String m_resource;
    private ResultContext m_resultContext = null;

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);

    public static final Function<ConsoleEvent, String> PREFIX_RENDERER = new Function<ConsoleEvent, String>() {

        @Override
        public String apply(final ConsoleEvent from) {
            // This renderer only works with TestActionConsoleEvent; any other event makes the cast
            // throw ClassCastException.
            String result = from.getStack();
            result += ((TestActionConsoleEvent) from).getPrefix();
            // The space is added only if the stack or the prefix gave text. Stack "Suite: ",
            // prefix "Log:Step 1" and message "ok" give "Suite: Log:Step 1 ok"; with neither, the
            // result is just "ok".
            if (!StringUtils.isEmpty(result)) {
                result += " ";
            }
            return result + from.getMessage();
        }
    };

    private final ActionDefinitionDescriptor m_descriptor;

    public TestActionConsoleEvent(final Function<ConsoleEvent, String> renderer, final Date timestamp, final ConsoleEventType level, final String message, final ActionDefinitionDescriptor descriptor,
            final String resourceId) {

        // Java requires the super call first, so the descriptor is checked only after the base
        // fields are set.
        super(renderer, timestamp, level, message);

        if (descriptor == null) {
            throw new NullPointerException("descriptor can not be null");
        }

        // The descriptor values are read once into a copy here, so later changes to the passed
        // descriptor do not reach this event.
        m_descriptor = new DescriptorCopy(descriptor);
        m_resource = resourceId;
    }

    public TestActionConsoleEvent(final Function<ConsoleEvent, String> renderer, final Date timestamp, final ConsoleEventType level, final String message, final ActionDefinitionDescriptor descriptor,
            final String resourceId, final ResultContext resultContext) {
        this(renderer, timestamp, level, message, descriptor, resourceId);
        // The result context may be null; the other constructor leaves it null.
        m_resultContext = resultContext;
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /**
     * @return The business description of the action
     */
    public String getActionDescription() {
        return m_descriptor.getBusinessDescriptionText();
    }

    /**
     * @return The action type
     */
    public String getActionDisplayType() {
        return m_descriptor.getDisplayType();
    }

    public String getActionName() {
        return m_descriptor.getActionName();
    }

    public String getActionResourceID() {
        return m_descriptor.getID();
    }

    public ActionDefinitionDescriptor asActionDescriptorDefinition() {
        return this.m_descriptor;
    }

    public String getResource() {
        return this.m_resource;
    }

    /**
     * @return the metadata snapshot of the action, at the point when it is
     *         running
     */
    public ResultContext getResultContext() {
        return m_resultContext;
    }

    /**
     * In order to correctly display different labels for the same action based
     * on the display and the action this method offers a standard default with
     * prefixes. The console render could override this if it wishes
     */
    protected String getPrefix() {
        // The business description is tried first, then the action name.
        String prefix = getActionDescription();
        if (prefix == null || prefix.equals("")) {
            prefix = getActionName();
        }

        // If there is neither description nor name, the display type alone is used. Otherwise the
        // display type is put in front: type "Log" and name "Step 1" give "Log:Step 1".
        if (prefix == null || prefix.equals("")) {
            prefix = getActionDisplayType();
        } else if (getActionDisplayType() != null) {
            prefix = getActionDisplayType() + ":" + prefix;
        }

        // If all three values are null the result is "", never null.
        if (prefix == null) {
            prefix = "";
        }

        return prefix;
    }

    /**
     * The models for console messages are added and removed so that the user
     * can view results after the fact. Occassionally the messages should be
     * cleared from the model, but not removed from the view (i.e. an action has
     * destroyed the history). To do this, next time messages are fetched the
     * stale ones will be marked up, however they should still be processed and
     * displayed if they have not been removed.
     *
     * Stale means that you should no longer expect to be able to call their
     * getContext() methods and that you should clearly identify them as being
     * from an action which is no longer viewable
     */
    public boolean isStale() {
        return m_stale;
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    /**
     * Set the stale state of the message
     */
    @Deprecated
    public void setStale(final boolean stale) {
        boolean old = m_stale;
        this.m_stale = stale;

        // PropertyChangeSupport fires no event when the old and new values are equal, so setting
        // the same value again notifies nobody.
        support.firePropertyChange("stale", old, stale);
    }

    /**
     * Holds the five descriptor values as they were at construction, separate from the source
     * descriptor.
     */
    private static class DescriptorCopy implements ActionDefinitionDescriptor {

        private final String m_actionName;
        private final String m_businessDescriptionText;
        private final String m_displayType;
        private final String m_id;
        private final String m_logType;

        public DescriptorCopy(final ActionDefinitionDescriptor add) {
            m_actionName = add.getActionName();
            m_businessDescriptionText = add.getBusinessDescriptionText();
            m_displayType = add.getDisplayType();
            m_id = add.getID();
            m_logType = add.getLogType();
        }

        @Override
        public String getActionName() {
            return m_actionName;
        }

        @Override
        public String getBusinessDescriptionText() {
            return m_businessDescriptionText;
        }

        @Override
        public String getDisplayType() {
            return m_displayType;
        }

        @Override
        public String getID() {
            return m_id;
        }

        @Override
        public String getLogType() {
            return m_logType;
        }
    }
}
