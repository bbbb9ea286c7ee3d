package com.zaldarex.server.library.server;

import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.library.shared.Artifact;

import java.io.IOException;
import java.util.List;
import java.util.Set;


/**
 * Stores uploaded artifact archives and their metadata, keeping every operation scoped to one
 * domain.
 */
public interface ArtifactsRepositoryService {

	/**
	 * @param domainId
	 * @param data
	 * @throws IOException
	 * @throws InvalidArtifactZipException 
	 * @throws InvalidRequestException 
	 * @throws InternalServerException 
	 */
	public abstract void storeArtifacts(DomainId domainId,final byte[]data) throws IOException, InvalidArtifactZipException, InvalidRequestException, InternalServerException;

	/**
	 * Returns the distinct labels used by all artifacts in the domain.
	 */
	public abstract Set<String> getLabels(DomainId domainId);

	/**
	 * The meaning of type, matchRequired and labels is left to the implementation's query layer.
	 */
	public abstract List<Artifact> queryByLabels(
			DomainId domainId, final String type,
			final String matchRequired, final String labels);
	
	
	/**
	 * Query database for all Artifacts that match query parameters
	 * @param domainId
	 * @param type
	 * @param matchRequired
	 * @param searchFields
	 * @param searchTerm
	 * @param fromTime
	 * @param toTime
	 * @return List of artifacts that match query parameters
	 */
	public abstract List<Artifact> queryByFields(
			DomainId domainId, final String type,
			final String matchRequired, final String searchFields, final String searchTerm, long fromTime, long toTime);

	/**
	 * @param domainId
	 * @param artifactId
	 * @return content of the archive file holding the artifact
	 * @throws IOException 
	 * @throws InternalServerException 
	 */
	public abstract byte[] getArtifact(
			final DomainId domainId, String artifactId) throws IOException, InternalServerException;

	/**
	 * The artifact carries its own identity, so the updated metadata is applied to that stored
	 * artifact.
	 */
	public abstract void updateArtifactMetadata(DomainId domainId, Artifact jsonArtifact);

	/**
	 * @param domainId
	 * @param jsonArtifact
	 */
	public void deleteArtifact(DomainId domainId,
			Artifact jsonArtifact);

	/**
	 * Returns metadata only, never archive content.
	 */
	public List<Artifact> getAllArtifacts(DomainId domainId);

}
