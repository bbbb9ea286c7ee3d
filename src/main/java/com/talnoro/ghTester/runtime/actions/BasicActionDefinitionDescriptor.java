package com.talnoro.ghTester.runtime.actions;

/**
 * A basic implementation of the {@link ActionDefinitionDescriptor} interface.
 */
public class BasicActionDefinitionDescriptor implements ActionDefinitionDescriptor {
    private final String m_technicalDescription;
    private final String m_businessDescription;
    private final String m_displayType;
    private final String m_id;

    /**
     * Construct a basic descriptor with all the details required.
     *
     * @param id
     *            The id of the action used by the runtime for ordering and
     *            parallels blocks
     * @param technicalDescription
     *            The technical description of the action to be used by log
     *            messages
     * @param businessDescription
     *            The business description or a custom label for the action
     * @param displayType
     *            The action display type
     */
    public BasicActionDefinitionDescriptor(final String id, final String technicalDescription, final String businessDescription, final String displayType) {
        m_id = id;
        m_technicalDescription = technicalDescription;
        m_businessDescription = businessDescription;
        m_displayType = displayType;
    }

    /**
     * Construct a basic descriptor capturing the action name alone, this is
     * useful when all meta data is not available but a high level status
     * message is required
     *
     * @param title
     *            The name of the action
     */
    public BasicActionDefinitionDescriptor(final String title) {
        // Only the title is kept, as the technical description, and getActionName returns it. The
        // ID, business description and display type are null, so getPrefix in
        // TestActionConsoleEvent shows just the title.
        this(null, title, null, null);
    }

    @Override
    public String getActionName() {
        // The action name is the technical description passed to the constructor.
        return m_technicalDescription;
    }

    @Override
    public String getBusinessDescriptionText() {
        return m_businessDescription;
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
        // This descriptor never has a log type.
        return null;
    }
}
