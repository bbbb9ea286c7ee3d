/*
 * Answers a dispatch request for the console log of one named component within one environment of
 * a domain. The execute method loads the environment's project metadata and keeps the projects
 * whose service components include the component. From those projects it gathers the component's
 * stub ids and looks up each project's environment uuid by name. It then queries a results
 * database for actions recorded against those stubs in the last twelve hours, follows each
 * action's child executions recursively, and parses their XML console blobs into log entries. Each
 * database's entries are sorted and given a timestamp column, then merged with session keys and a
 * failure count, and every data source opened here is closed in a finally block.
 */
package com.zaldarex.server.vie.server.dispatch.handler;

import com.google.common.collect.ImmutableMap;
import com.zaldarex.server.container.server.datamodel.DatabaseDetails;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dispatch.DomainDetailsFactory;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.util.password.Password;
import com.zaldarex.server.container.server.util.ExceptionUtils;
import com.zaldarex.server.container.server.util.NullPrintWriter;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.tuple.Pair;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.project.ProjectMetadataParser;
import com.zaldarex.server.vie.shared.action.GetComponentLogAction;
import com.zaldarex.server.vie.shared.action.GetComponentLogResult;
import com.zaldarex.server.vie.shared.datamodel.log.Component;
import com.zaldarex.server.vie.shared.datamodel.log.ComponentLogEntry;
import com.zaldarex.server.vie.shared.datamodel.log.LogEntryType;
import com.zaldarex.vie.comms.deployment1.DatabaseComponent;
import com.zaldarex.vie.comms.deployment1.Operation;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.deployment1.ServiceComponent;
import com.zaldarex.vie.comms.deployment1.Stub;

import java.io.ByteArrayInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.server.ExecutionContext;
import net.customware.gwt.dispatch.shared.DispatchException;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class GetComponentLogHandler extends BaseHandler<GetComponentLogAction, GetComponentLogResult> {

    private static final Logger logger = Logger.getLogger(GetComponentLogHandler.class.getName());

    /**
     * Lookback window for execution start times, 43,200,000 ms; getRootActionExecutionIds
     * subtracts it from the current time.
     */
    private static final long TWELVE_HOURS = TimeUnit.HOURS.toMillis(12);

    /**
     * Keyed by the decimal string of each type's id so that the raw "level" attribute text from a
     * console blob can be looked up without parsing it as a number.
     */
    private static final Map<String, LogEntryType> logEntryTypesById;

    static {
        ImmutableMap.Builder<String, LogEntryType> builder = ImmutableMap.builder();
        for (LogEntryType logEntryType : LogEntryType.values()) {
            builder.put(String.valueOf(logEntryType.getId()), logEntryType);
        }
        logEntryTypesById = builder.build();
    }

    private final RepositoryService repositoryService;

    private final DomainDetailsFactory domainDetailsFactory;

    /**
     * The factory is built here from the domain service and is used only to turn the action's
     * shared domain and environment details into server-side objects.
     */
    public GetComponentLogHandler(final RepositoryService repositoryService, final DomainService domainService) {
        this.repositoryService = repositoryService;
        domainDetailsFactory = new DomainDetailsFactory(domainService);
    }

    @Override
    public GetComponentLogResult execute(final GetComponentLogAction action, final ExecutionContext context) throws DispatchException {
        logger.entering(logger.getName(), "execute", action);

        DomainDetails domainDetails = action.getDomain();
        DomainId domainId = domainDetails.getLogicalIdentifier();
        // The environment may come back null, for example when the requested name does not
        // resolve; the branch below handles that.
        Domain domain = domainDetailsFactory.toRealDomain(domainDetails);
        Environment environment = domainDetailsFactory.toRealEnvironment(domain, action.getEnvironment());
        logger.finer("  Retrieved Environment: " + environment);
        Component component = action.getComponent();

        Set<ProjectMetadata> projects;
        // With no environment there are no projects, so no stub ids are collected and no queries
        // run; the result is empty with a failure count of zero.
        if (environment == null) {
            projects = new HashSet<ProjectMetadata>();
        } else {
            projects = repositoryService.getMetadata(domain, environment);
        }

        List<ComponentLogEntriesAndSessions> logEntriesAndSessions = new ArrayList<ComponentLogEntriesAndSessions>();

        Set<ProjectMetadata> appsForThisComponent = new HashSet<ProjectMetadata>();
        Map<ProjectMetadata, Set<String>> stubIdsByApp = new HashMap<ProjectMetadata, Set<String>>();
        Map<ProjectMetadata, String> environmentIdsByApp = new HashMap<ProjectMetadata, String>();
        for (ProjectMetadata project : projects) {
            // Component names are matched case-sensitively here; getStubIdsForComponent matches
            // them ignoring case.
            if (projectContainsComponent(domainId, project, component.getName())) {
                appsForThisComponent.add(project);
                Set<String> stubIds = getStubIdsForComponent(domainId, project, component.getName());
                stubIdsByApp.put(project, stubIds);
                // Reached only when projects is non-empty, which needs a non-null environment, so
                // environment.getName() is safe here. The names are compared ignoring case, and if
                // several environments match, the last one's uuid is kept. A project with no match
                // gets no entry, so its later lookup yields null.
                List<com.zaldarex.vie.comms.deployment1.Environment> envs = project.getDomain().getEnvironments();
                for (com.zaldarex.vie.comms.deployment1.Environment env : envs) {
                    if (env.getName().equalsIgnoreCase(environment.getName())) {
                        environmentIdsByApp.put(project, env.getUuid());
                    }
                }
            }
        }

        // The union of stub ids from every matching project, so each database or environment below
        // is queried for all of them, not only for the stubs of the project that led to it.
        Set<String> consolidatedStubIds = new HashSet<String>();
        for (ProjectMetadata project : appsForThisComponent) {
            consolidatedStubIds.addAll(stubIdsByApp.get(project));
        }

        if (domain.isUsingDatabaseOverrides()) {
            // one lookup against the domain database per distinct environment id
            JdbcTemplate domainDbTemplate = createJdbcTemplateForDomain(domain);
            try {
                // Tracks which environment ids have been queried so that two projects in the same
                // environment cause only one query.
                Set<String> observedEnvironmentIds = new HashSet<String>();
                for (ProjectMetadata project : appsForThisComponent) {
                    String environmentId = environmentIdsByApp.get(project);
                    if (!observedEnvironmentIds.contains(environmentId)) {
                        logEntriesAndSessions.add(getLogForStubIdsWithinEnvironment(consolidatedStubIds, environmentId, domainDbTemplate));
                        observedEnvironmentIds.add(environmentId);
                    }
                }
            } finally {
                // Closed even if a query throws, so the pool opened for the domain database does
                // not outlive the request.
                closeDataSource(domainDbTemplate);
            }
        } else {
            // Deduplicates on the (database details, environment id) pair using Pair's equality.
            // Two projects that share a database but point at different environments are both
            // queried, and projects that match on both are queried only once.
            List<ProjectMetadata> appsWithUniqueDatabaseAndEnvironmentDetails = new ArrayList<ProjectMetadata>();
            Set<Pair<DatabaseDetails, String>> observedDetails = new HashSet<Pair<DatabaseDetails,String>>();
            for (ProjectMetadata project : appsForThisComponent) {
                DatabaseDetails databaseDetails = extractDatabaseDetails(project);
                String environmentId = environmentIdsByApp.get(project);
                Pair<DatabaseDetails, String> details = new Pair<DatabaseDetails, String>(databaseDetails, environmentId);
                if (!observedDetails.contains(details)) {
                    observedDetails.add(details);
                    appsWithUniqueDatabaseAndEnvironmentDetails.add(project);
                }
            }

            for (ProjectMetadata project : appsWithUniqueDatabaseAndEnvironmentDetails) {
                JdbcTemplate jdbcTemplate = createJdbcTemplateFor(project);
                // A project without a database driver cannot be queried. It adds an empty result
                // with a failure count of 1, so the client sees that one source was skipped.
                if (jdbcTemplate == null) {
                    logEntriesAndSessions.add(new ComponentLogEntriesAndSessions(
                            Collections.<ComponentLogEntry>emptyList(), Collections.<String>emptyList(), 1));
                } else {
                    try {
                        logEntriesAndSessions.add(getLogForStubIdsWithinEnvironment(consolidatedStubIds, environmentIdsByApp.get(project), jdbcTemplate));
                    } finally {
                        closeDataSource(jdbcTemplate);
                    }
                }
            }
        }

        // Each per-database list is already sorted. Concatenating them keeps that order inside
        // each block but does not re-sort across blocks. Sessions are deduplicated across
        // databases by the set, and failure counts are summed.
        Set<String> consolidatedSessions = new HashSet<String>();
        List<ComponentLogEntry> consolidatedLogEntries = new ArrayList<ComponentLogEntry>();
        int totalFailureCount = 0;
        for (ComponentLogEntriesAndSessions c : logEntriesAndSessions) {
            consolidatedLogEntries.addAll(c.logEntries);
            consolidatedSessions.addAll(c.sessions);
            totalFailureCount += c.failureCount;
        }

        logger.exiting(logger.getName(), "execute");
        return new GetComponentLogResult(consolidatedLogEntries, new ArrayList<String>(consolidatedSessions), totalFailureCount);
    }

    /**
     * Builds a value holding the project's driver, url, user and password, used as half of the
     * deduplication key in the per-project branch.
     */
    private DatabaseDetails extractDatabaseDetails(final ProjectMetadata project) {
        return new DatabaseDetails(project.getProjectDetails().getDbDriver(),
                                   project.getProjectDetails().getDbUrl(),
                                   project.getProjectDetails().getDbUser(),
                                   project.getProjectDetails().getDbPass());
    }

    private boolean projectContainsComponent(final DomainId domainId, final ProjectMetadata project, final String componentName) {
        ProjectMetadataParser parser = new ProjectMetadataParser(domainId, project);
        List<ServiceComponent> components = parser.getServiceComponents();
        for (ServiceComponent serviceComponent : components) {
            if (serviceComponent.getName().equals(componentName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gathers the uuids of stubs attached directly to the matching component, to each of its
     * operations, and to any child that is a DatabaseComponent. Other child kinds are skipped, and
     * the set removes duplicate uuids.
     */
    private Set<String> getStubIdsForComponent(final DomainId domainId, final ProjectMetadata project, final String componentName) {
        ProjectMetadataParser parser = new ProjectMetadataParser(domainId, project);
        List<ServiceComponent> components = parser.getServiceComponents();
        Set<String> stubIds = new HashSet<String>();
        for (ServiceComponent serviceComponent : components) {
            if (serviceComponent.getName().equalsIgnoreCase(componentName)) {
                for (Stub stub : serviceComponent.getStubs()) {
                    stubIds.add(stub.getUuid());
                }
                for (Operation op : serviceComponent.getOperations()) {
                    for (Stub stub : op.getStubs()) {
                        stubIds.add(stub.getUuid());
                    }
                }
                for (com.zaldarex.vie.comms.deployment1.Component comp : serviceComponent.getChildren()) {
                    if (comp instanceof DatabaseComponent) {
                        for (Stub stub : comp.getStubs()) {
                            stubIds.add(stub.getUuid());
                        }
                    }
                }
            }
        }
        return stubIds;
    }

    /**
     * Returns null when the driver is null or empty, which execute counts as one failure.
     * Otherwise it builds a fresh pool from the project's own connection settings, which the
     * caller must close.
     */
    private JdbcTemplate createJdbcTemplateFor(final ProjectMetadata project) {
        ProjectDetails projectDetails = project.getProjectDetails();
        if (projectDetails.getDbDriver() == null || "".equals(projectDetails.getDbDriver())) {
            String projectName = projectDetails.getProjectName();
            logger.info( "Project " + projectName + " does not have a database connection driver defined" );
            return null;
        }
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setDriverClassName(projectDetails.getDbDriver());
        dataSource.setUrl(projectDetails.getDbUrl());
        dataSource.setUsername(projectDetails.getDbUser());
        dataSource.setPassword(projectDetails.getDbPass());
        return createJdbcTemplateFor(dataSource);
    }

    private JdbcTemplate createJdbcTemplateForDomain(final Domain domain) {
        BasicDataSource dataSource = new BasicDataSource();
        dataSource.setDriverClassName(domain.getDatabaseDriverClass());
        dataSource.setUrl(domain.getDatabaseUrl());
        dataSource.setUsername(domain.getDatabaseUsername());

        try {
            // The stored password is decrypted first. If decryption throws, the stored value is
            // used as it is, so the connection attempt still goes ahead.
            dataSource.setPassword(new Password(domain.getEncryptedDatabasePassword()).getPassword());
        } catch (Exception e) {
            logger.log(Level.WARNING, "Could not decrypt results database password; using raw value", e);
            dataSource.setPassword(domain.getEncryptedDatabasePassword());
        }
        return createJdbcTemplateFor(dataSource);
    }

    /**
     * The cast holds because every template here is built by
     * createJdbcTemplateFor(BasicDataSource). A failure to close is logged and not rethrown, so it
     * cannot hide an exception coming from the try block that called it.
     */
    private void closeDataSource(final JdbcTemplate jdbcTemplate) {
        try {
            ((BasicDataSource) jdbcTemplate.getDataSource()).close();
        } catch (SQLException e) {
            logger.log(Level.WARNING, "Could not close results database connection pool", e);
        }
    }

    private JdbcTemplate createJdbcTemplateFor(final BasicDataSource dataSource) {
        try {
            // Sends the pool's own log output to a writer that discards it; if that setting fails,
            // the pool is still used.
            dataSource.setLogWriter(new NullPrintWriter());
        } catch (SQLException e) {
            // nothing to do
        }
        return new JdbcTemplate(dataSource);
    }

    /**
     * Holds one database's sorted, formatted entries, its sorted distinct sessions, and the number
     * of stub ids whose lookup failed, until execute merges them.
     */
    private class ComponentLogEntriesAndSessions {

        List<ComponentLogEntry> logEntries;
        List<String> sessions;
        int failureCount;

        public ComponentLogEntriesAndSessions(final List<ComponentLogEntry> logEntries, final List<String> sessions, final int failureCount) {
            this.logEntries = logEntries;
            this.sessions = sessions;
            this.failureCount = failureCount;
        }

    }

    /**
     * Queries every stub id against one environment on one database. A null return from the
     * per-stub lookup means the query failed and adds one to the failure count, while an empty
     * list means no matching executions and counts as success.
     */
    private ComponentLogEntriesAndSessions getLogForStubIdsWithinEnvironment(final Set<String> stubIds, final String environmentId, final JdbcTemplate jdbcTemplate) {
        List<ComponentLogEntry> logEntries = new ArrayList<ComponentLogEntry>();
        int failureCount = 0;

        for (String stubId : stubIds) {
            List<ComponentLogEntry> logEntriesForStubIdWithinEnvironment = getLogEntriesForStubIdWithinEnvironment(stubId, environmentId, jdbcTemplate);
            if (logEntriesForStubIdWithinEnvironment != null) {
                logEntries.addAll(logEntriesForStubIdWithinEnvironment);
            } else {
                failureCount++;
            }
        }

        // Sorted by ComponentLogEntry's natural ordering before formatting, so the timestamp
        // column is added in that order.
        Collections.sort(logEntries);

        // The pattern yields exactly 14 characters, such as "[09:05:03.007]", which matches the
        // 14-wide left-justified field below, so the text always starts at column 16.
        SimpleDateFormat timestampFormat = new SimpleDateFormat("[HH:mm:ss.SSS]");
        for (ComponentLogEntry componentLogEntry : logEntries) {
            StringBuilder logStringBuilder = new StringBuilder();
            String[] logLines = componentLogEntry.getText().split("\n");
            // For text "a\nb" at 09:05:03.007 this produces "[09:05:03.007] a\n" followed by
            // fourteen spaces, a space and "b\n". Continuation lines line up under the first
            // line's text, and each line ends with a newline.
            logStringBuilder.append(String.format("%1$-14s %2$s\n", timestampFormat.format(componentLogEntry.getTimestamp()), logLines[0]));
            for (int i = 1; i < logLines.length; i++) {
                logStringBuilder.append(String.format("%1$-14s %2$s\n", "", logLines[i]));
            }
            componentLogEntry.setText(logStringBuilder.toString());
        }

        // Null sessions are skipped. Entries parsed here get "No Session Data" from readSession
        // rather than null.
        Set<String> sessions = new HashSet<String>();
        for (ComponentLogEntry componentLogEntry : logEntries) {
            String session = componentLogEntry.getSession();
            if (session != null) {
                sessions.add(session);
            }
        }

        List<String> sessionList = new ArrayList<String>(sessions);
        Collections.sort(sessionList);

        return new ComponentLogEntriesAndSessions(logEntries, sessionList, failureCount);
    }

    /**
     * Passes on null from getRootActionExecutionIds so the caller can count the failure. Each root
     * id contributes its own console entries followed by those of all its descendants.
     */
    private List<ComponentLogEntry> getLogEntriesForStubIdWithinEnvironment(final String stubId, final String environmentId, final JdbcTemplate jdbcTemplate) {
        logger.finer("    getLogEntriesForStubIdWithinEnvironment stubId: " + stubId + ", environmentId=" + environmentId);
        List<ComponentLogEntry> logEntries = new ArrayList<ComponentLogEntry>();

        List<Long> rootActionExecutionIds = getRootActionExecutionIds(stubId, environmentId, jdbcTemplate);
        if (rootActionExecutionIds == null) {
            return null;
        }
        logger.finer("    Found root execution IDs=" + rootActionExecutionIds);

        for (Long rootActionExecutionId : rootActionExecutionIds) {
            logEntries.addAll(getLogEntriesFromRootActionExecution(rootActionExecutionId,jdbcTemplate));
        }

        return logEntries;
    }

    /**
     * Finds action executions recorded for the stub within executions whose environment has the
     * given uniqueid and whose start time is after the cutoff. Any Throwable is logged and turned
     * into null, which is the failure signal upstream.
     */
    private List<Long> getRootActionExecutionIds(final String stubId, final String environmentId, final JdbcTemplate jdbcTemplate)  {
        // The cutoff is in epoch milliseconds, for example 1,000,000,000,000 minus 43,200,000
        // gives 999,956,800,000, and it is compared with ex.start_time in those units.
        long twelveHoursAgo = System.currentTimeMillis() - TWELVE_HOURS;
        logger.finer("      getRootActionExecutionIds stubId=" + stubId + ", environmentId=" + environmentId);
        logger.finest("      Executing SQL=" +
                "SELECT de.action_execution_id FROM detail_execution de " +
                "WHERE de.execution_id IN " +
                "( SELECT ex.id FROM execution ex WHERE ex.environment IN " +
                "( SELECT app.id FROM appmodelitem app WHERE app.uniqueid = \"" +
                environmentId + "\" ) AND ex.start_time > " + twelveHoursAgo + " ) " +
                "AND de.appmodelitem_id IN " +
                "( SELECT app.id FROM appmodelitem app WHERE app.uniqueid = \"" +
                stubId + "\") " +
                "AND de.action_execution_id IS NOT NULL");
        try {
            // The environment and stub uniqueids are bound as parameters in that order, matching
            // the two placeholders; only the numeric cutoff is built into the SQL text.
            List<Long> rootActionExecutionIds = jdbcTemplate.query("SELECT de.action_execution_id FROM detail_execution de " +
                                                                   "WHERE de.execution_id IN " +
                                                                   "( SELECT ex.id FROM execution ex WHERE ex.environment IN " +
                                                                   "( SELECT app.id FROM appmodelitem app WHERE app.uniqueid = ? ) AND ex.start_time > " + twelveHoursAgo + " ) " +
                                                                   "AND de.appmodelitem_id IN " +
                                                                   "( SELECT app.id FROM appmodelitem app WHERE app.uniqueid = ?) " +
                                                                   "AND de.action_execution_id IS NOT NULL",
                                                                   new Object[] { environmentId, stubId },
                                                                   new RowMapper<Long>() {
                                                                       @Override
                                                                       public Long mapRow(final ResultSet rs, final int rowNum) throws SQLException {
                                                                           return rs.getLong(1);
                                                                       }
                                                                   });
            return rootActionExecutionIds;
        } catch (Throwable t) {
            logger.warning("Failed to get data from database due to exception: " + ExceptionUtils.throwableToString(t));
            return null;
        }
    }

    /**
     * Only the root-id query is guarded against exceptions. Errors from these queries, including
     * queryForObject finding no row or more than one row for the id, propagate out of execute.
     */
    private List<ComponentLogEntry> getLogEntriesFromRootActionExecution(final Long actionExecutionId, final JdbcTemplate jdbcTemplate) {
        logger.finer("      getLogEntriesFromRootActionExecution actionExecutionId=" + actionExecutionId);
        List<ComponentLogEntry> logEntries = new ArrayList<ComponentLogEntry>();
        logger.finest("      Executing SQL=" + "SELECT console FROM action_execution WHERE id = " + actionExecutionId);
        List<ComponentLogEntry> logEntriesToAdd = jdbcTemplate.queryForObject("SELECT console FROM action_execution WHERE id = ?", new Object[] { actionExecutionId },
                                                                              new RowMapper<List<ComponentLogEntry>>() {
                                                                                  @Override
                                                                                  public List<ComponentLogEntry> mapRow(final ResultSet rs, final int rowNum) throws SQLException {
                                                                                      byte[] consoleBlob = rs.getBytes(1);
                                                                                      return getLogEntriesFromConsoleBlob(consoleBlob);
                                                                                  }
                                                                              });
        logger.finer("      Found " + logEntriesToAdd.size() + " root action execution log entries");
        logEntries.addAll(logEntriesToAdd);

        // Descendant entries are appended after the root's own entries; the overall order is fixed
        // later by the sort in getLogForStubIdsWithinEnvironment.
        logEntriesToAdd = getLogEntriesForChildrenOfSuppliedParent(actionExecutionId, jdbcTemplate);
        logger.finer("      Found " + logEntriesToAdd.size() + " descendent execution log entries");
        logEntries.addAll(logEntriesToAdd);

        return logEntries;
    }

    /**
     * Depth-first walk over the execution tree. Each child's entries are followed at once by those
     * of its descendants before the next sibling, and siblings are taken in ascending id order.
     * The recursion ends when a query returns no rows.
     */
    private List<ComponentLogEntry> getLogEntriesForChildrenOfSuppliedParent(final Long parentActionExecutionId, final JdbcTemplate jdbcTemplate) {
        List<ComponentLogEntry> logEntries = new ArrayList<ComponentLogEntry>();
        final List<Long> actionExecutionIds = new ArrayList<Long>();
        logger.finest("        Executing SQL=" + "SELECT id, console FROM action_execution WHERE parent_id = " + parentActionExecutionId + " ORDER BY id ASC");
        List<List<ComponentLogEntry>> retrievedEntries = jdbcTemplate.query("SELECT id, console FROM action_execution WHERE parent_id = " + parentActionExecutionId + " ORDER BY id ASC",
                                                                            new RowMapper<List<ComponentLogEntry>>() {
                                                                                @Override
                                                                                public List<ComponentLogEntry> mapRow(final ResultSet rs, final int rowNum) throws SQLException {
                                                                                    // Row ids are recorded in the same order as the
                                                                                    // mapped rows, so index i in actionExecutionIds
                                                                                    // pairs with index i in retrievedEntries for the
                                                                                    // recursive call below.
                                                                                    actionExecutionIds.add(rs.getLong(1));
                                                                                    byte[] consoleBlob = rs.getBytes(2);
                                                                                    return getLogEntriesFromConsoleBlob(consoleBlob);
                                                                                }
                                                                            });

        for (int i = 0; i < retrievedEntries.size(); i++) {
            logEntries.addAll(retrievedEntries.get(i));
            logEntries.addAll(getLogEntriesForChildrenOfSuppliedParent(actionExecutionIds.get(i), jdbcTemplate));
        }

        return logEntries;
    }

    /**
     * Returns an empty list for a null or empty blob. A parse error, or any exception while
     * reading an element, is printed and stops the loop, but entries already built from earlier
     * elements are still returned.
     */
    private List<ComponentLogEntry> getLogEntriesFromConsoleBlob(final byte[] consoleBlob) {
        List<ComponentLogEntry> logEntries = new ArrayList<ComponentLogEntry>();
        if (isNotEmpty(consoleBlob)) {
            try {
                // external entities are not resolved from stored console data
                XMLReader reader = XMLReaderFactory.createXMLReader();
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Builder parser = new Builder(reader);
                Document doc = parser.build(new ByteArrayInputStream(consoleBlob));
                // Each child element of the root is one log line, and its attributes supply
                // timestamp, text, session and level.
                Elements lines = doc.getRootElement().getChildElements();
                for (int i = 0; i < lines.size(); i++) {
                    Element element = lines.get(i);
                    logEntries.add(new ComponentLogEntry(readTimestamp(element), readText(element), readSession(element), readLogEntryType(element)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return logEntries;
    }

    /**
     * Expects a "time" attribute such as 2000-01-31T09:05:03.007. A ParseException is rethrown
     * unchecked and ends parsing of the rest of that blob.
     */
    public static Date readTimestamp(final Element element) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(element.getAttributeValue("time"));
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    public static String readText(final Element element) {
        return element.getAttributeValue("text");
    }

    /**
     * A missing sessionKey attribute becomes the fixed label "No Session Data", so such entries
     * still add that label to the session list.
     */
    public static String readSession(final Element element) {
        String sessionKeyValue = element.getAttributeValue("sessionKey");
        return sessionKeyValue == null ? "No Session Data" : sessionKeyValue;
    }

    /**
     * A missing level or an id not found in logEntryTypesById falls back to INFORMATION.
     */
    public static LogEntryType readLogEntryType(final Element element) {
        String levelString = element.getAttributeValue("level");
        LogEntryType logEntryType = logEntryTypesById.get(levelString);
        return logEntryType == null ? LogEntryType.INFORMATION : logEntryType;
    }

    private static boolean isNotEmpty(final byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

}
