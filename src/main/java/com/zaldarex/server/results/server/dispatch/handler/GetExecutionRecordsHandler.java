/*
 * Serves requests for the execution record tree of one execution instance. It resolves the results
 * service, loads the tree, and recursively copies each record into a serialisable wire record. The
 * record type and the status string are mapped to shared enums along the way. The counts and times
 * are sent already aggregated from each record's children.
 */
package com.zaldarex.server.results.server.dispatch.handler;

import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.results.server.datamodel.ExecutionRecord;
import com.zaldarex.server.results.server.datamodel.ExecutionRecord.Type;
import com.zaldarex.server.results.server.datamodel.ExecutionRecordTree;
import com.zaldarex.server.results.server.service.ResultsService;
import com.zaldarex.server.results.server.service.ResultsServiceFactory;
import com.zaldarex.server.results.shared.action.GetExecutionRecordsAction;
import com.zaldarex.server.results.shared.action.GetExecutionRecordsResult;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord.ExecutionRecordStatus;
import com.zaldarex.server.results.shared.datamodel.WireExecutionRecord.WireExecutionRecordType;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

public class GetExecutionRecordsHandler extends BaseHandler<GetExecutionRecordsAction, GetExecutionRecordsResult> {

    private final Logger logger = Logger.getLogger(GetExecutionRecordsHandler.class.getName());

    public GetExecutionRecordsHandler(final ResultsServiceFactory providerFactory,
                                      final DatabaseDescriptorService databaseDescriptorService) {
        super(providerFactory, databaseDescriptorService);
    }

    @Override
    public GetExecutionRecordsResult execute(final GetExecutionRecordsAction action, final ExecutionContext context)
            throws DispatchException {
        // Fails with a ServerSideException before the query if the descriptor cannot be resolved.
        final ResultsService provider = retrieveResultsService(action.getDescriptor());
        final ExecutionRecordTree executionRecordTree = provider.getExecutionRecordTree(action.getExecutionInstanceId());
        final ExecutionRecord rootApiExecutionRecord = executionRecordTree.getRoot();
        // convert from server-side API objects to serialisable form
        final WireExecutionRecord rootWireExecutionRecord = convertExecutionRecord(rootApiExecutionRecord);
        return new GetExecutionRecordsResult(rootWireExecutionRecord);
    }

    /**
     * Returns null for null input. Otherwise it builds the wire record and then converts and
     * appends children in their list order.
     */
    private WireExecutionRecord convertExecutionRecord(final ExecutionRecord rootApiExecutionRecord) {
        WireExecutionRecord wireExecutionRecord = null;
        if (rootApiExecutionRecord != null) {
            // translate Type of record
            final Type apiType = rootApiExecutionRecord.getType(); // server-side API type
            WireExecutionRecordType wireType = null; // client-side serialisable type
            if (apiType != null) {
                // The server and wire enums differ only for suites, where TEST_SUITE becomes
                // SUITE; the other types map by matching name.
                switch (apiType) {
                    case TEST_SUITE:
                        wireType = WireExecutionRecordType.SUITE;
                        break;
                    case SCENARIO:
                        wireType = WireExecutionRecordType.SCENARIO;
                        break;
                    case TEST:
                        wireType = WireExecutionRecordType.TEST;
                        break;
                    case STUB:
                        wireType = WireExecutionRecordType.STUB;
                        break;
                    case TEST_CYCLE:
                        wireType = WireExecutionRecordType.TEST_CYCLE;
                        break;
                    // Every current Type constant has a case, so this branch runs only if a
                    // constant is added. The wire type would then stay null and only a warning is
                    // logged.
                    default:
                        this.logger.log(Level.WARNING,
                                        "Using default case for converting server-side execution record type "
                                                + apiType + " to shared type for serialisation.");
                }
            }
            wireExecutionRecord = new WireExecutionRecord(rootApiExecutionRecord.getExecutionId(), wireType);
            // fill in the serialisable execution record
            wireExecutionRecord.setName(rootApiExecutionRecord.getName());
            final String apiStatus = rootApiExecutionRecord.getStatus();
            ExecutionRecordStatus wireStatus = null;
            if (apiStatus != null) {
                // Only Passed and Failed, in any case, are recognised. Any other text is logged
                // and sent as a null status, and a null source status gives null without a log
                // entry.
                if ("Passed".equalsIgnoreCase(apiStatus)) {
                    wireStatus = ExecutionRecordStatus.PASSED;
                } else if ("Failed".equalsIgnoreCase(apiStatus)) {
                    wireStatus = ExecutionRecordStatus.FAILED;
                } else {
                    this.logger.log(Level.WARNING, "Using default case for converting server-side execution record status "
                                    + apiStatus + " to shared type for serialisation.");
                }
            }
            wireExecutionRecord.setStatus(wireStatus);
            // These getters aggregate over the subtree. A suite whose two tests have 5 and 3
            // iterations with 1 and 0 failures sends passed 7 and failed 1.
            wireExecutionRecord.setPassedCount(rootApiExecutionRecord.getPassedCount());
            wireExecutionRecord.setFailedCount(rootApiExecutionRecord.getFailedCount());
            wireExecutionRecord.setStartTime(rootApiExecutionRecord.getStartTime());
            wireExecutionRecord.setEndTime(rootApiExecutionRecord.getEndTime());
            // process children
            if (rootApiExecutionRecord.hasChildren()) {
                for (final ExecutionRecord apiChild : rootApiExecutionRecord.getChildren()) {
                    final WireExecutionRecord wireChild = convertExecutionRecord(apiChild);
                    wireExecutionRecord.addChild(wireChild);
                }
            }
        }
        return wireExecutionRecord;
    }
}
