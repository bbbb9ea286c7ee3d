/*
 * Schedules test runs in a Quartz scheduler whose job store lives in an H2 database. scheduleTest
 * writes the test data to a temporary zip in the repository directory. That path becomes the job
 * name, the trigger name and group, and the FILE_KEY job data. init must run first, because it
 * prepares the schema and creates and starts the scheduler that every other method uses. Listing,
 * pausing, resuming, running now and deleting find jobs by group and name. The purge deletes zip
 * files older than a minute that no job references.
 */
package com.zaldarex.server.scheduling.server;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.util.CryptUtils;
import com.zaldarex.server.container.server.util.StringUtils;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.scheduling.shared.ScheduledTest;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.h2.Driver;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.impl.triggers.AbstractTrigger;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.quartz.impl.triggers.SimpleTriggerImpl;

public class DiskBasedTestSchedulingService implements TestSchedulingService {

    private static final Logger logger = Logger.getLogger(DiskBasedTestSchedulingService.class.getName());
    /**
     * File name prefix for written test zips; the purge filter and getScheduledTestId both depend
     * on it, so changing it stops older files from being purged or having their id extracted.
     */
    private static final String TEST = "test";
    /**
     * Null until init runs; every method except destroy dereferences it, so init has to be called
     * first.
     */
    private Scheduler scheduler;
    private final File workingDirectory;
    private final AuditService auditService;

    /**
     * Raw directory given to the constructor; the H2 database lives here while the zips go into
     * its repository subdirectory.
     */
    private final String dbDirectory;
    /**
     * These settings are copied unchanged into the Quartz properties that init builds.
     */
    private final String jobStoreClass;
    private final String dbDriver;
    private final String dbUrl;
    private final String dbUsername;
    private final String dbPassword;
    private final String schedulerName;
    private final int schedulerId;
    private final boolean rmiExport;
    private final boolean rmiProxy;
    private final String threadPoolClass;
    private final int threadPoolCount;

    public DiskBasedTestSchedulingService(final String workingDirectory,
                                          final AuditService auditService,
                                          final String jobStoreClass,
                                          final String dbDriver,
                                          final String dbUrl,
                                          final String dbUsername,
                                          final String dbPassword,
                                          final String schName,
                                          final int schId,
                                          final boolean rmiExport,
                                          final boolean rmiProxy,
                                          final String threadPoolClass,
                                          final int threadPoolCount) {
        // Example: a working directory of /data puts zips in /data/repository and gives an H2 URL
        // of jdbc:h2:/data/ followed by dbUrl.
        this.workingDirectory = new File(workingDirectory,"/repository");
        this.dbDirectory = workingDirectory;
        this.auditService = auditService;
        this.jobStoreClass = jobStoreClass;
        this.dbDriver = dbDriver;
        this.dbUrl = dbUrl;
        this.dbUsername = dbUsername;
        this.dbPassword = dbPassword;
        this.schedulerName = schName;
        this.schedulerId = schId;
        this.rmiExport = rmiExport;
        this.rmiProxy = rmiProxy;
        this.threadPoolClass = threadPoolClass;
        this.threadPoolCount = threadPoolCount;
    }

    @Override
    public void init() throws Exception {
        // The same URL is first checked and prepared by ensureDatabaseSetup and then handed to
        // Quartz as its data source.
        String url = "jdbc:h2:" + dbDirectory + "/" + dbUrl;
        // Has to run before the factory builds the scheduler, because the JDBC job store expects
        // the Quartz tables to exist already.
        ensureDatabaseSetup(url);
        Properties properties = new Properties();
        String prefix = "org.quartz.dataSource.";
        // The data source name h2 ties the job store setting to the h2.driver, h2.URL, h2.user and
        // h2.password keys below, so renaming it means renaming all of them.
        properties.put("org.quartz.dataSource", "h2");
        properties.put("org.quartz.jobStore.class", jobStoreClass);
        properties.put("org.quartz.jobStore.dataSource", "h2");
        properties.put(prefix + "h2.driver", dbDriver);
        properties.put(prefix + "h2.URL", url);
        properties.put(prefix + "h2.user", dbUsername);
        properties.put(prefix + "h2.password", dbPassword);
        properties.put("org.quartz.scheduler.instanceName", schedulerName);
        properties.put("org.quartz.scheduler.instanceId", Integer.toString(schedulerId));
        properties.put("org.quartz.scheduler.rmi.export", Boolean.toString(rmiExport));
        properties.put("org.quartz.scheduler.rmi.proxy", Boolean.toString(rmiProxy));
        properties.put("org.quartz.threadPool.class", threadPoolClass);
        properties.put("org.quartz.threadPool.threadCount", Integer.toString(threadPoolCount));
        SchedulerFactory factory = new StdSchedulerFactory(properties);
        logger.finest("Scheduler about to be created...");
        scheduler = factory.getScheduler();
        logger.finest("Scheduler created: " + scheduler);
        // Once started, triggers stored in the database by earlier runs begin firing as soon as
        // init returns.
        scheduler.start();
    }

    @Override
    public void destroy() throws Exception {
        if (scheduler != null) {
            // Passing true makes shutdown wait for jobs that are already executing to finish.
            scheduler.shutdown(true);
        }
    }

    @Override
    public String scheduleTest(final String type,
                     final String expression,
                     final String testname,
                     final String agentIP,
                     final byte[] data,
                     final User user) throws IOException, SchedulerException, ParseException {
        // The zip is written before scheduling because its path is the job identity; if scheduling
        // then throws, no job references the file and purgeStaleTestZipFiles removes it later.
        String fileName = writeData(data);
        String username = user.getName();
        // fromString matches enum names exactly and case-sensitively, so type has to be Once or
        // Repeat.
        ScheduleType st = ScheduleType.fromString(type);
        switch (st) {
        case Once:
            scheduleOnce(fileName, expression, testname, agentIP, username);
            break;
        case Repeat:
            scheduleRepeat(fileName, expression, testname, agentIP, username);
            break;
        default:
            logger.severe("Invalid test type: " + type);
            break;
        }
        // The returned id is the random part of the zip name, which getScheduledTest later looks
        // for inside job names.
        return getScheduledTestId(fileName);
    }

    @Override
    public List<ScheduledTest> getScheduledTests() {
        List<ScheduledTest> tests = new ArrayList<ScheduledTest>();
        try {
            // Read once before the loop, so every job is checked against the same snapshot of
            // running jobs.
            List<JobExecutionContext> executingJobs = scheduler.getCurrentlyExecutingJobs();
            GroupMatcher<JobKey> matcher = GroupMatcher.anyJobGroup();
            Set<JobKey> jobKeys = scheduler.getJobKeys(matcher);
            for (JobKey jobKey : jobKeys) {
                JobDetail detail = scheduler.getJobDetail(jobKey);
                Class< ? > c = detail.getJobClass();
                List< ? extends Trigger> triggers = scheduler.getTriggersOfJob(jobKey);
                String testName = (String)detail.getJobDataMap().get(TestJob.TEST_NAME_KEY);
                String file = (String)detail.getJobDataMap().get(TestJob.FILE_KEY);
                String agentIP = (String)detail.getJobDataMap().get(TestJob.AGENT_IP_KEY);
                TriggerKey triggerKey = triggers.get(0).getKey();
                boolean paused = false;
                Trigger.TriggerState triggerState = scheduler.getTriggerState(triggerKey);
                if (triggerState == Trigger.TriggerState.PAUSED) {
                    paused = true;
                }
                ScheduledTest scheduledTest;
                // Run-once jobs get fixed localized labels, while repeating jobs show their cron
                // expression and its summary; any other job class ends the whole listing with an
                // IllegalStateException.
                if (c.isAssignableFrom(OnceJob.class)) {
                    scheduledTest = new ScheduledTest(jobKey.getGroup(), jobKey.getName(),
                            NLSResources.getInstance().get("DiskBasedTestSchedulingService_runOnce"),
                            NLSResources.getInstance().get("DiskBasedTestSchedulingService_runOnceDescription"),
                            testName);
                } else if (c.isAssignableFrom(RepeatJob.class)) {
                    // The cast relies on RepeatJob jobs being created by scheduleRepeat with a
                    // cron trigger.
                    CronTrigger cron = (CronTrigger)triggers.get(0);
                    scheduledTest = new ScheduledTest(jobKey.getGroup(), jobKey.getName(),
                            cron.getCronExpression(), CronExpressionFormatter
                                    .getExpressionSummary(cron.getCronExpression()),
                            testName);
                } else {
                    throw new IllegalStateException("Invalid job class");
                }
                // Missing fire times become empty strings; for example, a run-once trigger that
                // has not fired yet has no previous fire time.
                Date nextFire = triggers.get(0).getNextFireTime();
                Date previousFire = triggers.get(0).getPreviousFireTime();
                if (previousFire != null) {
                    scheduledTest.setLastFire(previousFire.toString());
                } else {
                    scheduledTest.setLastFire("");
                }
                if (nextFire != null) {
                    scheduledTest.setNextFire(nextFire.toString());
                } else {
                    scheduledTest.setNextFire("");
                }
                scheduledTest.setFile(file);
                scheduledTest.setAgentIP(agentIP);
                scheduledTest.setPaused(paused);
                // A job is marked running when any currently executing context carries an equal
                // JobDetail.
                for (JobExecutionContext ctx : executingJobs) {
                    if (ctx.getJobDetail().equals(detail)) {
                        scheduledTest.setRunning(true);
                    }
                }
                tests.add(scheduledTest);
            }
        } catch (SchedulerException e) {
            logger.log(Level.SEVERE, "Failed to get information from scheduler", e);
        }
        return tests;
    }

    /**
     * expression is an epoch time in milliseconds, so 60000 means one minute after the epoch; a
     * non-numeric value fails in Long.valueOf with a NumberFormatException before anything is
     * scheduled.
     */
    private void scheduleOnce(final String fileName, final String expression, final String testname, final String agentIP, final String username)
                                                                                                                                               throws SchedulerException {
        logger.finest("Schedule one off test");
        Date date = new Date(Long.valueOf(expression));
        logger.finest("Scheduling test to run at: " + date.toString());
        @SuppressWarnings("unchecked")
        JobDetail detail = JobBuilder.newJob(OnceJob.class).withIdentity(fileName).build();
        detail.getJobDataMap().put(TestJob.FILE_KEY, fileName);
        detail.getJobDataMap().put(TestJob.AGENT_IP_KEY, agentIP);
        detail.getJobDataMap().put(TestJob.TEST_NAME_KEY, testname);
        detail.getJobDataMap().put(TestJob.SCHEDULING_DETAIL_KEY, "Run Once at " + date.toString());
        detail.getJobDataMap().put(TestJob.USER_NAME, username);
        // Trigger name and group are both the zip path, and the trigger fires a single time at the
        // given date.
        Trigger trigger = new SimpleTriggerImpl(fileName, fileName, date);
        try {
            this.scheduler.scheduleJob(detail, trigger);
        } catch (SchedulerException e) {
            logger.log(Level.SEVERE, "Unable to schedule job", e);
            // The exception is rethrown after logging, so the audit entry below is written only
            // when scheduling succeeded.
            throw e;
        }
        auditService.log(Level.FINE, "diskBasedTestScheduleService_scheduledTestToRun", AuditAction.SCHEDULE, new String[] {testname,
                date.toString()});
    }

    private void scheduleRepeat(final String fileName,
                                final String expression,
                                final String testname,
                                final String agentIP,
                                final String username) throws SchedulerException, ParseException {
        logger.finest("Schedule repeating test");
        // Repeating schedules arrive as base64 text that has to decode to a Quartz cron
        // expression.
        String cronExpression = getDecodedExpression(expression);
        logger.finest("Cron expression is: " + cronExpression);
        @SuppressWarnings("unchecked")
        JobDetail detail = JobBuilder.newJob(RepeatJob.class).withIdentity(fileName).build();
        detail.getJobDataMap().put(TestJob.FILE_KEY, fileName);
        detail.getJobDataMap().put(TestJob.AGENT_IP_KEY, agentIP);
        detail.getJobDataMap().put(TestJob.TEST_NAME_KEY, testname);
        detail.getJobDataMap().put(TestJob.SCHEDULING_DETAIL_KEY, CronExpressionFormatter.getExpressionSummary(cronExpression));
        detail.getJobDataMap().put(TestJob.USER_NAME, username);
        try {
            // CronTriggerImpl parses the expression here, so an invalid cron string surfaces as a
            // ParseException before anything is stored.
            AbstractTrigger<CronTrigger> trigger = (AbstractTrigger<CronTrigger>)new CronTriggerImpl(fileName, fileName, cronExpression);
            // Fires missed while the scheduler was down are skipped rather than run late; because
            // this is not the smart policy, setTestPaused resumes these triggers normally instead
            // of rebuilding them.
            trigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
            this.scheduler.scheduleJob(detail, trigger);
        } catch (SchedulerException e) {
            logger.log(Level.SEVERE, "Unable to schedule job", e);
            throw e;
        } catch (ParseException e) {
            logger.log(Level.SEVERE, "Unable to schedule job due to cron expression parse failure", e);
            throw e;
        }
        auditService.log(Level.FINE, "diskBasedTestScheduleService_scheduledTestToRunWithCronExpression", AuditAction.SCHEDULE,
                new String[] {testname, cronExpression});
    }

    private String getDecodedExpression(final String expression) {
        // Maps the URL-safe base64 alphabet back to the standard one before decoding, so ab-c_d
        // becomes ab+c/d; both patterns are plain characters in a regex.
        String convertedExpression = expression.replaceAll("_", "/");
        convertedExpression = convertedExpression.replaceAll("-", "+");
        // The decoded bytes are turned into text with the platform default charset.
        return new String(CryptUtils.base64Decode(convertedExpression));
    }

    private String writeData(final byte[] data) throws IOException {
        // createTempFile puts a random part between the prefix and .zip, giving unique names such
        // as test4821.zip; it throws IOException if the repository directory cannot be written.
        File zipFile = File.createTempFile(TEST, ".zip", workingDirectory);
        logger.finest("writing test data to disk at: " + zipFile.getPath());
        FileOutputStream out = new FileOutputStream(zipFile);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        // This path string is the job identity used everywhere else, and the purge compares it
        // with the results of listFiles.
        return zipFile.getPath();
    }

    @Override
    public void deleteTest(final ScheduledTest test) throws SchedulerException {
        // The file path is read before deletion because the job data holding it is gone once the
        // job is deleted; an unknown test deletes neither a job nor a file.
        JobKey jobKey = jobKeyForTest(test);
        String file = null;
        if (jobKey != null) {
            JobDetail detail = scheduler.getJobDetail(jobKey);
            if (detail != null) {
                file = (String)detail.getJobDataMap().get(TestJob.FILE_KEY);
            }
        }
        if (jobKey != null) {
            scheduler.deleteJob(jobKey);
        }
        logger.finest("scheduled job deleted, removing file: " + file);
        // The zip is removed only after its job, so a deleteJob that throws leaves the file in
        // place for the job that is still registered.
        if (file != null) {
            File f = new File(file);
            f.delete();
        }
    }

    @Override
    public void setTestPaused(final ScheduledTest test, final boolean paused) throws SchedulerException {
        JobKey jobKey = jobKeyForTest(test);
        // pauseJob pauses every trigger of the job at once.
        if (paused) {
            this.scheduler.pauseJob(jobKey);
        } else {
            // On resume, cron triggers still on the smart misfire policy are rebuilt to start now
            // with do-nothing misfire handling, then rescheduled. Any other trigger (including a
            // run-once trigger) is resumed normally, so missed fires are not replayed.
            List<Trigger> listoftriggers = (List<Trigger>)scheduler.getTriggersOfJob(jobKey);
            for (Trigger trigger : listoftriggers) {
                // Because the rebuilt trigger is set to do-nothing, any one trigger is rebuilt at
                // most once, and later resumes take the else branch.
                if (trigger instanceof CronTriggerImpl
                        && compareNullAndEquals(test.getGroup(), jobKey.getGroup())
                        && compareNullAndEquals(test.getJobName(), jobKey.getName())
                        && trigger.getMisfireInstruction() == CronTrigger.MISFIRE_INSTRUCTION_SMART_POLICY) {
                    // getTriggerBuilder keeps the trigger's key, job and cron schedule, so the
                    // rebuilt trigger replaces the old one under the same key.
                    TriggerBuilder tb = trigger.getTriggerBuilder();
                    CronTriggerImpl newTrigger = (CronTriggerImpl)tb.startNow().build();
                    newTrigger.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
                    scheduler.rescheduleJob(trigger.getKey(), newTrigger);
                } else {
                    // resumeJob acts on every trigger of the job, not only the one in this
                    // iteration.
                    this.scheduler.resumeJob(jobKey);
                }
            }
        }
    }

    @Override
    public void runNow(final ScheduledTest test) throws SchedulerException {
        // Fires the job once right away through a new one-off trigger, leaving its own schedule
        // unchanged.
        this.scheduler.triggerJob(jobKeyForTest(test));
    }

    @Override
    public void purgeStaleTestZipFiles() {
        try {
            final long currentTime = System.currentTimeMillis();
            File[] zipFiles = workingDirectory.listFiles(new FileFilter() {

                @Override
                public boolean accept(final File f) {
                    if (f.isDirectory()) {
                        return false;
                    }
                    // only test zip files over a minute old
                    if (f.getName().startsWith(TEST) && f.getName().endsWith(".zip") && (currentTime - f.lastModified()) > 60000l) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Matching uses File.equals, so FILE_KEY must hold the same path form that listFiles
            // returns, as writeData's zipFile.getPath() does.
            Set<File> testFiles = new HashSet<File>();
            GroupMatcher<JobKey> matcher = GroupMatcher.anyJobGroup();
            // Gathered from every job group, so a file referenced by any job survives.
            Set<JobKey> jobKeys = scheduler.getJobKeys(matcher);
            for (JobKey jobKey : jobKeys) {
                JobDetail detail = scheduler.getJobDetail(jobKey);
                String file = (String)detail.getJobDataMap().get(TestJob.FILE_KEY);
                File f = new File(file);
                testFiles.add(f);
            }
            for (File zf : zipFiles) {
                if (!testFiles.contains(zf)) {
                    logger.finest("Purging test file: " + zf);
                    zf.delete();
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "An exception occurred purging stale test zip files", e);
        }
    }

    private void ensureDatabaseSetup(final String url)
            throws Exception {
        // Connects through the H2 driver directly, before Quartz has a data source of its own.
        Connection connection = new Driver().connect(url, null);
        // No qrtz_job_details table means a fresh database, which gets the full schema; an
        // existing one with any version other than 2.2.x, including no readable version, is
        // migrated from the older layout.
        if (!isTable(connection, "qrtz_job_details")) {
            runScript(connection, "dbinit_quartz_schema_2.2.x.sql");
        } else if (!"2.2.x".equals(getVersion(connection))) {
            runScript(connection, "dbmigrate_quartz_schema_1.6.x_to_2.2.x.sql");
        }
        connection.close();
    }

    /**
     * A missing table or missing row ends in an SQLException and yields the empty string, which
     * ensureDatabaseSetup treats as needing migration.
     */
    private String getVersion(final Connection connection) {
        String sql = "SELECT property_value FROM zaldarex_properties WHERE property_key='version'";
        try {
            ResultSet resultSet = connection.createStatement().executeQuery(sql);
            resultSet.first();
            return resultSet.getString("property_value");
        } catch (SQLException e) {
            return "";
        }
    }

    private boolean isTable(final Connection connection, final String tableName) {
        // A table counts as present when selecting from it raises no SQLException; any error, not
        // only a missing table, counts as absent.
        String sql = "SELECT 1 FROM " + tableName;
        try {
            connection.createStatement().executeQuery(sql);
        } catch (SQLException e) {
            return false;
        }
        return true;
    }

    private void runScript(final Connection connection, final String scriptName) throws Exception {
        InputStream inputStream = null;
        Scanner scanner = null;
        try {
            // The script is loaded from the classpath relative to this class's package.
            inputStream = this.getClass().getResourceAsStream(scriptName);
            scanner = new Scanner(inputStream) ;
            // The \A delimiter matches only the start of input, so next returns the whole script
            // as one string, which is executed in a single call.
            String sql = scanner.useDelimiter("\\A" ).next();
            connection.createStatement().execute(sql);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    private JobKey jobKeyForTest(final ScheduledTest test) throws SchedulerException {
        // A null job name never matches, so the caller gets a null key.
        if (test.getJobName() == null) {
            return null;
        }
        GroupMatcher<JobKey> matcher = GroupMatcher.anyJobGroup();
        Set<JobKey> jobKeys = scheduler.getJobKeys(matcher);
        for (JobKey jobKey : jobKeys) {
            // Group and name both have to match, with null equal only to null; the first matching
            // key is returned.
            if (compareNullAndEquals(test.getGroup(), jobKey.getGroup()) && compareNullAndEquals(test.getJobName(), jobKey.getName())) {
                return jobKey;
            }
        }
        return null;
    }

    private String getScheduledTestId(String fileName) {
        // Takes the text between the last test prefix and the last dot, so
        // /data/repository/test4821.zip gives 4821; a blank name or one without test gives null.
        if (!StringUtils.isBlank(fileName) && fileName.contains(TEST)) {
            return fileName.substring(fileName.lastIndexOf(TEST) + TEST.length(), fileName.lastIndexOf("."));
        }
        return null;
    }

    @Override
    public ScheduledTest getScheduledTest(String id) {
        // Lists every job and returns the first whose name contains id as a substring, or null;
        // since job names are zip paths, id 4821 matches /data/repository/test4821.zip.
        List<ScheduledTest> tests = getScheduledTests();
        for (ScheduledTest test : tests) {
            if (test.getJobName().contains(id)) {
                return test;
            }
        }
        return null;
    }

    /**
     * Null-aware equality: two nulls are equal, a null and a non-null are not, and otherwise
     * String.equals decides.
     */
    private boolean compareNullAndEquals(final String str1, final String str2) {
        if (str1 == null && str2 == null) {
            return true;
        }
        if (str1 != null && str2 == null) {
            return false;
        }
        if (str1 == null && str2 != null) {
            return false;
        }
        if (str1.equals(str2)) {
            return true;
        }
        return false;
    }
}
