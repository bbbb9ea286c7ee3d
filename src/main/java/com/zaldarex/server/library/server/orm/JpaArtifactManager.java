package com.zaldarex.server.library.server.orm;

import com.zaldarex.server.container.shared.datamodel.DomainId;

import java.util.List;

/**
 * Data persistence: Artifact Manager interface.
 */
public interface JpaArtifactManager
{
    /**
     * Save an jpaArtifact to the database.
     * 
     * @param jpaArtifacts
     *            local data model representation of the artifacts
     */
    void save(final List<JpaArtifact> jpaArtifacts);

    /**
     * Search for any/all labels for the specified domain, artifact type and labels.
     * 
     * @param domain
     *            the domain to search in
     * @param type
     *            the type of artifact
     * @param matchReq
     *            either "any" (return artifact matching any criteria) or "all" (return artifact matching all criteria)
     * @param labels
     *            the string of space or comma-separated search terms
     * @return the list of JPA artifact objects
     */
    List<JpaArtifact> findByLabels(final DomainId domain, final String type, final String matchReq, final String labels);

    /**
     * Search for any/all term in the specified fields and the specified domain/type and time frame
     *
     * @param domain
     *            the domain to search in
     * @param type
     *            the type of artifact
     * @param matchReq
     *            either "any" (return artifact matching any criteria) or "all" (return artifact matching all criteria)
     * @param searchFields
     *            the string of space or comma-separated fields to search
     * @param searchTerm
     *            the string of space or comma-separated search terms
     * @return the list of JPA artifact objects
     */
    List<JpaArtifact> findByFields(final DomainId domain, final String type, final String matchReq, final String searchFields,
            final String searchTerm, long fromTime, long toTime);

    /**
     * Get the artifact with the specified id.
     * 
     * @param jpaArtifacts
     *            the id of the desired artifact
     * @return the JPA artifact that matches the id
     */
    JpaArtifact getJpaArtifact(final DomainId domain, final Long jpaArtifacts);

    /**
     * Get all artifacts for a domain.
     * 
     * @return list of JPA artifact objects
     */
    List<JpaArtifact> getArtifactsByDomain(final DomainId domain);

    /**
     * Get all artifacts, regardless of domain.
     * 
     * @return list of JPA artifact objects
     */
    List<JpaArtifact> getAllArtifacts();

    /**
     * Updates an artifact entry specified by the provided params.
     * Note: Type and creation time cannot be changed, so those fields are not updated.
     * 
     * @param jpaArtifact
     *            the existing artifact to update
     */
    void updateJpaArtifact(JpaArtifact jpaArtifact);

    /**
     * Remove the specified artifact.
     * 
     * @param jpaArtifacts
     *            the artifact to remove
     */
    void deleteJpaArtifact(final JpaArtifact jpaArtifacts);
}
