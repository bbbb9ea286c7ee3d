/*
 * Stand-in for org.eclipse.lyo.oslc4j.automation.AutomationPlan, the OSLC Automation plan
 * resource of Eclipse Lyo OSLC4J 2.x, which no Maven registry serves under this package. It
 * holds only the members the OSLC automation plan service calls.
 */
package org.eclipse.lyo.oslc4j.automation;

import java.net.URI;
import java.util.Date;

public class AutomationPlan {
    private URI about;
    private String identifier;
    private String title;
    private String description;
    private Date created;
    private Date modified;

    public AutomationPlan() {
    }

    public void setAbout(final URI about) { this.about = about; }
    public void setIdentifier(final String identifier) { this.identifier = identifier; }
    public void setTitle(final String title) { this.title = title; }
    public void setDescription(final String description) { this.description = description; }
    public void setCreated(final Date created) { this.created = created; }
    public void setModified(final Date modified) { this.modified = modified; }
}
