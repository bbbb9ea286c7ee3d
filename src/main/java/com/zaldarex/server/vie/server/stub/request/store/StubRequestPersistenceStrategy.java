package com.zaldarex.server.vie.server.stub.request.store;

import com.zaldarex.server.vie.server.stub.request.StubRequest;
import com.zaldarex.server.vie.server.stub.request.StubRequestUpdate;

import java.util.Collection;
import java.util.Set;

/**
 * The backend storage strategy for persisting stub requests.
 */
public interface StubRequestPersistenceStrategy {
	
	/**
	 * Do not call directly, instead call {@link StubRequestStore#create(CreateStubRequestCommand, VetoReason...)}
	 * @param cmd command describing what to create
	 * @return the created request
	 */
	StubRequest create(CreateStubRequestCommand cmd);

	/**
	 * Do not call directly, instead call {@link StubRequestStore#update(UpdateStubRequestCommand, String, VetoReason...)}
	 * @param cmd command describing what to update
	 * @param stubRequestRevision
	 *            The revision of the request that is to be changed (if any
	 *            relevant).
	 * @return the updated request
	 */
	StubRequestUpdate update(UpdateStubRequestCommand cmd, String stubRequestRevision);

	/**
	 * Find a particular stub request.
	 */
	StubRequest read(String stubRequestId);

	/**
	 * Find the stub requests with matching identifiers.
	 */
	Set<StubRequest> read(Collection<? extends String> ids);

	/**
	 * Find all stub requests.
	 */
	Set<StubRequest> readAll();

	/**
	 * Do not call directly, instead call {@link StubRequestStore#delete(String, String, VetoReason...)}
	 * @param revision The revision of the request that is to be deleted (if any relevant).
	 * @return the deleted request
	 */
	StubRequest delete(String stubRequestId, String revision);

}
