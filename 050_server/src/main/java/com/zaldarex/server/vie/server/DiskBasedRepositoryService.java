/*
 * Stores published project archives as zip files in one folder per domain under a repository root,
 * and keeps an in-memory landscape of ProjectInfo entries keyed by domain and environment that
 * answers every lookup. A publish writes the bytes to a temporary zip, reads its METADATA.xml
 * entry into ProjectMetadata, requires exactly one environment, and may replace an earlier project
 * with the same UUID, environment and version. The new entry then goes into the landscape and the
 * dashboard, and listeners hear of the creation or replacement. init must run after construction:
 * it registers the listeners and reloads the stored zips of each domain, oldest first. Removing an
 * entry from the landscape calls back valueRemoved, which deletes that entry's zip and writes an
 * audit record.
 */
package com.zaldarex.server.vie.server;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Table;
import com.zaldarex.server.container.server.FileUtils;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.landscape.DomainLandscape;
import com.zaldarex.server.container.server.domains.landscape.DomainLandscapeListener;
import com.zaldarex.server.container.server.domains.landscape.DomainMap;
import com.zaldarex.server.container.server.domains.landscape.DomainSetLandscape;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainsNeverInUseResponder;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.server.util.EMFSerialisationHelper;
import com.zaldarex.server.container.server.util.NotificationService;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.server.agent.StubInstance;
import com.zaldarex.server.vie.server.agent.alt.ProjectArtifact;
import com.zaldarex.server.vie.server.dashboard.DashboardService;
import com.zaldarex.server.vie.server.dispatch.handler.WireFactory;
import com.zaldarex.server.vie.server.model.vie1.Dashboard;
import com.zaldarex.server.vie.server.model.vie1.util.Vie1Switch;
import com.zaldarex.server.vie.server.nls.VieNLSResources;
import com.zaldarex.server.vie.server.project.ProjectInfo;
import com.zaldarex.server.vie.server.project.ProjectMetadataParser;
import com.zaldarex.server.vie.server.project.ProjectType;
import com.zaldarex.server.vie.server.stub.StubConfiguration;
import com.zaldarex.vie.comms.deployment1.DatabaseComponent;
import com.zaldarex.vie.comms.deployment1.Environment;
import com.zaldarex.vie.comms.deployment1.EnvironmentTask;
import com.zaldarex.vie.comms.deployment1.Event;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.deployment1.Property;
import com.zaldarex.vie.comms.deployment1.ServiceComponent;
import com.zaldarex.vie.comms.deployment1.Stub;
import com.zaldarex.vie.comms.deployment1.Stubable;
import com.zaldarex.vie.comms.deployment1.Tag;
import com.zaldarex.vie.comms.deployment1.util.DeploymentSwitch;
import com.zaldarex.vie.comms.util.InvalidObjectException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.lang.NullArgumentException;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Serves as repository, project service and listener of both the domain service and its own
 * landscape. The landscape holds all project state, and the zip files on disk follow its removals
 * through the valueRemoved callback.
 */
public class DiskBasedRepositoryService implements RepositoryService, DomainServiceListener,
        DomainLandscapeListener<ProjectInfo>, ProjectService {
    private static final Logger logger = Logger.getLogger(DiskBasedRepositoryService.class.getName());
    /**
     * A zip entry counts as metadata when its name contains this text, so an entry inside a folder
     * of the archive also matches.
     */
    private static final String METADATA_FILE_NAME = "METADATA.xml";
    /**
     * Suffix of every stored archive. It is also stripped from a file name to give the project's
     * unique id.
     */
    private static final String REPOSITORY_FILE_EXTN = ".zip";
    private final DomainService domainService;
    private final AuditService auditService;
    /**
     * Root of the store. Each domain gets a subfolder named String.valueOf of its domain id, and
     * schedule data is read directly from this root.
     */
    private final File repositoryDirectory;
    private final EMFSerialisationHelper serialisationHelper;
    /**
     * Index of ProjectInfo entries by domain and environment. Lookups scan it rather than the
     * disk, and the service listens to it so that removals delete the matching files.
     */
    private final DomainLandscape<ProjectInfo, Set<ProjectInfo>> landscape;
    private final DashboardService dashboardService;
    /**
     * Fans out created, replaced and deleted notifications to the registered
     * ProjectServiceListeners through the notification service passed to the constructor.
     */
    private final ProjectServiceListener.FairDelegate listeners;

    /**
     * Builds state only and registers no listeners. init must be called afterwards, or domain
     * events and landscape removals are not seen and no stored project is loaded.
     */
    public DiskBasedRepositoryService(String repositoryDirectory,
            DomainService domainService, AuditService auditService,
            DashboardService dashboardService, NotificationService notificationService) {
        this.serialisationHelper = new EMFSerialisationHelper();
        this.repositoryDirectory = new File(repositoryDirectory);
        this.domainService = domainService;
        this.auditService = auditService;
        // The landscape is configured to auto-create environments in its map and is given a
        // responder that treats domains as never in use.
        this.landscape = new DomainSetLandscape<ProjectInfo>(domainService,
                DomainsNeverInUseResponder.INSTANCE,
                new DomainMap.Config[]{DomainMap.Config.AUTO_CREATE_ENVIRONMENTS});
        this.dashboardService = dashboardService;
        this.listeners = new ProjectServiceListener.FairDelegate(notificationService);
        logger.info("Disk based repository service created using: "
                + this.repositoryDirectory.getAbsolutePath());
    }

    /**
     * Listeners are registered before any file is loaded, so landscape callbacks raised while
     * loading already reach this service. Each domain visible to the internal security context is
     * then rebuilt from its zip files.
     */
    public void init() {
        this.domainService.addListener(this);
        this.landscape.addListener(this);
        List<DomainReference> domains = domainService.getDomainReferences(SecurityContext.INTERNAL);
        for (DomainReference domain : domains) {
            DomainId domainId = domain.getLogicalidentifier();
            // Files come oldest first. When two files share project UUID, environment and version,
            // the newer one is processed later and replaces the older through
            // findProjectOnOverwrite.
            List<File> files = getDomainFilesDateOrder(domainId);
            logger.info(files.size() + " project files found for domain " + domainId.id);
            for (File file : files) {
                // A failure is logged for that file and the loop moves on, so one unreadable
                // archive does not stop the rest of the repository from loading.
                try {
                    ProjectMetadataParser parser = getMetadataParserFromProjectFile(domainId, file);
                    processProjectMetadata(parser, getProjectIDFromProjectFile(file));
                } catch (UnableToPublishProjectException e) {
                    logger.log(Level.SEVERE, "Failed to initialise repository service from stored project file: "
                            + file.getPath(), e);
                }
            }
        }
    }

    /**
     * Returns the domain folder's .zip files sorted by last-modified time, earliest first.
     * getDirectoryForDomain creates the folder when it is missing.
     */
    private List<File> getDomainFilesDateOrder(DomainId domainId) {
        File domainFolder = getDirectoryForDomain(domainId);
        //Get all the domain project files
        File[] files = domainFolder.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.getName().endsWith(REPOSITORY_FILE_EXTN);
            }
        });
        // listFiles returns null when the path is not a readable directory. That case becomes an
        // empty list, so callers can iterate without a null check.
        List<File> fileList = files != null
                ? new ArrayList<File>(Arrays.asList(files))
                : new ArrayList<File>();

        //Sort files in date order.
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                // Long.compare compares the timestamps without the overflow risk of subtracting
                // them. Collections.sort is stable, so files with equal times keep their listing
                // order.
                return Long.compare(o1.lastModified(), o2.lastModified());
            }
        });
        return fileList;
    }

    /**
     * Publishes an archive. It auto-creates the domain if unknown, saves the bytes in the domain
     * folder, parses the metadata, checks the lock of the publish environment for the current
     * user, and registers the project. Any exception leaves publishSucceeded false, so the finally
     * block rolls the work back before the exception propagates.
     */
    @Override
    public void storeProject(Domain domain, byte[] data) throws IOException,
    		InvalidProjectPublishContentsException, UnableToDeleteProjectException {
        // Recorded so a failed publish deletes only a domain that this call created, never one
        // that already existed.
        boolean domainCreated = false;
        if (!domainService.domainExists(domain)) {
            logger.info("Domain " + domain.getId() + " auto-created as part of publish: "
                    + domain.getName());
            domainService.addDomain(domain);
            domainCreated = true;
        }
        DomainId domainId = new DomainId(domain.getId());
        File storedFile = null;
        File directoryOnDisk = null;
        boolean publishSucceeded = false;
        try {
            directoryOnDisk = getDirectoryForDomain(domainId);
            // Save file to disk.
            storedFile = storeData(directoryOnDisk, data);
            //Extract EMF metadata object.
            ProjectMetadataParser parser = getMetadataParserFromProjectFile(domainId, storedFile);
            // The lock check comes after the file is stored and parsed, because the target
            // environment is known only from the metadata inside the archive.
            EnvironmentId publishEnvId = getSinglePublishEnvironmentFromMetadata(parser);
            this.domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(publishEnvId);
            // The generated temporary file name, minus .zip, becomes the project's unique id, and
            // the same name is found again by init after a restart.
            processProjectMetadata(parser, getProjectIDFromProjectFile(storedFile));
            publishSucceeded = true;
        } finally {
            if (!publishSucceeded) {
                if (domainCreated) {
                    // A created domain that reports itself in use is left in place and only
                    // logged. The original publish exception still propagates.
                    DomainInUseResponse deleteDomain = domainService.deleteDomain(domain);
                    if (deleteDomain.isInUse()) {
                        logger.severe("Failed to delete domain '" + domain
                                + "' created by project store as it is in use");
                    }
                }
                // The stored zip is removed so that a later init does not reload a rejected
                // publish.
                if (storedFile != null) {
                    storedFile.delete();
                }
                // File.delete removes a directory only when it is empty, so the domain folder
                // disappears only if no other project file remains in it.
                if (directoryOnDisk != null) {
                    directoryOnDisk.delete();
                }
            }
        }
    }

    /**
     * Reads the metadata text from the archive and parses it into a parser for this domain. A
     * missing entry or an unreadable zip gives one localized error, and XML that is not a
     * ProjectMetadata gives another. Both are thrown as InvalidProjectPublishContentsException.
     */
    private ProjectMetadataParser getMetadataParserFromProjectFile(DomainId domainId, File storedFile)
            throws InvalidProjectPublishContentsException {
        String xml = getDataFromFile(storedFile);
        if (xml == null) {
            logger.warning("Failed to find project metadata from file: "
                    + storedFile.getPath());
            throw new InvalidProjectPublishContentsException(VieNLSResources.getInstance().get(
                    "DiskBasedRepositoryService_couldNotReadFile"));
        }
        ProjectMetadata metadata = readMetadata(xml);
        if (metadata == null) {
            logger.info("Failed to parse projectmetadata XML from publish request");
            throw new InvalidProjectPublishContentsException(VieNLSResources.getInstance().get(
                    "DiskBasedRepositoryService_invalidMetadata"));
        }
        return new ProjectMetadataParser(domainId, metadata);
    }

    /**
     * Strips the .zip suffix from the file name, so a stored file such as vapp123.zip yields the
     * id vapp123. A null file raises NullArgumentException.
     */
    private static String getProjectIDFromProjectFile(File projectFile) {
        if (projectFile == null) {
            throw new NullArgumentException("Project file must not be null");
        }
        return projectFile.getName().replaceAll(REPOSITORY_FILE_EXTN, "");
    }

    /**
     * The order of steps matters. An overwritten project is removed from the landscape before the
     * new entry is added, so the environment never holds both versions. After that the dashboard
     * is updated and listeners receive either a replaced event with the old and new Project or a
     * created event.
     */
    private void processProjectMetadata(ProjectMetadataParser metadataParser,
            String uniqueProjectID) throws InvalidProjectPublishContentsException,
            UnableToDeleteProjectException {
        EnvironmentId publishEnvId = getSinglePublishEnvironmentFromMetadata(metadataParser);
        ProjectMetadata metadata = metadataParser.getSourceMetadata();
        ProjectInfo replacing = findProjectOnOverwrite(publishEnvId, metadata);
        if (replacing != null) {
            logger.info("Deleting project " + replacing.getUniqueId() + " data as project is being overwritten");
            // Removing the old entry goes through deleteProjectData. That runs the environment
            // lock check and lets the landscape removal delete the old zip.
            deleteProjectData(publishEnvId.domainId, replacing.getUniqueId());
        }
        ProjectInfo info = new ProjectInfo(uniqueProjectID, metadataParser.getDomainId(), metadata);
        this.landscape.add(publishEnvId, info);
        this.dashboardService.addProject(publishEnvId, metadata, uniqueProjectID);
        //Inform listeners
        if (replacing != null) {
            logger.info("Project " + replacing.getUniqueId() + " has been replaced with project " + info.getUniqueId());
            listeners.onProjectReplaced(buildProject(replacing), buildProject(info));
        } else {
            logger.info("Project " + info.getUniqueId() + " has been created");
            listeners.onProjectCreated(buildProject(info));
        }
    }

    /**
     * The metadata must name exactly one environment. Zero and several environments are both
     * rejected with the same localized message.
     */
    private EnvironmentId getSinglePublishEnvironmentFromMetadata(ProjectMetadataParser metadataParser)
            throws InvalidProjectPublishContentsException {
        List<EnvironmentId> environments = metadataParser.getEnvironments();
        if (environments.size() != 1) {
            throw new InvalidProjectPublishContentsException(VieNLSResources.getInstance()
            		.get("DiskBasedRepositoryService_multipleEnvironmentPublish"));
        }
        return environments.get(0);
    }

    /**
     * <code>
     * (Only one project uuid, domain, environment, major, minor) &&
     *    overwriteCandidate &&-> overwriteResult;
     *  (true, true) -> allow
     *  (true, false) -> reject
     *  (false, true) -> ignore
     *  (false, false) -> ignore
     * </code>
     */
    private ProjectInfo findProjectOnOverwrite(EnvironmentId environmentId,
            ProjectMetadata newMetadata) throws UnableToDeleteProjectException,
            InvalidProjectPublishContentsException {
        // Only projects already in the target environment are candidates. A candidate matches when
        // UUID, first environment name ignoring case, and major and minor version all equal those
        // of the new metadata. A match is returned so the caller replaces it. With no match the
        // result is null, and the new project is added next to any other versions.
        Set<ProjectInfo> existingInfos = this.landscape.get(environmentId);
        for (ProjectInfo existingInfo : existingInfos) { // Probably only one
            ProjectMetadata existingMetadata = existingInfo.getMetadata();
            ProjectDetails existingDetails = existingMetadata.getProjectDetails();
            ProjectDetails newDetails = newMetadata.getProjectDetails();
            if (existingDetails.getProjectUUID().equals(newDetails.getProjectUUID())
                    && environmentsMatch(existingMetadata, newMetadata)
                    && existingDetails.getVersionMajor() == newDetails.getVersionMajor()
                    && existingDetails.getVersionMinor() == newDetails.getVersionMinor()) {
                Set<String> oldIDs = new HashSet<String>();
                Set<String> newIDs = new HashSet<String>();
                getStubIDsInProject(existingMetadata, oldIDs);
                getStubIDsInProject(newMetadata, newIDs);
                // A new version may add stubs but must keep every stub UUID of the version it
                // replaces. For example, old {a,b} and new {a,b,c} passes, while new {a,c} is
                // rejected.
                if (!newIDs.containsAll(oldIDs)) {
                    String message = VieNLSResources.getInstance().get(
                            "DiskBasedRepositoryService_overwriteMissingStubs");
                    // The old version is formatted as major.minor into the localized template, so
                    // major 2 and minor 3 give 2.3.
                    message = MessageFormat.format(message, existingDetails.getVersionMajor()
                            + "." + existingDetails.getVersionMinor());
                    throw new InvalidProjectPublishContentsException(message);
                }
                return existingInfo;
            }
        }
        return null;
    }

    /**
     * Collects the UUID of every stub reachable from the project into foundIDs. Service components
     * are walked through their operations, stubs and children, database components through their
     * children; for other stub holders only their own stubs are added.
     */
    private static void getStubIDsInProject(ProjectMetadata project, final Set<String> foundIDs) {
        // Every case returns TRUE, so the EMF switch stops at the case it dispatches to and does
        // not go on to supertype cases.
        new DeploymentSwitch<Boolean>() {
            @Override
            public Boolean caseProjectMetadata(ProjectMetadata object) {
                for (EObject child : object.getComponents()) {
                    doSwitch(child);
                }
                return Boolean.TRUE;
            }

            @Override
            public Boolean caseServiceComponent(ServiceComponent component) {
                for (com.zaldarex.vie.comms.deployment1.Operation op : component.getOperations()) {
                    doSwitch(op);
                }
                for (Stub stub : component.getStubs()) {
                    doSwitch(stub);
                }
                for (com.zaldarex.vie.comms.deployment1.Component child : component.getChildren()) {
                    doSwitch(child);
                }
                return Boolean.TRUE;
            }

            @Override
            public Boolean caseStubable(Stubable object) {
                for (Stub stub : object.getStubs()) {
                    foundIDs.add(stub.getUuid());
                }
                // This case is the only path into the children of a database component, because
                // the switch has no case dedicated to databases.
                if (object instanceof DatabaseComponent) {
                    for (com.zaldarex.vie.comms.deployment1.Component child : ((DatabaseComponent) object)
                            .getChildren()) {
                        doSwitch(child);
                    }
                }
                return Boolean.TRUE;
            }

            @Override
            public Boolean caseStub(Stub object) {
                foundIDs.add(object.getUuid());
                return Boolean.TRUE;
            }
        }.doSwitch(project);
    }

    /**
     * Compares only the first environment of each metadata's domain, by name and ignoring case, so
     * Test and TEST match. Two null domains, two domains without environments, or two null names
     * also match. Exactly one side without environments is a mismatch.
     */
    private boolean environmentsMatch(ProjectMetadata existingMetadata, ProjectMetadata newMetadata) {
        com.zaldarex.vie.comms.deployment1.Domain existingDomain = existingMetadata.getDomain();
        com.zaldarex.vie.comms.deployment1.Domain newDomain = newMetadata.getDomain();
        if (existingDomain == null && newDomain == null) {
            return true;
        }

        //If no environments for both
        if ((existingDomain.getEnvironments().size() == 0 && newDomain.getEnvironments().size() == 0)) {
            return true;
        }
        //If a missmatch in number of environmnets
        if ((existingDomain.getEnvironments().size() == 0 || newDomain.getEnvironments().size() == 0)) {
            return false;
        }

        Environment existingEnvironment = existingDomain.getEnvironments().get(0);
        Environment newEnvironment = newDomain.getEnvironments().get(0);
        String existingName = existingEnvironment.getName();
        String newName = newEnvironment.getName();

        if (existingName == null && newName == null) {
            return true;
        }
        if (existingName.equalsIgnoreCase(newName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null both for a root object of another type and for a document that fails to parse,
     * and leaves it to the caller to turn null into a publish error.
     */
    private ProjectMetadata readMetadata(String xml) {
        try {
            EObject object = this.serialisationHelper.getFromXML(xml);
            if (object instanceof ProjectMetadata) {
                return (ProjectMetadata) object;
            } else {
                logger.severe("Invalid EMF object received, expected ProjectMetadata but was: "
                        + object.getClass().getName());
            }
        } catch (InvalidObjectException e) {
            logger.severe("Invalid EMF object read from file.");
        }
        return null;

    }

    /**
     * createTempFile puts a uniquely named vapp…zip file directly in the domain folder. Because
     * that name becomes the project id, two stored projects in one folder never share an id.
     */
    private File storeData(File directoryOnDisk, byte[] data) throws IOException {
        File tmp = File.createTempFile("vapp", REPOSITORY_FILE_EXTN, directoryOnDisk);

        logger.finest("writing input data to disk at: " + tmp.getPath());
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            // let's tidy up just in case
            out.flush();
            out.close();
        }
        return tmp;

    }

    /**
     * Returns the UTF-8 text of the first entry whose name contains METADATA.xml. It returns null
     * when the archive has no such entry or cannot be read as a zip, and those errors are logged
     * as warnings. The finally blocks close the entry stream and the zip file, including on the
     * early return.
     */
    private String getDataFromFile(File deployment) {
        try {
            ZipFile zipFile = new ZipFile(deployment.getPath());
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.getName().contains(METADATA_FILE_NAME)) {
                        InputStream inputStream = null;
                        try {
                            inputStream = zipFile.getInputStream(entry);
                            String data = getStringFromStream(inputStream);
                            return data;
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                }
            } finally {
                zipFile.close();
            }
        } catch (ZipException e) {
            logger.log(Level.WARNING, "Error reading file :" + deployment.getAbsolutePath(), e);
        } catch (IOException e) {
            logger.log(Level.WARNING, "Error reading file :" + deployment.getAbsolutePath(), e);
        }
        return null;
    }

    private String getStringFromStream(InputStream inputStream) {
        Scanner scanner = null;
        try {
            // Scanner is the only "nice" way of reading an whole input stream in java
            scanner = new Scanner(inputStream, "UTF-8");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // remaining stream as one token.
            scanner.useDelimiter("\\A");
            String data = scanner.next();
            return data;
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
    }

    /**
     * Scans every project of every domain and environment for the id. It reads the zip from that
     * project's domain folder and returns null when no project has the id.
     */
    @Override
    public byte[] getProjectData(String uniqueId) throws IOException {
		/*
		 * Has to iterate over all projects.
		 */
        Set<ProjectInfo> infos = this.landscape.get(DomainLandscape.DOMAIN_WILDCARD,
                DomainLandscape.ENVIRONMENT_WILDCARD);
        for (ProjectInfo projectInfo : infos) {
            if (projectInfo.getUniqueId().equals(uniqueId)) {
                DomainId domainId = projectInfo.getDomainId();
                File file = getFileForProject(domainId, uniqueId);
                byte[] bytes = getFileData(file);
                return bytes;
            }
        }
        return null;
    }

    /**
     * Reads <id>.zip directly under the repository root, not under a domain folder. Both paths are
     * made canonical and the file must lie under the root. An id such as ../x resolves outside the
     * root and raises IOException before any read.
     */
    @Override
    public byte[] getScheduleProjectData(String uniqueId) throws IOException {
        String filename = String.format("%s.zip", uniqueId);
        File base = repositoryDirectory.getCanonicalFile();
        File file = new File(repositoryDirectory, filename).getCanonicalFile();
        if (!file.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid project identifier: " + uniqueId);
        }
        byte[] bytes = getFileData(file);
        return bytes;
    }

    /**
     * Builds the path root/<domain id>/<unique id>.zip. As a side effect, getDirectoryForDomain
     * creates the domain folder if it is missing.
     */
    private File getFileForProject(DomainId domainId, String uniqueId) {
        return new File(getDirectoryForDomain(domainId), uniqueId + REPOSITORY_FILE_EXTN);
    }

    private File getDirectoryForDomain(Domain domain) {
        DomainId domainId = new DomainId(domain.getId());
        return getDirectoryForDomain(domainId);
    }

    /**
     * Each lookup creates the folder when absent, so even read-only calls can leave an empty
     * domain folder behind.
     */
    private File getDirectoryForDomain(DomainId domainId) {
        File domainFolder = new File(repositoryDirectory, String.valueOf(domainId.id));

        if (!domainFolder.exists()) {
            domainFolder.mkdirs();
        }
        return domainFolder;
    }

    /**
     * Returns false when the domain is unknown, or when a dashboard of any of its environments
     * shows an instance of a stub of this project. Otherwise it removes the project from the
     * landscape, sends one deletion event per removed entry, drops it from the dashboard, and
     * returns true.
     */
    @Override
    public boolean deleteProject(DomainId domainId, String projectID) {
        Domain domain = this.domainService.getDomain(domainId);
        if (domain == null) {
            return false;
        }
        boolean hasRunning = false;
        // The scan of environments and dashboards holds the domain service's lock object, the same
        // one that deleteProjectData takes.
        synchronized (this.domainService.getLockObject()) {
            Set<com.zaldarex.server.container.server.datamodel.Environment> envs = domainService.getEnvironments(domain);
            for (com.zaldarex.server.container.server.datamodel.Environment environment : envs) {
                Dashboard dashboard = dashboardService.getDashboard(domain, environment);
                if (dashboard == null) {
                    continue;
                }
                // The collector yields TRUE only when the project with this id has a stub
                // definition with at least one instance. A null or FALSE result counts as not
                // running.
                Boolean running = new RunningStubCollector(projectID).doSwitch(dashboard);
                if (Boolean.TRUE.equals(running)) {
                    hasRunning = true;
                    break;
                }
            }
        }
        if (!hasRunning) {
            Collection<ProjectInfo> projectInfos = deleteProjectData(domainId, projectID);
            for (ProjectInfo info : projectInfos) {
                listeners.onProjectDeleted(buildProject(info));
            }
            dashboardService.deleteProject(domain, projectID);
            return true;
        }
        return false;
    }

    /**
     * Under the domain lock, this collects every entry in the domain that has this id, together
     * with the environments that entry's metadata names. The lock check runs for each such
     * environment before anything is removed, so an exception leaves every entry in place. Each
     * entry is then removed from every environment, which reaches valueRemoved to delete the file.
     * Returns the removed entries, or an empty set when nothing matched.
     */
    private Collection<ProjectInfo> deleteProjectData(DomainId domainId, String uniqueId) {
        Set<ProjectInfo> projectInfos = new HashSet<>();
        synchronized (this.domainService.getLockObject()) {
            Set<ProjectInfo> allInfos = this.landscape.getFromEveryEnvironment(domainId);
            Set<EnvironmentId> environments = new HashSet<>();
            for (ProjectInfo info : allInfos) {
                if (uniqueId.equals(info.getUniqueId())) {
                    projectInfos.add(info);
                    environments.addAll(new ProjectMetadataParser(domainId, info.getMetadata()).getEnvironments());
                }
            }
            for (EnvironmentId environmentId : environments) {
                this.domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(environmentId);
            }
            for (ProjectInfo info : projectInfos) {
                this.landscape.removeFromEveryEnvironment(domainId, info);
            }
        }
        return projectInfos;
    }

    /**
     * Builds a Project for every stored entry across all domains and environments. The result is
     * an ImmutableSet, so callers cannot change it.
     */
    @Override
    public Set<Project> getProjects() {
        ImmutableSet.Builder<Project> projects = ImmutableSet.builder();
        for (ProjectInfo info : this.landscape.get(DomainLandscape.DOMAIN_WILDCARD,
                DomainLandscape.ENVIRONMENT_WILDCARD)) {
            projects.add(buildProject(info));
        }
        return projects.build();
    }

    /**
     * A null or empty id raises IllegalArgumentException. An id that matches no project returns
     * null, because buildProject maps null to null.
     */
    @Override
    public Project getProjectByArtifactId(String artifactId) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(artifactId), "Artifact id must not be blank");
        ProjectInfo info = null;
        for (ProjectInfo candidate : this.landscape.get(DomainLandscape.DOMAIN_WILDCARD,
                DomainLandscape.ENVIRONMENT_WILDCARD)) {
            if (artifactId.equals(candidate.getUniqueId())) {
                info = candidate;
                break;
            }
        }
        return buildProject(info);
    }

    @Override
    public void addListener(ProjectServiceListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(ProjectServiceListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Converts one stored entry into the Project view. Identity and publication data come from
     * ProjectDetails, and a VIRTUALIZATION artifact is built for the sole environment and version.
     * Components, operations and stubs are then collected by a fresh ProjectBuilder, and
     * operations are grouped by component id so that each component lists its own API and database
     * operations.
     */
    private static Project buildProject(ProjectInfo info) {
        if (info == null) {
            return null;
        }
        ProjectMetadata metadata = info.getMetadata();
        ProjectDetails detail = metadata.getProjectDetails();
        ProjectMetadataParser parser = new ProjectMetadataParser(info.getDomainId(), metadata);

        Project.Builder project = Project.builder();
        project.domainId(info.getDomainId().id);
        project.name(detail.getProjectName());
        project.externalProjectId(detail.getProjectUUID());
        // A published time of 0 is treated as unknown and becomes null in the activity.
        Long at = detail.getPublished() != 0L ? detail.getPublished() : null;
        Activity publication = new Activity(Activity.Type.PROJECT_PUBLISHED, at,
                detail.getPublishedBy());
        project.publication(publication);

        // getOnlyElement throws unless the metadata names exactly one environment. Publishing
        // enforces the same rule before an entry is stored.
        EnvironmentId soleEnvironment = Iterables.getOnlyElement(parser.getEnvironments());
        project.environmentName(soleEnvironment.name);

        Version version = new Version(detail.getVersionMajor(), detail.getVersionMinor());
        ProjectArtifact.Builder file = ProjectArtifact.builder();
        file.artifactId(info.getUniqueId());
        file.type(ProjectType.VIRTUALIZATION);
        file.domainId(info.getDomainId().id);
        file.environment(soleEnvironment.name);
        file.version(version);
        project.artifact(file.build());

        ProjectBuilder projectBuilder = new ProjectBuilder(soleEnvironment.name, info.getUniqueId(), version);
        for (com.zaldarex.vie.comms.deployment1.Component vieComponent : metadata.getComponents()) {
            if (vieComponent instanceof ServiceComponent) {
                projectBuilder.handle((ServiceComponent) vieComponent);
            } else if (vieComponent instanceof DatabaseComponent) {
                projectBuilder.handle((DatabaseComponent) vieComponent);
            } else {
                logger.warning("Unknown component type: " + vieComponent);
            }
        }
        // Database operations are built before API operations. Each kind goes both into the
        // project's operation list and into the multimap keyed by the id of its component.
        Multimap<String, Operation> operationsByComponentId = HashMultimap.create();
        for (Operation.Builder database : projectBuilder.databasesByName.values()) {
            Operation built = database.build();
            project.operations(built);
            operationsByComponentId.put(built.componentId, built);
        }
        for (Operation.Builder operation : projectBuilder.operationsByName.values()) {
            Operation built = operation.build();
            project.operations(built);
            operationsByComponentId.put(built.componentId, built);
        }
        for (Component.Builder component : projectBuilder.componentsByName.values()) {
            // A component without operations gets the multimap's empty collection rather than
            // null.
            component.operations(operationsByComponentId.get(component.id));
            project.components(component.build());
        }
        for (StubDefinition.Builder stub : projectBuilder.stubs) {
            project.stubs(stub.build());
        }
        return project.build();
    }

    /**
     * Copies identity, description, external id, and the created, updated and published activities
     * from the metadata stub. It then builds the configuration from the stub's properties, adds
     * input tags and passthrough events to that configuration, and adds lifecycle tasks to the
     * definition.
     */
    private static StubDefinition.Builder buildStub(Stub stub, Version version,
            StubDefinition.StubType type) {
        StubDefinition.Builder definition = StubDefinition.builder(stub.getUuid());
        definition.version(version);
        definition.name(stub.getName());
        definition.description(stub.getDescription());
        definition.type(type);
        definition.externalId(stub.getExternalId());
        // Created, updated and published times of 0 become null.
        Long createdAt = stub.getCreated() != 0L ? stub.getCreated() : null;
        definition.created(new Activity(Activity.Type.STUB_DEFINITION_CREATED, createdAt,
                stub.getCreatedBy()));
        Long updatedAt = stub.getUpdated() != 0L ? stub.getUpdated() : null;
        definition.lastUpdated(new Activity(Activity.Type.STUB_DEFINITION_UPDATED, updatedAt,
                stub.getUpdatedBy()));
        Long publishedAt = stub.getPublished() != 0L ? stub.getPublished() : null;
        definition.published(new Activity(Activity.Type.PROJECT_PUBLISHED, publishedAt,
                stub.getPublishedBy()));
        // The configuration is built from properties first, which may already add inputs taken
        // from tag. properties. buildInputs then adds the stub's input tags into the same input
        // set.
        StubConfiguration.Builder config = buildConfiguration(stub.getProperties(), version);
        buildInputs(stub.getInputTags(), config.inputs(), version);
        buildEnvironmentTasks(stub.getEnvironmentTasks(), definition.lifecycleTasks());
        buildPassthrough(stub.getEvents(), config);
        definition.configuration(config.build());
        return definition;
    }

    /**
     * Each environment task becomes a lifecycle task made of its name and resource id, added to
     * the definition's set.
     */
    private static void buildEnvironmentTasks(List<EnvironmentTask> src,
            Set<StubDefinition.LifecycleTask> dest) {
        for (EnvironmentTask task : src) {
            dest.add(new StubDefinition.LifecycleTask(task.getName(), task.getResourceId()));
        }
    }

    /**
     * Each event is converted to its wire form by a new WireFactory and kept as a passthrough
     * event of the configuration.
     */
    private static void buildPassthrough(EList<Event> events, StubConfiguration.Builder config) {
        for (Event event : events) {
            config.passthroughEvents(new WireFactory().createEvent(event));
        }
    }

    /**
     * Each tag becomes an input whose set of valid versions contains only this version.
     */
    private static void buildInputs(List<Tag> src, Set<StubConfiguration.Input> dest, Version version) {
        for (Tag tag : src) {
            dest.add(new StubConfiguration.Input(tag.getName(), tag.getValue(), Collections.singleton(version)));
        }

    }

    /**
     * Maps known property names onto configuration settings. Null or empty values are skipped,
     * numbers that fail to parse and unknown log levels are logged and ignored, and unknown names
     * are dropped unless they start with tag. Response-time settings collect in one builder that
     * is applied once after the loop, so the order of the min, max and distribution properties has
     * no effect.
     */
    private static StubConfiguration.Builder buildConfiguration(Collection<Property> properties,
            Version version) {
        StubConfiguration.Builder config = StubConfiguration.builder();
        StubInstance.ResponseTimeDistribution.Builder responseTime = StubInstance.ResponseTimeDistribution
                .builder();
        for (Property property : properties) {
            String value = property.getValue();
            if (Strings.isNullOrEmpty(value)) {
                continue;
            }

            switch (property.getName()) {
            case "stub.workerThreadCount":
                try {
                    config.workerThreadCount(Integer.valueOf(value));
                } catch (NumberFormatException e) {
                    logger.finer("Worker thread count " + value
                            + " could not be parsed as a integer");
                }
                break;

            case "stub.log.level":
                switch (value) {
                case "NONE":
                    config.logLevel(StubInstance.LogLevel.NONE);
                    break;
                case "NORMAL":
                    config.logLevel(StubInstance.LogLevel.NORMAL);
                    break;
                case "DEBUG":
                    config.logLevel(StubInstance.LogLevel.DEBUG);
                    break;
                default:
                    logger.fine("Unknown log level: " + value);
                }
                break;

            case "instance.dedicated":
                config.dedicatedEngine(Boolean.parseBoolean(value));
                break;

            case "instance.jvmOptions":
                // De-escape options that have been space encoded
                Pattern spaceEncodedPattern = Pattern.compile("[^\\\\] ");
                Matcher matcher = spaceEncodedPattern.matcher(value);
                int lastMatch = 0;
                // find(lastMatch) searches from the end of the previous separator. Each option
                // therefore runs from there to just before the next unescaped space, and the end -
                // 1 in the substring drops that space.
                while (matcher.find(lastMatch)) {
                    String decodedOption = value.substring(lastMatch, matcher.end() - 1);
                    config.jvmArguments().add(decodedOption.replace("\\ ", " "));
                    lastMatch = matcher.end();
                }
                // capture last option and escaped non-[^\]( ) combinations
                if (lastMatch < value.length()) {
                    String decodedOption = value.substring(lastMatch);
                    config.jvmArguments().add(decodedOption.replace("\\ ", " "));
                }
                break;

            case "stub.maxResponseTime":
                try {
                    int max = Integer.valueOf(value);
                    responseTime.max(max);
                } catch (NumberFormatException e) {
                    logger.finer("Default response time maximum delay " + value
                            + " could not be parsed as a long integer");
                }
                break;

            case "stub.minResponseTime":
                try {
                    int min = Integer.valueOf(value);
                    responseTime.min(min);
                    // The minimum is also used as the distribution's base value.
                    // stub.maxResponseTime sets only the upper bound.
                    responseTime.value(min);
                } catch (NumberFormatException e) {
                    logger.finer("Default response time minimum delay " + value
                            + " could not be parsed as a long integer");
                }
                break;

            // The distribution comes as a number: 0 and 3 map to FIXED, 1 to UNIFORM, 2 to
            // GAUSSIAN, and any other integer to NO_DELAY.
            case "stub.responseDistribution":
                int ordinal = -1;
                try {
                    ordinal = Integer.valueOf(value);
                } catch (NumberFormatException e) {
                    logger.finer("Default response time distribution " + value
                            + " could not be parsed as an integer");
                    // This break leaves the property switch, so a non-numeric value skips the
                    // mapping and the distribution type stays unset.
                    break;
                }
                switch (ordinal) {
                case 0:
                case 3:
                    responseTime.distributionType(StubInstance.ResponseTimeDistribution.DistributionType.FIXED);
                    break;
                case 1:
                    responseTime.distributionType(StubInstance.ResponseTimeDistribution.DistributionType.UNIFORM);
                    break;
                case 2:
                    responseTime.distributionType(StubInstance.ResponseTimeDistribution.DistributionType.GAUSSIAN);
                    break;
                default:
                    responseTime.distributionType(StubInstance.ResponseTimeDistribution.DistributionType.NO_DELAY);
                    break;
                }
                break;

            case "stub.disablePerformanceOptimisationsState":
                config.disablePerformanceOptimisations(Boolean.parseBoolean(value));
                break;

            case "agent.search.tags":
                // Splits the value on commas and drops empty pieces, so a,,b gives [a, b].
                config.agentTags(Splitter.on(',').omitEmptyStrings().splitToList(value));
                break;

            default:
                // A property named tag.region with value eu becomes input region with value eu for
                // this version.
                if (property.getName().startsWith("tag.")) {
                    String tag = property.getName().substring("tag.".length());
                    config.inputs().add(new StubConfiguration.Input(tag, value, version));
                }
                break;
            }
        }
        config.responseTimeDistribution(responseTime.build());
        return config;
    }

	/**
	 * Searches only the given domain, across all of its environments. A null id raises
	 * IllegalStateException, and an id with no match returns null.
	 */
	@Override
	public ProjectMetadata getMetadata(Domain domain, String uniqueId) {
		if (uniqueId == null) {
			throw new IllegalStateException("identifier shouldn't be null");
		}
		Set<ProjectInfo> infos = this.landscape.get(domain,
				                DomainLandscape.ENVIRONMENT_WILDCARD);
		for (ProjectInfo info : infos) {
			if (uniqueId.equals(info.getUniqueId())) {
				return info.getMetadata();
			}
		}
		return null;
	}

	/**
	 * Collects the metadata of every project in the domain, across all environments, into a new
	 * HashSet. The set is empty when the domain has no projects.
	 */
	@Override
	public Set<ProjectMetadata> getMetadata(Domain domain) {
		Set<ProjectInfo> infos = this.landscape.get(domain,
                DomainLandscape.ENVIRONMENT_WILDCARD);
		Set<ProjectMetadata> metadatas = new HashSet<>();
        for (ProjectInfo projectInfo : infos) {
            metadatas.add(projectInfo.getMetadata());
        }
		return metadatas;
	}

	@Override
	public Set<ProjectMetadata> getMetadata(Domain domain,
									com.zaldarex.server.container.server.datamodel.Environment environment) {
		// Same as the domain-wide lookup, but limited to one environment of the domain.
		Set<ProjectInfo> infos = this.landscape.get(domain, environment);
		Set<ProjectMetadata> metadatas = new HashSet<>();
        for (ProjectInfo projectInfo : infos) {
            metadatas.add(projectInfo.getMetadata());
        }
		return metadatas;
	}

	/**
	 * Matches by reference (==), not by equals. Only the exact ProjectMetadata instance held in
	 * the landscape, such as one returned by getMetadata, finds its id, while an equal copy
	 * returns null.
	 */
	@Override
	public String getUniqueId(ProjectMetadata data) {
		Set<ProjectInfo> infos = this.landscape.get(DomainLandscape.DOMAIN_WILDCARD,
                DomainLandscape.ENVIRONMENT_WILDCARD);
		for (ProjectInfo projectInfo : infos) {
			if (projectInfo.getMetadata() == data) {
				return projectInfo.getUniqueId();
			}
		}
		return null;
	}
	
	/**
	 * Returns the ALWAYS_READY constant, so deleting an environment never waits on this service.
	 */
	@Override
	public DomainServiceListener.DeletionReadinessMonitor prepareEnvironmentForDeletion(EnvironmentId environmentId) {
		return DomainServiceListener.DeletionReadinessMonitor.ALWAYS_READY;
	}

	/**
	 * Reads the whole file into an array sized from File.length(), and refuses files longer than
	 * Integer.MAX_VALUE bytes. read is repeated until the array is full or the stream ends. Ending
	 * short, for example when the file shrank after its length was taken, throws IOException. The
	 * stream is closed in every case.
	 */
	private byte[] getFileData(File file) throws FileNotFoundException, IOException {
		InputStream is = new FileInputStream(file);

        try {
            long length = file.length();

            if (length > Integer.MAX_VALUE) {
                throw new IOException("File too large: " + length);
            }

            byte[] bytes = new byte[(int) length];
            int offset = 0;
            int numRead = 0;

            while ((offset < bytes.length)
                    && ((numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)) {
                offset += numRead;
            }

            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
            return bytes;
        } finally {
            is.close();
        }
	}

	@Override
	public void environmentAdded(Domain domain, com.zaldarex.server.container.server.datamodel.Environment env) {
		// these don't interest us
	}

	@Override
	public void environmentDeleted(Domain domain, com.zaldarex.server.container.server.datamodel.Environment env) {
	}

	@Override
	public void domainAdded(Domain domain) {
	    // Creates the new domain's folder so that later publishes and loads find it in place.
	    File directoryOnDisk = getDirectoryForDomain(domain);
	    directoryOnDisk.mkdirs();
	}

	/**
	 * Deletes the domain folder with all of its project files. On failure, the problem is audited
	 * as a warning with the folder path and then thrown as a RuntimeException with a localized
	 * message.
	 */
	@Override
	public void domainDeleted(Domain domain) {
		File directory = getDirectoryForDomain(domain);
		boolean deleted = FileUtils.deleteAll(directory);
		if (!deleted) {
			auditService.log(Level.WARNING,
					"diskBasedRepositoryService_couldNotDeleteDomainDirectory",
					AuditAction.DELETE_DOMAIN_PROJECTS, domain, null, new String[] { directory.getAbsolutePath() });
			String message = NLSResources.getInstance().get(
					"diskBasedRepositoryService_couldNotDeleteDomainDirectory",
					new Object[] { directory.getAbsolutePath() });
			throw new RuntimeException(message);
		}
	}

	@Override
	public void onLockChanged(Domain domain, com.zaldarex.server.container.server.datamodel.Environment env) {
		//not interested
	}
	
	@Override
	public DomainInUseResponse isDomainInUse(Domain domain) {
	    // Reports every domain as not in use as far as this service is concerned.
	    return DomainNotInUseResponse.INSTANCE;
	}

	@Override
	public void valueAdded(Domain domain, com.zaldarex.server.container.server.datamodel.Environment environment,
			ProjectInfo value) {
		// These are provided to us.
	}

	/**
	 * Landscape callback for a removed entry. It deletes that project's zip from the domain folder
	 * and audits the project name with its major and minor version. Files.delete throws when the
	 * file is missing; that and any other failure is only logged, and the entry stays removed from
	 * the landscape.
	 */
	@Override
	public void valueRemoved(Domain domain, com.zaldarex.server.container.server.datamodel.Environment environment,
			ProjectInfo projectInfoRemoved) {
		try {
			String projectId = projectInfoRemoved.getUniqueId();
			logger.fine("Attempting to delete project from domain: " + domain.getName()
					+ ", env: " + environment.getName() + ", with ID: " + projectId);
			DomainId domainId = new DomainId(domain.getId());
			File projectFile = getFileForProject(domainId, projectId);
			logger.fine("Deleting project file: " + projectFile);
			Files.delete(projectFile.toPath());
			ProjectDetails projectDetails = projectInfoRemoved.getMetadata().getProjectDetails();
			auditService.log(Level.INFO, "diskBasedRepositoryService_projectDeleted",
					AuditAction.DELETE_PROJECT, domain, environment,
					new String[] { projectDetails.getProjectName(),
							String.valueOf(projectDetails.getVersionMajor()),
							String.valueOf(projectDetails.getVersionMinor()) });
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not delete project file", e);
		}
	}

    /**
     * Walks a dashboard to decide whether a project has running stubs. caseDashboard checks each
     * project, caseProject descends only into the project whose identifier equals projectId, and
     * caseStubDefinition answers TRUE when the definition has any instance. Only an explicit TRUE
     * counts as running.
     */
    static class RunningStubCollector extends Vie1Switch<Boolean> {
        private final String projectId;

        public RunningStubCollector(String projectId) {
            this.projectId = projectId;
        }

        @Override
        public Boolean caseDashboard(Dashboard object) {
            List<com.zaldarex.server.vie.server.model.vie1.Project> projects = object.getProjects();
            for (com.zaldarex.server.vie.server.model.vie1.Project project : projects) {
                Boolean hasRunning = doSwitch(project);
                if (Boolean.TRUE.equals(hasRunning)) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }

        @Override
        public Boolean caseStubDefinition(com.zaldarex.server.vie.server.model.vie1.StubDefinition object) {
            List<com.zaldarex.server.vie.server.model.vie1.StubInstance> instances = object.getInstances();
            // A single instance is enough to count the definition as running. With none, null is
            // returned and the caller keeps looking.
            if (instances.size() > 0) {
                return Boolean.TRUE;
            }
            return null;
        }

        @Override
        public Boolean caseProject(com.zaldarex.server.vie.server.model.vie1.Project project) {
            if (projectId.equals(project.getUniqueProjectIdentifier())) {
                List<com.zaldarex.server.vie.server.model.vie1.StubDefinition> defs = project.getStubDefinitions();
                for (com.zaldarex.server.vie.server.model.vie1.StubDefinition stubDefinition : defs) {
                    Boolean hasRunning = doSwitch(stubDefinition);
                    if (Boolean.TRUE.equals(hasRunning)) {
                        return Boolean.TRUE;
                    }
                }
            }
            return null;
        }

    }

    /**
     * Collects builders for one project view. Components are kept by lower-cased name, and API and
     * database operations are kept in tables keyed by parent component builder and lower-cased
     * name, alongside the set of stub definitions. Items whose names differ only in case, such as
     * Orders and orders, merge into the first one created, which keeps its UUID.
     */
    static class ProjectBuilder {
        /**
         * Name of the synthetic root component that holds the top-level database components.
         */
        private static final String DATABASES = "Databases";

        final String environmentName;
        final String artifactId;
        final Version version;
        final Map<String, Component.Builder> componentsByName = new HashMap<>();
        final Table<Component.Builder, String, Operation.Builder> operationsByName = HashBasedTable
                .create();
        final Table<Component.Builder, String, Operation.Builder> databasesByName = HashBasedTable
                .create();
        final Set<StubDefinition.Builder> stubs = new HashSet<>();

        ProjectBuilder(String environmentName, String artifactId, Version version) {
            this.environmentName = environmentName;
            this.artifactId = artifactId;
            this.version = version;
        }

        /**
         * Registers the component and its operations, then its children, then its own stubs as API
         * stubs. Child service components become separate components whose parent id points here,
         * while child databases become database operations of this component. These stubs use the
         * service component's own UUID for parent and component ids, whereas the other handlers
         * use the builder's id.
         */
        void handle(ServiceComponent serviceComponent) {
            Component.Builder component = getOrCreate(serviceComponent);
            for (com.zaldarex.vie.comms.deployment1.Operation operation : serviceComponent
                    .getOperations()) {
                handle(component, operation);
            }
            for (com.zaldarex.vie.comms.deployment1.Component child : serviceComponent
                    .getChildren()) {
                if (child instanceof ServiceComponent) {
                    handle((ServiceComponent) child);
                } else if (child instanceof DatabaseComponent) {
                    handle(component, (DatabaseComponent) child);
                } else {
                    logger.warning("Unknown component type: " + child);
                }
            }
            for (Stub stub : serviceComponent.getStubs()) {
                StubDefinition.Builder definition = buildStub(stub, version,
                        StubDefinition.StubType.API);
                definition.environmentName(environmentName);
                definition.artifactId(artifactId);
                definition.parentId(serviceComponent.getUuid());
                definition.componentIds().add(serviceComponent.getUuid());
                for (String operationId : stub.getOperationIds()) {
                    definition.operationIds().add(operationId);
                }
                stubs.add(definition);
            }
        }

        /**
         * Top-level databases are attached to the shared Databases root component.
         */
        void handle(DatabaseComponent database) {
            Component.Builder root = getOrCreateRootDatabase();
            handle(root, database);
        }

        /**
         * Turns the database into a database operation of the given component. Nested databases
         * become further operations of that same component, not of the database itself. Each of
         * its stubs is typed DATABASE and refers to the component id, the database operation id,
         * and any operation ids listed on the stub.
         */
        void handle(Component.Builder component, DatabaseComponent database) {
            Operation.Builder operation = getOrCreate(component, database);
            for (com.zaldarex.vie.comms.deployment1.Component child : database.getChildren()) {
                if (child instanceof ServiceComponent) {
                    handle((ServiceComponent) child);
                } else if (child instanceof DatabaseComponent) {
                    handle(component, (DatabaseComponent) child);
                } else {
                    logger.warning("Unknown component type: " + child);
                }
            }
            for (Stub stub : database.getStubs()) {
                StubDefinition.Builder definition = buildStub(stub, version,
                        StubDefinition.StubType.DATABASE);
                definition.environmentName(environmentName);
                definition.artifactId(artifactId);
                definition.parentId(database.getUuid());
                definition.componentIds().add(component.id);
                definition.operationIds().add(operation.id);
                for (String operationId : stub.getOperationIds()) {
                    definition.operationIds().add(operationId);
                }
                stubs.add(definition);
            }
        }

        /**
         * Each stub of the operation becomes an API stub whose parent is the metadata operation.
         * It refers to the component id, the operation builder's id, and the stub's own operation
         * ids.
         */
        void handle(Component.Builder component, com.zaldarex.vie.comms.deployment1.Operation vieOperation) {
            Operation.Builder operation = getOrCreate(component, vieOperation);
            for (Stub stub : vieOperation.getStubs()) {
                StubDefinition.Builder definition = buildStub(stub, version,
                        StubDefinition.StubType.API);
                definition.environmentName(environmentName);
                definition.artifactId(artifactId);
                definition.parentId(vieOperation.getUuid());
                definition.componentIds().add(component.id);
                definition.operationIds().add(operation.id);
                for (String operationId : stub.getOperationIds()) {
                    definition.operationIds().add(operationId);
                }
                stubs.add(definition);
            }
        }

        /**
         * The root is created lazily with a random UUID. Since every buildProject call uses a new
         * ProjectBuilder, the root's id differs on each call.
         */
        private Component.Builder getOrCreateRootDatabase() {
            Component.Builder existing = componentsByName.get(DATABASES);
            if (existing != null) {
                return existing;
            }
            Component.Builder component = Component.builder(UUID.randomUUID().toString());
            component.name(DATABASES);
            component.databaseRoot(true);
            componentsByName.put(DATABASES, component);
            return component;
        }

        /**
         * The lookup ignores case, and the first component seen keeps its UUID, original-case name
         * and parent id.
         */
        private Component.Builder getOrCreate(ServiceComponent in) {
            String name = in.getName().toLowerCase();
            Component.Builder existing = componentsByName.get(name);
            if (existing != null) {
                return existing;
            }
            Component.Builder component = Component.builder(in.getUuid());
            component.name(in.getName());
            // The parent id is null for a component without a parent, such as one listed directly
            // in the metadata.
            component.parentId(in.getParent() != null ? in.getParent().getUuid() : null);
            componentsByName.put(name, component);
            return component;
        }

        /**
         * Keyed per parent component, so databases with the same name under different components
         * stay separate operations.
         */
        private Operation.Builder getOrCreate(Component.Builder parent, DatabaseComponent in) {
            String name = in.getName().toLowerCase();
            Operation.Builder existing = databasesByName.get(parent, name);
            if (existing != null) {
                return existing;
            }
            Operation.Builder operation = Operation.builder(in.getUuid());
            operation.name(in.getName());
            operation.componentId(parent.id);
            operation.database(true);
            databasesByName.put(parent, name, operation);
            return operation;
        }

        /**
         * Keyed per parent component like databases but in its own table, so an API operation and
         * a database with the same name under one component do not merge.
         */
        private Operation.Builder getOrCreate(Component.Builder parent,
                com.zaldarex.vie.comms.deployment1.Operation in) {
            String name = in.getName().toLowerCase();
            Operation.Builder existing = operationsByName.get(parent, name);
            if (existing != null) {
                return existing;
            }
            Operation.Builder operation = Operation.builder(in.getUuid());
            operation.name(in.getName());
            operation.componentId(parent.id);
            operationsByName.put(parent, name, operation);
            return operation;
        }

    }

}
