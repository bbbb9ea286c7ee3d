/*
 * Wraps the agent selection summary produced by cloning a stub instance as a dispatch Result.
 * Success is read from that summary, and equals, hashCode and toString depend on it alone.
 */
package com.zaldarex.server.vie.shared.action;

import com.zaldarex.server.vie.shared.datamodel.AgentSelectionSummary;

import net.customware.gwt.dispatch.shared.Result;

public class CloneStubInstanceResult implements Result {
    
    public AgentSelectionSummary agentSelectionSummary;
    
    /**
     * Leaves the summary null, so isSuccess must not be called until a summary is in place.
     */
    public CloneStubInstanceResult() {
    }

    public CloneStubInstanceResult(AgentSelectionSummary agentSelectionSummary) {
        this.agentSelectionSummary = agentSelectionSummary;
    }

    public boolean isSuccess() {
        // Delegates to the summary and throws NullPointerException when agentSelectionSummary is
        // null.
        return agentSelectionSummary.isSuccess();
    }

    
    /* 
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // With a null summary the hash is 31*1+0 = 31; otherwise it is 31 plus the summary's own
        // hash.
        result = prime * result + ((agentSelectionSummary == null) ? 0 : agentSelectionSummary.hashCode());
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
        // Exact class match is required; two results whose summaries are both null are equal.
        if( getClass() != obj.getClass() )
            return false;
        CloneStubInstanceResult other = (CloneStubInstanceResult) obj;
        if( agentSelectionSummary == null ) {
            if( other.agentSelectionSummary != null )
                return false;
        }
        else if( !agentSelectionSummary.equals(other.agentSelectionSummary) )
            return false;
        return true;
    }

    /* 
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "CloneStubInstanceResult [agentSelectionSummary=" + agentSelectionSummary + "]";
    }


}
