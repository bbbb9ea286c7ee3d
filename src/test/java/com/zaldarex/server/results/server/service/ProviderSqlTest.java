/*
 * Checks that each provider's SQL reads execution records and test cycles the same way. Each
 * parameter pair names a provider and the H2 compatibility mode used for it. The sample schema and
 * data scripts are loaded into a fresh in-memory database. The service that
 * ResultsServiceFactoryImpl returns for a descriptor with that provider is then run on the open
 * connection.
 */
package com.zaldarex.server.results.server.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.results.server.datamodel.ExecutionRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The execution-record and test-cycle SQL of each results database provider, run against the
 * sample results database in the H2 mode that plays that database (Oracle has no stand-in).
 */
class ProviderSqlTest {

    @ParameterizedTest
    @CsvSource({"MYSQL, MySQL", "DB2, DB2", "SQLSERVER, MSSQLServer", "SQLSERVERJTDS, MSSQLServer"})
    void executionRecordsAndTestCyclesAreReadInEachDialect(final DatabaseDescriptor.Provider provider, final String mode) throws Exception {
        // The database name includes the provider so the two SQL Server rows get separate
        // databases. DATABASE_TO_LOWER stores unquoted identifiers in lower case, matching the
        // column names read below such as test_cycle_name.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + provider + ";MODE=" + mode + ";DATABASE_TO_LOWER=TRUE")) {
            for (final String script : new String[] {"schema.sql", "data.sql"}) {
                final String sql = IOUtils.toString(getClass().getResourceAsStream("/results-db/" + script), StandardCharsets.UTF_8);
                // Lines starting with -- are removed first and the text is then split on every
                // semicolon, so no statement may contain a semicolon inside a literal; blank
                // pieces, such as the one after the final semicolon, are skipped.
                for (final String statement : sql.replaceAll("(?m)^--.*$", "").split(";")) {
                    if (!statement.isBlank()) {
                        connection.createStatement().execute(statement);
                    }
                }
            }
            final DatabaseDescriptor descriptor = new DatabaseDescriptor();
            // Only id, provider and password are set; the provider is what the factory is given to
            // choose the dialect.
            descriptor.setId(1L);
            descriptor.setProvider(provider);
            descriptor.setPassword("unused");
            final ResultsServiceFactoryImpl factory = new ResultsServiceFactoryImpl();
            factory.init();
            final AbstractResultsService service = (AbstractResultsService) factory.retrieveResultsService(descriptor);

            // Children of record 100 carry their folder path in the name; record 140 checks entity
            // ids on a record and on its first child.
            final ExecutionRecord suite = service.fetchExecutionRecords(100, connection);
            assertEquals("Order Scenario", suite.getName());
            assertEquals(2, suite.getChildren().size());
            assertEquals("/Suites/Place Order Test", suite.getChildren().get(0).getName());
            final ExecutionRecord plain = service.fetchExecutionRecords(140, connection);
            assertEquals("scenario-2", plain.getExecutableEntityId());
            assertEquals("scenario-3", plain.getChildren().get(0).getExecutableEntityId());

            // Searches cycles for the string Cycle over the widest range, 0 to Long.MAX_VALUE, and
            // reads only the first row.
            final ResultSet cycles = service.createFetchTestCycleExecutionsStatement(connection, "Cycle", 0, Long.MAX_VALUE).executeQuery();
            cycles.next();
            assertEquals("Cycle 1", cycles.getString("test_cycle_name"));
        }
    }
}
