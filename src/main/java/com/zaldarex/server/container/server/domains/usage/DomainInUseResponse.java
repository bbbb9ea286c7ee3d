package com.zaldarex.server.container.server.domains.usage;

import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;

import java.util.List;

/**
 * One domain's answer to whether it is in use. CompositeDomainInUseResponse joins several, and
 * AbstractDomainInUseResponse supplies a single message with an always-deletable assessment.
 */
public interface DomainInUseResponse {

	/**
	 * Returns if the domain is in use or not.<br>
	 * If the domain is in use then this shows an important message for the user.
	 * 
	 * @return true if a domain is in use
	 */
	public boolean isInUse();

	/**
	 * The messages that are to be shown for the given domain.
	 * 
	 * @return the message show to users.
	 */
	public List<String> getMessages();

	/**
	 * @param environmentId
	 * @return an indicator specifying whether the provided {@link EnvironmentId
	 *         environment} can be deleted or not.
	 */
	public EnvironmentDeletionAssessment getEnvironmentDeletionAssessment(EnvironmentId environmentId);
}
