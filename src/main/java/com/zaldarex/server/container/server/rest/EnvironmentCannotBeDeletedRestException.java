/*
 * A checked exception that carries an environment deletion assessment; Spring's ResponseStatus
 * maps it to HTTP 424 Failed Dependency when it escapes a handler. Its message is built from the
 * assessment before the object exists. When the assessment says the environment is deletable by
 * overriding problems, the message lists the overridable problems with their identifiers;
 * otherwise it lists the non-overridable problems by message only. Every line of text comes from
 * NLSResources keys, and lines are separated with CRLF.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionProblem;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.NonOverridableEnvironmentDeletionProblem;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.OverridableEnvironmentDeletionProblem;

import java.util.Set;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.FAILED_DEPENDENCY)
public class EnvironmentCannotBeDeletedRestException extends Exception {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Public so that handlers can read the full assessment, not just the flattened message.
	 */
	public final EnvironmentDeletionAssessment assessment;
    
    public EnvironmentCannotBeDeletedRestException(final EnvironmentDeletionAssessment environmentDeletionAssessment) {
        // The message is built by a static helper from the argument alone, because the super call
        // must come before the field is assigned.
        super(buildEnvironmentDeletionProblemsMessage(environmentDeletionAssessment));
        this.assessment = environmentDeletionAssessment;
    }
    
    /**
     * Extracts the relevant problems message from the {@link EnvironmentDeletionAssessment} for display in REST API.
     * 
     * @param environmentDeletionAssessment the assessment whose problems are described
     * @return the message listing the problems
     */
    public static String buildEnvironmentDeletionProblemsMessage(final EnvironmentDeletionAssessment environmentDeletionAssessment) {
        // The constant is compared first, so a null from isDeletable() falls through to the
        // non-overridable branch, as does any value other than BY_OVERRIDING_PROBLEMS.
        if(EnvironmentDeletionAssessment.IsDeletable.BY_OVERRIDING_PROBLEMS.equals(environmentDeletionAssessment.isDeletable())) {
            return buildOverridableProblemsMessage(environmentDeletionAssessment.getOverridableProblems());
        }
        return buildNonOverridableProblemsMessage(environmentDeletionAssessment.getNonOverridableProblems());
    }

    private static String buildOverridableProblemsMessage(final Set<OverridableEnvironmentDeletionProblem> problems) {
        final StringBuilder builder = new StringBuilder();
        builder.append(NLSResources.getInstance().get("environmentRestServiceController_environmentDeletionFailedOverridable"));
        // The heading ends with CRLF and each problem is prefixed with CRLF, which leaves a blank
        // line after the heading: heading, CRLF, CRLF, problem 1, CRLF, problem 2.
        builder.append("\r\n");

        // Problems appear in the iteration order of the set supplied by the assessment.
        for(final OverridableEnvironmentDeletionProblem problem : problems) {
            builder.append("\r\n");

            // Problem identifier and description
            final String problemString = NLSResources.getInstance().get(
                            "environmentRestServiceController_problemPattern",
                            problem.getProblemIdentifierString(),
                            problem.getMessage());

            // Indented problem string
            final String indentedProblemString = NLSResources.getInstance().get("environmentRestServiceController_problemIndent", problemString);
            // Each problem is first formatted from its identifier and message with the pattern
            // key, then wrapped by the indent key.
            builder.append(indentedProblemString);
        }

        return builder.toString();
    }
    
    private static String buildNonOverridableProblemsMessage(final Set<NonOverridableEnvironmentDeletionProblem> problems) {
        final StringBuilder builder = new StringBuilder();
        builder.append(NLSResources.getInstance().get("environmentRestServiceController_environmentDeletionFailed"));
        builder.append("\r\n");
        
        // Typed as the common supertype because only getMessage is used; unlike the overridable
        // list, no identifier appears.
        for(final EnvironmentDeletionProblem problem : problems) {
            builder.append("\r\n");
            // Problem description
            final String problemString = problem.getMessage();
            // Indented problem string
            final String indentedProblemString = NLSResources.getInstance().get("environmentRestServiceController_problemIndent", problemString);
            builder.append(indentedProblemString);
        }
        
        return builder.toString();
    }
}
