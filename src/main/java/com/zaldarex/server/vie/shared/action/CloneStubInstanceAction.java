/*
 * Carries a request to clone one stub instance within an environment, together with agent group
 * criteria and a flag telling whether errors are overridden; its reply type is
 * CloneStubInstanceResult. The four public fields feed value-based equals, hashCode and toString,
 * so two requests holding equal values compare equal and hash alike.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.container.shared.action.BaseAction;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.shared.datamodel.AgentGroupCriteria;
import com.zaldarex.server.vie.shared.datamodel.StubInstanceId;

public class CloneStubInstanceAction extends BaseAction<CloneStubInstanceResult> {
    
    public EnvironmentId environmentId;
    public StubInstanceId stubInstanceId;
    public AgentGroupCriteria agentCriteria;
    public boolean overrideErrors;
    
    /**
     * Package-private, so code outside this package must use the four-argument constructor; this
     * one leaves every reference null and overrideErrors false.
     */
    CloneStubInstanceAction() {
        
    }

    public CloneStubInstanceAction(EnvironmentId environmentId, StubInstanceId stubInstanceId, AgentGroupCriteria criteria, boolean overrideErrors) {
        this.environmentId = environmentId;
        this.stubInstanceId = stubInstanceId;
        this.agentCriteria = criteria;
        this.overrideErrors = overrideErrors;
    }

    /* 
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Folds the same four fields that equals compares with the usual 31 multiplier, so equal
        // actions get equal hashes; a null field adds 0 and the boolean adds 1231 for true or 1237
        // for false, so with every reference null and overrideErrors true the result goes 31, 961,
        // 31022, 961682.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((agentCriteria == null) ? 0 : agentCriteria.hashCode());
        result = prime * result + ((environmentId == null) ? 0 : environmentId.hashCode());
        result = prime * result + (overrideErrors ? 1231 : 1237);
        result = prime * result + ((stubInstanceId == null) ? 0 : stubInstanceId.hashCode());
        return result;
    }

    /* 
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if( this == obj )
            return true;
        if( obj == null )
            return false;
        // Exact class comparison means a subclass instance never equals a plain
        // CloneStubInstanceAction, even with identical fields.
        if( getClass() != obj.getClass() )
            return false;
        CloneStubInstanceAction other = (CloneStubInstanceAction) obj;
        // Each reference field matches when both sides are null or when its own equals says so;
        // the first mismatch returns false.
        if( agentCriteria == null ) {
            if( other.agentCriteria != null )
                return false;
        }
        else if( !agentCriteria.equals(other.agentCriteria) )
            return false;
        if( environmentId == null ) {
            if( other.environmentId != null )
                return false;
        }
        else if( !environmentId.equals(other.environmentId) )
            return false;
        if( overrideErrors != other.overrideErrors )
            return false;
        if( stubInstanceId == null ) {
            if( other.stubInstanceId != null )
                return false;
        }
        else if( !stubInstanceId.equals(other.stubInstanceId) )
            return false;
        return true;
    }

    /* 
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "CloneStubInstanceAction [environmentId=" + environmentId + ", stubInstanceId=" + stubInstanceId + ", agentCriteria=" + agentCriteria
               + ", overrideErrors=" + overrideErrors + "]";
    }


}
