/*
 * A suite node that has no execution data of its own. It passes execution id, Result, URI scheme
 * and scenario lookup to its first child, and it holds a mutable label and lock information. Only
 * label changes fire an event ("label"). Changing the lock owner or date is silent.
 */
package com.talnoro.ghTester.results.model;

import java.beans.PropertyChangeListener;
import java.util.Date;

public class ExecutedSuiteDetails extends ExecutedBaseDetails{

    public static final String PROPERTY_LABEL = "label";
    
    private String label;
    private String lockedBy;
    private Date lockedDate;
    
    public ExecutedSuiteDetails(AbstractExecutedResourceDetails parent, String path, String resourceId, String label, String lockedBy, Date lockedDate) {
        // Both the execution id and the Result are null here. The overrides below replace them
        // with the first child's values.
        super(parent, null, null, resourceId, path, null);
        this.lockedBy = lockedBy;
        this.lockedDate = lockedDate;
        this.label = label;
    }
    
    @Override
    protected Object getExecutionId() {
        // At least one child is needed: this and the delegating getters below index 0 of the child
        // list. With no child they throw IndexOutOfBoundsException.
        return getChildren().get(0).getExecutionId();
    }
    
    @Override
    public String getIcon() {
        return "com/talnoro/ghTester/images/settings.png";
    }

    @Override
    public Result getResult() {
        return getChildren().get(0).getResult();
    }

    @Override
    protected String getUriScheme() {
        return getChildren().get(0).getUriScheme();
    }
    
    @Override
    public ExecutedScenarioDetails getExecutedScenarioDetails() {
        // This cast expects the first child to be an ExecutedScenarioDetails. Any other kind of
        // node throws ClassCastException.
        return (ExecutedScenarioDetails)getChildren().get(0);
    }
    
    public String getLabel() {
        return this.label;
    }
    
    public void setLabel(String label) {
        String old = getLabel();
        this.label = label;
        firePropertyChange(PROPERTY_LABEL, old, label);
    }
    
    public String getLockedBy() {
        return this.lockedBy;
    }
    
    public void setLockedBy(String lockedBy) {
        this.lockedBy = lockedBy;
    }
    
    public Date getLockedDate() {
        return this.lockedDate;
    }
    
    public void setLockedDate(Date lockedDate) {
        this.lockedDate = lockedDate;
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // Made public here, but the chain still throws unless this suite was created without a
        // parent.
        super.addPropertyChangeListener(l);
    }
    
    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        super.removePropertyChangeListener(l);
    }
    
}
