package com.zaldarex.server.results.server.service;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;

/**
 * Hands out the results service of a results database descriptor and purges old reports.
 */
public interface ResultsServiceFactory {

    ResultsService retrieveResultsService(DatabaseDescriptor databaseDescriptor) throws UnknownAlgorithmException, InvalidPasswordException;

    void setDaysToKeep(int daysToKeep);

    void purgeReports();
}
