package com.zaldarex.server.vie.client.datamodel;

/**
 * Garbage collection policies offered for a dedicated engine JVM ({@code -Xgcpolicy:<name>}).
 */
public enum JvmGarbageCollectionPolicies {
    GENCON("gencon"), OPTTHRUPUT("optthruput"), OPTAVGPAUSE("optavgpause"), BALANCED("balanced");

    private final String policyName;

    private JvmGarbageCollectionPolicies(String policyName) {
        this.policyName = policyName;
    }

    public String getPolicyName() {
        return policyName;
    }
}
