/*
 * Keeps published project archives as zip files, one subfolder per domain, and indexes their
 * parsed metadata in a landscape keyed by domain and environment. Publishing writes the bytes to a
 * temporary zip and reads METADATA.xml from it. It then checks that the project targets a single
 * unlocked environment, replaces any project with the same UUID and version, records the new
 * project in the landscape and dashboard, and notifies listeners. init must run after
 * construction: it registers this object as a domain and landscape listener and replays every
 * stored zip, oldest first, to rebuild the in-memory state. When the landscape reports a removed
 * project, valueRemoved deletes its zip and audits the deletion, while buildProject and the nested
 * ProjectBuilder turn stored metadata into Project views with components, operations and stub
 * definitions.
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
 * Provides a capability to store/access VIE Project Archive files in a local Disk based repository.
 *
 * <ul>
 * <li>Project artefacts are stored in {@link #repositoryDirectory}.</li>
 * </ul>
 *
 */

public class DiskBasedRepositoryService implements RepositoryService, DomainServiceListener,
        DomainLandscapeListener<ProjectInfo>, ProjectService {

    private static final Logger logger = Logger.getLogger( DiskBasedRepositoryService.class.getName() );

    /**
     * Any zip entry whose name contains this string counts as the project metadata, so a nested
     * path such as meta/METADATA.xml also matches.
     */
    private static final String METADATA_FILE_NAME = "METADATA.xml";

    /**
     * Used both to filter stored archives and as the suffix removed to form project IDs; a stored
     * file named vapp42.zip has the ID vapp42.
     */
    private static final String REPOSITORY_FILE_EXTN = ".zip";

    private final DomainService domainService;
    private final AuditService auditService;
    /**
     * Root of the store; each domain gets a subfolder named after its numeric ID, holding one zip
     * per project.
     */
    private final File repositoryDirectory;
    private final EMFSerialisationHelper serialisationHelper = new EMFSerialisationHelper();
    /**
     * In-memory index of ProjectInfo sets per domain and environment; every lookup in this class
     * reads from it, and its removal events reach valueRemoved, which deletes the matching zip.
     */
    private final DomainLandscape<ProjectInfo, Set<ProjectInfo>> landscape;
    private final DashboardService dashboardService;
    /**
     * Fans created, replaced and deleted project events out to the registered
     * ProjectServiceListeners, using the notification service passed to the constructor.
     */
    private final ProjectServiceListener.FairDelegate listeners;

    /**
     * Only builds state; nothing is registered with the domain service or loaded from disk until
     * init is called.
     */
    public DiskBasedRepositoryService( final String repositoryDirectory, final DomainService domainService,
            final AuditService auditService, final DashboardService dashboardService,
            final NotificationService notificationService ) {
        this.repositoryDirectory = new File( repositoryDirectory );
        this.domainService = domainService;
        this.auditService = auditService;
        // Environments are created on demand when a project is added, and the responder reports
        // domains as never in use, so the landscape itself does not hold up domain deletion.
        landscape =
                new DomainSetLandscape<>( domainService, DomainsNeverInUseResponder.INSTANCE,
                        DomainMap.Config.AUTO_CREATE_ENVIRONMENTS );
        this.dashboardService = dashboardService;

        listeners = new ProjectServiceListener.FairDelegate( notificationService );

        logger.info( "Disk based repository service created using: " + this.repositoryDirectory.getAbsolutePath() );
    }

    /**
     * Must be called once after construction. Listeners are registered before the replay, so
     * landscape and domain events raised while loading are already delivered to this object.
     */
    public void init() {
        domainService.addListener( this );
        landscape.addListener( this );
        List<DomainReference> domains = domainService.getDomainReferences( SecurityContext.INTERNAL );
        for ( DomainReference domain : domains ) {
            DomainId domainId = domain.getLogicalidentifier();
            // Files are replayed oldest first, so when two stored zips hold the same project UUID,
            // environment and version, the later-written one is processed last and replaces the
            // earlier one.
            List<File> files = getDomainFilesDateOrder( domainId );
            logger.info( files.size() + " project files found for domain " + domainId.id );
            for ( File file : files ) {
                // A file failing with UnableToPublishProjectException is logged and skipped, so
                // one bad archive does not stop the rest of the domain from loading.
                try {
                    ProjectMetadataParser parser = getMetadataParserFromProjectFile( domainId, file );
                    // The project ID comes from the file name, so a reloaded project keeps the ID
                    // its temporary file was given when it was published.
                    processProjectMetadata( parser, getProjectIDFromProjectFile( file ) );
                } catch ( UnableToPublishProjectException e ) {
                    logger.log( Level.SEVERE, "Failed to initialise repository service from stored project file: " +
                            file.getPath(), e );
                }
            }
        }
    }

    /**
     * Returns the domain folder's .zip files sorted by last-modified time, ascending. listFiles
     * returns null when the folder cannot be listed, which yields an empty list here instead of an
     * exception.
     */
    private List<File> getDomainFilesDateOrder( final DomainId domainId ) {
        File domainFolder = getDirectoryForDomain( domainId );
        File[] files = domainFolder.listFiles( new FileFilter() {

            @Override
            public boolean accept( final File pathname ) {
                return pathname.getName().endsWith( REPOSITORY_FILE_EXTN );
            }
        } );

        List<File> fileList;

        if ( files != null ) {
            fileList = new ArrayList<>( Arrays.asList( files ) );
        } else {
            fileList = new ArrayList<>();
        }

        // Collections.sort is stable, so files with equal timestamps keep the order that listFiles
        // returned.
        Collections.sort( fileList, new Comparator<File>() {

            @Override
            public int compare( final File f1, final File f2 ) {
                return Long.compare( f1.lastModified(), f2.lastModified() );
            }
        } );

        return fileList;
    }

    /**
     * Stores contents of the domain archive.  Domain archive contents must be validated before they can be stored.
     *
     * @param domain the domain to store the data in
     * @param data   the domain archive contents
     * @throws IOException                                 if there is a problem with writing the contents of the
     *                                                     project to disk
     * @throws InvalidProjectPublishContentsException      if the contents of the publish are not valid
     * @throws UnableToDeleteProjectException              if an existing project with the same UUID/environment/version
     *                                                     is to be replaced by the new project but it could not be deleted
     */
    @Override
    public void storeProject( final Domain domain, final byte[] data )
            throws IOException, InvalidProjectPublishContentsException, UnableToDeleteProjectException {
        // Records whether this call created the domain, so the finally block undoes exactly that,
        // and only that, on failure.
        boolean domainCreated = false;
        if ( !domainService.domainExists( domain ) ) {
            logger.info( "Domain " + domain.getId() +
                    " auto-created as part of publish: " + domain.getName() );
            domainService.addDomain( domain );
            domainCreated = true;
        }

        DomainId domainId = new DomainId( domain.getId() );

        File storedFile = null;
        File directoryOnDisk = null;
        // Set only after every step has succeeded; any exception, checked or unchecked, leaves it
        // false and triggers the cleanup below.
        boolean publishSucceeded = false;
        try {
            // The domain folder is created if missing; its handle is kept so cleanup can try to
            // remove it again.
            directoryOnDisk = getDirectoryForDomain( domainId );
            storedFile = storeData( directoryOnDisk, data ); //writes the incoming project BYTES to disk
            ProjectMetadataParser parser = getMetadataParserFromProjectFile( domainId, storedFile );

            // ensure we only allow projects for one environment per publish
            EnvironmentId publishEnvId = getSinglePublishEnvironmentFromMetadata( parser );
            // The environment lock is checked before anything is added to the landscape, so a
            // locked environment rejects the publish and cleanup removes the stored zip.
            domainService.checkCurrentUserEnvironmentLockStatusAndThrowException( publishEnvId );

            // processProjectMetadata derives the same single environment again and may delete a
            // replaced project before adding this one.
            processProjectMetadata( parser, getProjectIDFromProjectFile( storedFile ) );
            publishSucceeded = true;
        } finally {
            if ( !publishSucceeded ) {
                // Rolls back the auto-created domain; if the domain service reports it as in use,
                // it is left in place and the problem is only logged.
                if ( domainCreated ) {
                    DomainInUseResponse deleteDomain = domainService.deleteDomain( domain );
                    if ( deleteDomain.isInUse() ) {
                        logger.severe( "Failed to delete domain '" + domain + "' created by " +
                                "project store as it is in use" );
                    }
                }
                if ( storedFile != null ) {
                    storedFile.delete();
                }
                // File.delete removes a directory only when it is empty, so the folder goes only
                // if the failed publish left nothing else in it.
                if ( directoryOnDisk != null ) {
                    directoryOnDisk.delete();
                }
            }
        }
    }

    /**
     * Turns a stored zip into a parser bound to the given domain. It fails with a localised
     * InvalidProjectPublishContentsException when the metadata entry is missing or unreadable, or
     * when it is not ProjectMetadata XML.
     */
    private ProjectMetadataParser getMetadataParserFromProjectFile( final DomainId domainId,
            final File storedFile ) throws InvalidProjectPublishContentsException {
        String xml = getDataFromFile( storedFile );
        if ( xml == null ) {
            logger.warning( "Failed to find project metadata from file: " + storedFile.getPath() );
            throw new InvalidProjectPublishContentsException( VieNLSResources.getInstance().get(
                    "DiskBasedRepositoryService_couldNotReadFile" ) );
        }

        ProjectMetadata metadata = readMetadata( xml );
        if ( metadata == null ) {
            logger.info( "Failed to parse projectmetadata XML from publish request" );
            throw new InvalidProjectPublishContentsException( VieNLSResources.getInstance().get(
                    "DiskBasedRepositoryService_invalidMetadata" ) );
        }
        return new ProjectMetadataParser( domainId, metadata );
    }

    /**
     * Example: vapp123.zip gives vapp123. A null file is rejected with NullArgumentException.
     */
    private static String getProjectIDFromProjectFile( final File projectFile ) {
        if ( projectFile == null ) {
            throw new NullArgumentException( "Project file must not be null" );
        }
        return projectFile.getName().replaceAll( REPOSITORY_FILE_EXTN, "" );
    }

    /**
     * Order matters. The project being replaced is removed first, and that step checks environment
     * locks and may throw, so a failure there leaves the new project unadded. Listeners then
     * receive either a replaced event pairing the old and new projects, or a created event.
     */
    private void processProjectMetadata( final ProjectMetadataParser metadataParser,
            final String uniqueProjectID ) throws InvalidProjectPublishContentsException,
            UnableToDeleteProjectException {
        EnvironmentId publishEnvId = getSinglePublishEnvironmentFromMetadata( metadataParser );
        ProjectMetadata metadata = metadataParser.getSourceMetadata();

        //Check for replacement project
        ProjectInfo replacing = findProjectOnOverwrite( publishEnvId, metadata );
        if ( replacing != null ) {
            logger.info( "Deleting project " + replacing.getUniqueId() + " data as " +
                    "project is being overwritten" );
            deleteProjectData( publishEnvId.domainId, replacing.getUniqueId() );
        }

        ProjectInfo info = new ProjectInfo( uniqueProjectID, metadataParser.getDomainId(), metadata );

        // Once added to the landscape, the project is visible to every lookup in this class and to
        // the overwrite check of later publishes.
        landscape.add( publishEnvId, info );
        dashboardService.addProject( publishEnvId, metadata, uniqueProjectID );

        if ( replacing != null ) {
            logger.info( "Project " + replacing.getUniqueId() + " has been replaced with " +
                    "project " + info.getUniqueId() );
            // The replaced ProjectInfo still holds its metadata in memory after removal from the
            // landscape, so it can still be built into a Project for the event.
            listeners.onProjectReplaced( buildProject( replacing ), buildProject( info ) );
        } else {
            logger.info( "Project " + info.getUniqueId() + " has been created" );
            listeners.onProjectCreated( buildProject( info ) );
        }
    }

    /**
     * A publish must name exactly one environment; zero environments and several environments are
     * rejected with the same localised message.
     */
    private EnvironmentId getSinglePublishEnvironmentFromMetadata(
            final ProjectMetadataParser metadataParser )
            throws InvalidProjectPublishContentsException {
        List<EnvironmentId> environments = metadataParser.getEnvironments();
        if ( environments.size() != 1 ) {
            throw new InvalidProjectPublishContentsException( VieNLSResources.getInstance().get(
                    "DiskBasedRepositoryService_multipleEnvironmentPublish" ) );
        }
        return environments.get( 0 );
    }

    /**
     * Returns the existing project that the new one overwrites: same project UUID, matching first
     * environment name and equal major and minor version. For example, an existing 2.1 and a new
     * 2.1 match, while 2.1 and 2.2 coexist as separate projects. An overwrite may not drop stubs:
     * old stubs {A, B} against new {A, C} leave B missing, and the publish fails. Null means no
     * replacement.
     */
    private ProjectInfo findProjectOnOverwrite( final EnvironmentId environmentId,
            final ProjectMetadata newMetadata ) throws UnableToDeleteProjectException,
            InvalidProjectPublishContentsException {

        Set<ProjectInfo> existingInfos = landscape.get( environmentId );
        for ( ProjectInfo existingInfo : existingInfos ) {
            ProjectMetadata existingMetadata = existingInfo.getMetadata();
            ProjectDetails existingDetails = existingMetadata.getProjectDetails();
            ProjectDetails newDetails = newMetadata.getProjectDetails();
            if ( existingDetails.getProjectUUID().equals( newDetails.getProjectUUID() ) &&
                    environmentsMatch( existingMetadata, newMetadata ) ) {
                boolean matchingVersion = existingDetails.getVersionMajor() == newDetails
                        .getVersionMajor() && existingDetails.getVersionMinor() == newDetails
                        .getVersionMinor();

                if ( matchingVersion ) {
                    Set<String> oldIDs = new HashSet<>();
                    Set<String> newIDs = new HashSet<>();
                    getStubIDsInProject( existingMetadata, oldIDs );
                    getStubIDsInProject( newMetadata, newIDs );
                    if ( !newIDs.containsAll( oldIDs ) ) {
                        String message = VieNLSResources.getInstance().get(
                                "DiskBasedRepositoryService_overwriteMissingStubs" );
                        message = MessageFormat.format( message,
                                existingDetails.getVersionMajor() + "." + existingDetails
                                        .getVersionMinor() );
                        throw new InvalidProjectPublishContentsException( message );
                    }
                    return existingInfo;
                }
            }
        }
        return null;
    }

    /**
     * Walks the metadata tree with an EMF switch and adds every stub UUID it reaches to foundIDs.
     * Service components recurse into their operations, stubs and child components, and each
     * visited stub adds its own UUID.
     */
    private static void getStubIDsInProject( final ProjectMetadata project,
            final Set<String> foundIDs ) {
        new DeploymentSwitch<Boolean>() {

            @Override
            public Boolean caseProjectMetadata( final ProjectMetadata object ) {
                for ( EObject child : object.getComponents() ) {
                    doSwitch( child );
                }
                return Boolean.TRUE;
            }

            @Override
            public Boolean caseServiceComponent( final ServiceComponent component ) {
                for ( com.zaldarex.vie.comms.deployment1.Operation op : component.getOperations() ) {
                    doSwitch( op );
                }
                for ( Stub stub : component.getStubs() ) {
                    doSwitch( stub );
                }
                for ( com.zaldarex.vie.comms.deployment1.Component child : component.getChildren() ) {
                    doSwitch( child );
                }
                return Boolean.TRUE;
            }

            // Other stub-bearing elements, such as operations, add their direct stubs. A database
            // component also visits its child components.
            @Override
            public Boolean caseStubable( final Stubable object ) {
                for ( Stub stub : object.getStubs() ) {
                    foundIDs.add( stub.getUuid() );
                }
                if ( object instanceof DatabaseComponent ) {
                    for ( com.zaldarex.vie.comms.deployment1.Component child : ( (DatabaseComponent) object )
                            .getChildren() ) {
                        doSwitch( child );
                    }
                }
                return Boolean.TRUE;
            }

            @Override
            public Boolean caseStub( final Stub object ) {
                foundIDs.add( object.getUuid() );
                return Boolean.TRUE;
            }
        }.doSwitch( project );
    }

    /**
     * Compares only the first environment of each metadata's domain, by name and ignoring case.
     * Two metadata without a domain match, as do two with empty environment lists or two whose
     * first environments both have no name. One empty and one non-empty environment list do not
     * match.
     */
    private boolean environmentsMatch( final ProjectMetadata existingMetadata,
            final ProjectMetadata newMetadata ) {
        com.zaldarex.vie.comms.deployment1.Domain existingDomain = existingMetadata.getDomain();
        com.zaldarex.vie.comms.deployment1.Domain newDomain = newMetadata.getDomain();
        if ( existingDomain == null && newDomain == null ) {
            return true;
        }
        if ( existingDomain.getEnvironments().size() == 0 && newDomain
                .getEnvironments().size() == 0 ) {
            return true;
        }
        if ( existingDomain.getEnvironments().size() == 0 || newDomain
                .getEnvironments().size() == 0 ) {
            return false;
        }
        Environment existingEnvironment = existingDomain.getEnvironments().get( 0 );
        Environment newEnvironment = newDomain.getEnvironments().get( 0 );
        String existingName = existingEnvironment.getName();
        String newName = newEnvironment.getName();
        if ( existingName == null && newName == null ) {
            return true;
        }
        if ( existingName.equalsIgnoreCase( newName ) ) {
            return true;
        }
        return false;
    }

    /**
     * Returns null, after logging, when the XML cannot be read or holds some other EMF type;
     * callers treat that null as invalid metadata.
     */
    private ProjectMetadata readMetadata( final String xml ) {
        try {
            EObject object = serialisationHelper.getFromXML( xml );
            if ( object instanceof ProjectMetadata ) {
                return (ProjectMetadata) object;
            }
            logger.severe(
                    "Invalid EMF object received, expected ProjectMetadata but was: " + object
                            .getClass().getName() );
        } catch ( InvalidObjectException e ) {
            logger.severe( "Invalid EMF object read from file." );
        }
        return null;
    }

    /**
     * @param directoryOnDisk the disk destination to write zip data to
     * @param data            the project data in zip file bytes
     * @return a File on disk with zip data
     * @throws IOException if there is a problem writing data to disk
     */
    private File storeData( final File directoryOnDisk, final byte[] data ) throws IOException {
        // createTempFile picks a unique name starting with vapp in the domain folder, so two
        // publishes to one domain do not share a file name, and that name later becomes the
        // project ID.
        File zipFile = File.createTempFile( "vapp", REPOSITORY_FILE_EXTN, directoryOnDisk );

        logger.finest( "writing input data to disk at: " + zipFile.getPath() );

        // The stream is flushed and closed even when the write fails, so the file handle is
        // released before the caller's cleanup tries to delete the file.
        FileOutputStream out = new FileOutputStream( zipFile );
        try {
            out.write( data );
        } finally {
            out.flush();
            out.close();
        }
        return zipFile;
    }

    /**
     * Returns the text of the first zip entry whose name contains METADATA.xml, or null when there
     * is no such entry or the zip cannot be read. ZipException is a subclass of IOException, and
     * both are logged the same way and turned into null.
     */
    private String getDataFromFile( final File deployment ) {
        try {
            ZipFile zipFile = new ZipFile( deployment.getPath() );
            try {
                // get an enumeration of the ZIP file entries
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while ( entries.hasMoreElements() ) {
                    ZipEntry entry = entries.nextElement();
                    if ( entry.getName().contains( METADATA_FILE_NAME ) ) {
                        InputStream inputStream = null;
                        try {
                            inputStream = zipFile.getInputStream( entry );
                            return getStringFromStream( inputStream );
                        } finally {
                            if ( inputStream != null ) {
                                inputStream.close();
                            }
                        }
                    }
                }
            } finally {
                zipFile.close();
            }

        } catch ( ZipException e ) {
            logger.log( Level.WARNING, "Error reading file :" + deployment.getAbsolutePath(), e );
        } catch ( IOException e ) {
            logger.log( Level.WARNING, "Error reading file :" + deployment.getAbsolutePath(), e );
        }
        return null;
    }

    /**
     * The \A delimiter matches only at the start of the input, so next() returns the whole stream
     * as one UTF-8 string. Closing the Scanner also closes the stream it wraps.
     */
    private String getStringFromStream( final InputStream inputStream ) {
        Scanner s = null;
        try {
            s = new Scanner( inputStream, "UTF-8" );
            s.useDelimiter( "\\A" );
            return s.next();
        } finally {
            if ( s != null ) {
                s.close();
            }
        }
    }

    /**
     * Searches every domain and environment for the unique ID, then reads the zip from that
     * project's domain folder. Returns null when no project has the ID.
     */
    @Override
    public byte[] getProjectData( final String uniqueId ) throws IOException {
        Set<ProjectInfo> infos =
                landscape.get( DomainLandscape.DOMAIN_WILDCARD,
                        DomainLandscape.ENVIRONMENT_WILDCARD );
        for ( ProjectInfo projectInfo : infos ) {
            if ( projectInfo.getUniqueId().equals( uniqueId ) ) {
                DomainId domainId = projectInfo.getDomainId();
                File file = getFileForProject( domainId, uniqueId );
                return getFileData( file );
            }
        }
        return null;
    }

    /**
     * Reads <id>.zip directly from the repository root, not from a domain folder. Both paths are
     * made canonical, and the file must lie under the root: an ID such as ../other resolves
     * outside it and raises FileNotFoundException.
     */
    @Override
    public byte[] getScheduleProjectData( final String uniqueId ) throws IOException {
        String filename = String.format( "%s.zip", uniqueId );
        File base = repositoryDirectory.getCanonicalFile();
        File file = new File( repositoryDirectory, filename ).getCanonicalFile();
        if ( !file.toPath().startsWith( base.toPath() ) ) {
            throw new FileNotFoundException( "Project file not found in repository: " + filename );
        }
        return getFileData( file );
    }

    /**
     * Builds the path only; the file may not exist, and callers such as getFileData then fail on
     * opening it.
     */
    private File getFileForProject( final DomainId domainId, final String uniqueId ) {
        return new File( getDirectoryForDomain( domainId ), uniqueId + REPOSITORY_FILE_EXTN );
    }

    private File getDirectoryForDomain( final Domain domain ) {
        DomainId domainId = new DomainId( domain.getId() );
        return getDirectoryForDomain( domainId );
    }

    /**
     * Creates the folder on first use, so callers normally get a directory that already exists on
     * disk.
     */
    private File getDirectoryForDomain( final DomainId domainId ) {
        File domainFolder = new File( repositoryDirectory, String.valueOf( domainId.id ) );
        if ( !domainFolder.exists() ) {
            domainFolder.mkdirs();
        }
        return domainFolder;
    }

    /**
     * Returns false, deleting nothing, when the domain is unknown or when any dashboard in any of
     * its environments shows a stub instance for this project. Otherwise the project leaves the
     * landscape, listeners get one deleted event per removed ProjectInfo, and the dashboard entry
     * is dropped.
     */
    @Override
    public boolean deleteProject( final DomainId domainId, final String projectID ) {
        //check if this project is currently deployed
        Domain domain = domainService.getDomain( domainId );
        if ( domain == null ) {
            return false;
        }

        boolean hasRunning = false;
        // The scan runs under the domain service lock so environments and dashboards are read
        // together. The lock is released before deleteProjectData, which takes it again.
        synchronized ( domainService.getLockObject() ) {
            Set<com.zaldarex.server.container.server.datamodel.Environment> envs =
                    domainService.getEnvironments( domain );
            for ( com.zaldarex.server.container.server.datamodel.Environment environment : envs ) {
                Dashboard dashboard = dashboardService.getDashboard( domain, environment );
                if ( dashboard == null ) {
                    continue;
                }
                // The collector returns null when it finds nothing, so only an explicit TRUE
                // counts as running.
                Boolean running = new RunningStubCollector( projectID ).doSwitch( dashboard );
                if ( Boolean.TRUE.equals( running ) ) {
                    hasRunning = true; //this will propagate to the latter half of the method
                    break;
                }
            }
        }

        if ( !hasRunning ) {

            Collection<ProjectInfo> projectInfos = deleteProjectData( domainId, projectID );
            for ( ProjectInfo info : projectInfos ) {
                listeners.onProjectDeleted( buildProject( info ) );
            }
            dashboardService.deleteProject( domain, projectID );
            return true;
        }
        return false;
    }

    /**
     * Collects every ProjectInfo with this ID in the domain and the environments their metadata
     * names. It checks the current user's lock for each of those environments and only then
     * removes them all, so a lock failure throws before anything is removed. The returned set is
     * empty when no project matched.
     */
    private Collection<ProjectInfo> deleteProjectData( final DomainId domainId,
            final String uniqueId ) {
        Set<ProjectInfo> projectInfos = new HashSet<>();
        synchronized ( domainService.getLockObject() ) {
            Set<ProjectInfo> allInfos = landscape.getFromEveryEnvironment( domainId );
            Set<EnvironmentId> environments = new HashSet<>();
            for ( ProjectInfo info : allInfos ) {
                if ( uniqueId.equals( info.getUniqueId() ) ) {
                    projectInfos.add( info );
                    environments
                            .addAll( new ProjectMetadataParser( domainId, info.getMetadata() )
                                    .getEnvironments() );
                }
            }

            for ( EnvironmentId environmentId : environments ) {
                domainService.checkCurrentUserEnvironmentLockStatusAndThrowException( environmentId );
            }

            for ( ProjectInfo info : projectInfos ) {
                landscape.removeFromEveryEnvironment( domainId, info );
            }
        }
        return projectInfos;
    }

    /**
     * Builds an immutable snapshot of every project in every domain and environment, converting
     * each one through buildProject.
     */
    @Override
    public Set<Project> getProjects() {
        ImmutableSet.Builder<Project> projects = ImmutableSet.builder();
        for ( ProjectInfo info : landscape.get( DomainLandscape.DOMAIN_WILDCARD,
                DomainLandscape.ENVIRONMENT_WILDCARD ) ) {
            projects.add( buildProject( info ) );
        }
        return projects.build();
    }

    /**
     * A null or empty ID fails with IllegalArgumentException. An unknown ID returns null, because
     * buildProject maps a null info to null.
     */
    @Override
    public Project getProjectByArtifactId( final String artifactId ) {
        Preconditions.checkArgument( !Strings.isNullOrEmpty( artifactId ),
                "Artifact id must not be blank" );
        ProjectInfo info = null;
        for ( ProjectInfo candidate : landscape.get( DomainLandscape.DOMAIN_WILDCARD,
                DomainLandscape.ENVIRONMENT_WILDCARD ) ) {
            if ( artifactId.equals( candidate.getUniqueId() ) ) {
                info = candidate;
                break;
            }
        }
        return buildProject( info );
    }

    @Override
    public void addListener( final ProjectServiceListener listener ) {
        listeners.addListener( listener );
    }

    @Override
    public void removeListener( final ProjectServiceListener listener ) {
        listeners.removeListener( listener );
    }

    /**
     * Converts stored metadata into a Project view with publication activity, artifact,
     * components, operations and stubs. Returns null for a null info.
     */
    private static Project buildProject( final ProjectInfo info ) {
        if ( info == null ) {
            return null;
        }
        ProjectMetadata metadata = info.getMetadata();
        ProjectDetails detail = metadata.getProjectDetails();
        ProjectMetadataParser parser =
                new ProjectMetadataParser( info.getDomainId(), metadata );

        Project.Builder project = Project.builder();
        project.domainId( info.getDomainId().id );
        project.name( detail.getProjectName() );
        project.externalProjectId( detail.getProjectUUID() );
        // A zero timestamp means no publication time, so it becomes null instead of the epoch.
        Long at = detail.getPublished() != 0 ? detail.getPublished() : null;
        Activity publication = new Activity( Activity.Type.PROJECT_PUBLISHED, at,
                detail.getPublishedBy() );
        project.publication( publication );
        // getOnlyElement throws when the parser finds zero or several environments, so only
        // single-environment metadata can be built.
        EnvironmentId soleEnvironment =
                Iterables.getOnlyElement( parser.getEnvironments() );
        project.environmentName( soleEnvironment.name );
        Version version = new Version( detail.getVersionMajor(), detail.getVersionMinor() );
        ProjectArtifact.Builder file = ProjectArtifact.builder();
        file.artifactId( info.getUniqueId() );
        file.type( ProjectType.VIRTUALIZATION );
        file.domainId( info.getDomainId().id );
        file.environment( soleEnvironment.name );
        file.version( version );
        project.artifact( file.build() );

        // ProjectBuilder gathers components, operations and stubs from the top-level components;
        // the builders it collects are turned into immutable objects below.
        ProjectBuilder projectBuilder =
                new ProjectBuilder( soleEnvironment.name, info.getUniqueId(), version );

        for ( com.zaldarex.vie.comms.deployment1.Component vieComponent : metadata.getComponents() ) {
            if ( vieComponent instanceof ServiceComponent ) {
                projectBuilder.handle( (ServiceComponent) vieComponent );
            } else if ( vieComponent instanceof DatabaseComponent ) {
                projectBuilder.handle( (DatabaseComponent) vieComponent );
            } else {
                logger.warning("Unknown component type: " + vieComponent);
            }
        }

        // Operations are grouped by component ID so each component can be handed its own
        // operations. Database operations are built first, then ordinary ones, and every operation
        // is also listed on the project itself.
        Multimap<String, Operation> operationsByComponentId = HashMultimap.create();
        for ( Operation.Builder database : projectBuilder.databasesByName.values() ) {
            Operation built = database.build();
            project.operations( built );
            operationsByComponentId.put( built.componentId, built );
        }
        for ( Operation.Builder operation : projectBuilder.operationsByName.values() ) {
            Operation built = operation.build();
            project.operations( built );
            operationsByComponentId.put( built.componentId, built );
        }
        // A component with no operations receives an empty collection, because a Multimap returns
        // one for an absent key.
        for ( Component.Builder component : projectBuilder.componentsByName.values() ) {
            component.operations( operationsByComponentId.get( component.id ) );
            project.components( component.build() );
        }
        for ( StubDefinition.Builder stub : projectBuilder.stubs ) {
            project.stubs( stub.build() );
        }
        return project.build();
    }

    /**
     * Copies a stub's identity, timestamps and settings into a StubDefinition builder; callers
     * then set the environment, artifact, parent and component links. Each timestamp of 0 is
     * stored as a null time.
     */
    private static StubDefinition.Builder buildStub( final Stub stub, final Version version,
            final StubDefinition.StubType type ) {
        StubDefinition.Builder definition =
                StubDefinition.builder( stub.getUuid() );
        definition.version( version );
        definition.name( stub.getName() );
        definition.description( stub.getDescription() );
        definition.type( type );
        definition.externalId( stub.getExternalId() );
        Long createdAt = stub.getCreated() != 0 ? stub.getCreated() : null;
        definition.created( new Activity( Activity.Type.STUB_DEFINITION_CREATED, createdAt,
                stub.getCreatedBy() ) );
        Long updatedAt = stub.getUpdated() != 0 ? stub.getUpdated() : null;
        definition.lastUpdated( new Activity( Activity.Type.STUB_DEFINITION_UPDATED, updatedAt,
                stub.getUpdatedBy() ) );
        Long publishedAt = stub.getPublished() != 0 ? stub.getPublished() : null;
        definition.published( new Activity( Activity.Type.PROJECT_PUBLISHED, publishedAt,
                stub.getPublishedBy() ) );
        // Properties are read first; input tags are then added to the same inputs set, next to any
        // tag.* properties already placed there.
        StubConfiguration.Builder config = buildConfiguration( stub.getProperties(), version );
        buildInputs( stub.getInputTags(), config.inputs(), version );
        buildEnvironmentTasks( stub.getEnvironmentTasks(), definition.lifecycleTasks() );
        buildPassthrough( stub.getEvents(), config );
        definition.configuration( config.build() );
        return definition;
    }

    /**
     * Copies each environment task's name and resource ID into the lifecycle task set.
     */
    private static void buildEnvironmentTasks( List<EnvironmentTask> src,
            Set<StubDefinition.LifecycleTask> dest ) {
        for ( EnvironmentTask task : src ) {
            dest.add(
                    new StubDefinition.LifecycleTask( task.getName(), task.getResourceId() ) );
        }
    }

    /**
     * Each event is converted by a fresh WireFactory and added as a passthrough event.
     */
    private static void buildPassthrough( EList<Event> events,
            StubConfiguration.Builder config ) {
        for ( Event event : events ) {
            config.passthroughEvents(
                    new WireFactory().createEvent( event ) );
        }
    }

    /**
     * Each input tag is recorded as valid for just the given version.
     */
    private static void buildInputs( List<Tag> src,
            Set<StubConfiguration.Input> dest,
            Version version ) {
        for ( Tag tag : src ) {
            dest.add( new StubConfiguration.Input(
                    tag.getName(), tag.getValue(), Collections.singleton( version ) ) );
        }
    }

    /**
     * Maps known property names onto the stub configuration and response-time settings. Unknown
     * names are ignored unless they start with tag., and values that fail to parse are logged at
     * finer level and skipped. The response-time distribution is built and set even when no timing
     * property was present.
     */
    private static StubConfiguration.Builder buildConfiguration(
            final Collection<Property> properties, final Version version ) {
        StubConfiguration.Builder config = StubConfiguration.builder();
        StubInstance.ResponseTimeDistribution.Builder responseTime =
                StubInstance.ResponseTimeDistribution.builder();

        for ( Property property : properties ) {
            String value = property.getValue();
            if ( Strings.isNullOrEmpty( value ) ) {
                // an empty value is skipped and the remaining properties are still processed
                continue;
            }
            switch ( property.getName() ) {
                case "stub.responseDistribution":
                    // Ordinals 0 and 3 both select FIXED, 1 selects UNIFORM, 2 selects GAUSSIAN,
                    // and any other number selects NO_DELAY. For example, "7" gives NO_DELAY,
                    // while "x" leaves the distribution type unset.
                    int ordinal;
                    try {
                        ordinal = Integer.valueOf( value );
                    } catch ( NumberFormatException e ) {
                        logger.finer( "Default response time distribution " + value +
                                " could not be parsed as an integer" );
                        continue;
                    }
                    switch ( ordinal ) {
                        case 0:
                        case 3:
                            responseTime
                                    .distributionType( StubInstance.ResponseTimeDistribution.DistributionType.FIXED );
                            break;
                        case 1:
                            responseTime
                                    .distributionType( StubInstance.ResponseTimeDistribution.DistributionType.UNIFORM );
                            break;
                        case 2:
                            responseTime
                                    .distributionType( StubInstance.ResponseTimeDistribution
                                            .DistributionType.GAUSSIAN );
                            break;
                        default:
                            responseTime
                                    .distributionType( StubInstance.ResponseTimeDistribution
                                            .DistributionType.NO_DELAY );
                            break;
                    }
                    break;

                case "stub.maxResponseTime":
                    try {
                        int max = Integer.valueOf( value );
                        responseTime.max( max );
                    } catch ( NumberFormatException e ) {
                        logger.finer( "Default response time maximum delay " + value +
                                " could not be parsed as a long integer" );
                    }
                    break;
                // The minimum also becomes the fixed value, so stub.minResponseTime=250 sets both
                // min and value to 250.
                case "stub.minResponseTime":
                    try {
                        int min = Integer.valueOf( value );
                        responseTime.min( min );
                        responseTime.value( min );
                    } catch ( NumberFormatException e ) {
                        logger.finer( "Default response time minimum delay " + value +
                                " could not be parsed as a long integer" );
                    }
                    break;
                case "stub.workerThreadCount":
                    try {
                        config.workerThreadCount( Integer.valueOf( value ) );
                    } catch ( NumberFormatException e ) {
                        logger.finer( "Worker thread count " + value +
                                " could not be parsed as a integer" );
                    }
                    break;
                // Matching is case-sensitive: "debug" is not recognised, so it is only logged and
                // the level stays unset.
                case "stub.log.level":
                    switch ( value ) {
                        case "NONE":
                            config.logLevel( StubInstance.LogLevel.NONE );
                            break;
                        case "NORMAL":
                            config.logLevel( StubInstance.LogLevel.NORMAL );
                            break;
                        case "DEBUG":
                            config.logLevel( StubInstance.LogLevel.DEBUG );
                            break;
                        default:
                            logger.fine( "Unknown log level: " + value );
                            break;
                    }
                    break;
                case "instance.dedicated":
                    config.dedicatedEngine( Boolean.parseBoolean( value ) );
                    break;
                // Splits on spaces that are not preceded by a backslash, then turns each escaped
                // space back into a plain space. Example: "-Xmx1g -Dname=a\ b -ea" gives -Xmx1g,
                // -Dname=a b and -ea. The pattern consumes the character before the space, so
                // end()-1 is the space itself and is excluded.
                case "instance.jvmOptions":
                    // non-escaped spaces mark end of previous argument
                    Pattern spaceEncodedPattern =
                            Pattern.compile( "[^\\\\] " );
                    Matcher matcher =
                            spaceEncodedPattern.matcher( value );
                    int lastMatch = 0;
                    while ( matcher.find( lastMatch ) ) {
                        String decodedOption =
                                value.substring( lastMatch, matcher.end() - 1 );
                        config.jvmArguments().add(
                                decodedOption.replace( "\\ ", " " ) );
                        lastMatch = matcher.end();
                    }
                    if ( lastMatch < value.length() ) {
                        // remaining unmatched portion of the string
                        String decodedOption = value.substring( lastMatch );
                        config.jvmArguments().add(
                                decodedOption.replace( "\\ ", " " ) );
                    }
                    break;
                // Comma-separated, with empty entries dropped, so "a,,b" gives [a, b]; surrounding
                // spaces are kept.
                case "agent.search.tags":
                    config.agentTags( Splitter.on( ',' )
                            .omitEmptyStrings().splitToList( value ) );
                    break;
                case "stub.disablePerformanceOptimisationsState":
                    config.disablePerformanceOptimisations(
                            Boolean.parseBoolean( value ) );
                    break;
                default:
                    // A property such as tag.region=eu becomes the input region with the value eu
                    // for this version.
                    if ( property.getName().startsWith( "tag." ) ) {
                        String tag = property.getName().substring( "tag.".length() );
                        config.inputs().add( new StubConfiguration.Input( tag, value, version ) );
                    }
                    break;
            }
        }
        config.responseTimeDistribution( responseTime.build() );
        return config;
    }

    /**
     * A null ID is rejected with IllegalStateException. Otherwise returns the metadata of the
     * project with this ID in any environment of the domain, or null when there is none.
     */
    @Override
    public ProjectMetadata getMetadata( final Domain domain, final String uniqueId ) {
        if ( uniqueId == null ) {
            throw new IllegalStateException( "identifier shouldn't be null" );
        }
        Set<ProjectInfo> infos =
                landscape.get( domain, DomainLandscape.ENVIRONMENT_WILDCARD );
        for ( ProjectInfo info : infos ) {
            if ( uniqueId.equals( info.getUniqueId() ) ) {
                return info.getMetadata();
            }
        }
        return null;
    }

    @Override
    public Set<ProjectMetadata> getMetadata( final Domain domain ) {
        Set<ProjectInfo> infos =
                landscape.get( domain, DomainLandscape.ENVIRONMENT_WILDCARD );
        Set<ProjectMetadata> metadatas = new HashSet<>();
        for ( ProjectInfo projectInfo : infos ) {
            metadatas.add( projectInfo.getMetadata() );
        }
        return metadatas;
    }

    @Override
    public Set<ProjectMetadata> getMetadata( final Domain domain,
            final com.zaldarex.server.container.server.datamodel.Environment environment ) {
        Set<ProjectInfo> infos = landscape.get( domain, environment );
        Set<ProjectMetadata> metadatas = new HashSet<>();
        for ( ProjectInfo projectInfo : infos ) {
            metadatas.add( projectInfo.getMetadata() );
        }
        return metadatas;
    }

    /**
     * Matches by reference, not by equality, so only the exact metadata object held in the
     * landscape yields its ID.
     */
    @Override
    public String getUniqueId( final ProjectMetadata data ) {
        Set<ProjectInfo> infos =
                landscape.get( DomainLandscape.DOMAIN_WILDCARD,
                        DomainLandscape.ENVIRONMENT_WILDCARD );
        for ( ProjectInfo projectInfo : infos ) {
            if ( projectInfo.getMetadata() == data ) {
                return projectInfo.getUniqueId();
            }
        }
        return null;
    }

    /**
     * Nothing in this service holds up deleting an environment, so it always reports ready.
     */
    public DomainServiceListener.DeletionReadinessMonitor prepareEnvironmentForDeletion(
            final EnvironmentId environmentId ) {
        return DomainServiceListener.DeletionReadinessMonitor.ALWAYS_READY;
    }

    /**
     * Reads the whole file into one array. read may return fewer bytes than asked for, so it
     * loops: a 10-byte file read as 4 then 6 bytes ends with offset 10. A stream that ends early
     * leaves offset short and raises IOException, and files over Integer.MAX_VALUE bytes are
     * refused.
     */
    private byte[] getFileData( final File file ) throws FileNotFoundException, IOException {
        InputStream input = new FileInputStream( file );
        try {
            long length = file.length();
            if ( length > Integer.MAX_VALUE ) {
                // File is too large
                throw new IOException( "File too large: " + length );
            }

            byte[] bytes = new byte[(int) length];

            int offset = 0;
            int numRead = 0;
            while ( offset < bytes.length &&
                    ( numRead = input.read( bytes, offset, bytes.length - offset ) ) >= 0 ) {
                offset += numRead;
            }

            if ( offset < bytes.length ) {
                throw new IOException( "Could not completely read file " + file.getName() );
            }
            return bytes;
        } finally {
            input.close();
        }
    }

    /**
     * Environment additions, deletions and lock changes need no action from this service.
     */
    public void environmentAdded( final Domain domain,
            final com.zaldarex.server.container.server.datamodel.Environment env ) {
    }

    public void environmentDeleted( final Domain domain,
            final com.zaldarex.server.container.server.datamodel.Environment env ) {
    }

    /**
     * getDirectoryForDomain already creates the folder, so this mkdirs does nothing once that has
     * succeeded.
     */
    public void domainAdded( final Domain domain ) {
        File directoryOnDisk = getDirectoryForDomain( domain );
        directoryOnDisk.mkdirs();
    }

    /**
     * Removes the domain's folder with every project zip in it. When that fails, the failure is
     * audited and a RuntimeException carrying a localised message is thrown to the domain service.
     */
    public void domainDeleted( final Domain domain ) {
        File directory = getDirectoryForDomain( domain );
        boolean deleted = FileUtils.deleteAll( directory );
        if ( !deleted ) {
            auditService.log( Level.WARNING,
                    "diskBasedRepositoryService_couldNotDeleteDomainDirectory",
                    AuditAction.DELETE_DOMAIN_PROJECTS, domain, null,
                    new String[]{ directory.getAbsolutePath() } );
            String message =
                    NLSResources.getInstance().get(
                            "diskBasedRepositoryService_couldNotDeleteDomainDirectory",
                            new Object[]{ directory.getAbsolutePath() } );
            throw new RuntimeException( message );
        }
    }

    public void onLockChanged( final Domain domain,
            final com.zaldarex.server.container.server.datamodel.Environment env ) {

    }

    /**
     * Stored projects never hold up domain deletion; domainDeleted removes their files instead.
     */
    public DomainInUseResponse isDomainInUse( final Domain domain ) {
        return DomainNotInUseResponse.INSTANCE;
    }

    /**
     * Additions need no disk work, because storeProject and init have already written or found the
     * zip.
     */
    @Override
    public void valueAdded( final Domain domain,
            final com.zaldarex.server.container.server.datamodel.Environment environment,
            final ProjectInfo value ) {
    }

    /**
     * Called when the landscape drops a project: deletes its zip from the domain folder and audits
     * the project name and version. Any failure is logged and not passed back to the landscape,
     * including the NoSuchFileException that Files.delete throws when the file is absent.
     */
    @Override
    public void valueRemoved( final Domain domain,
            final com.zaldarex.server.container.server.datamodel.Environment environment,
            final ProjectInfo projectInfoRemoved ) {
        try {

            String projectId = projectInfoRemoved.getUniqueId();
            logger.fine( "Attempting to delete project from domain: " + domain
                    .getName() + ", env: " + environment.getName() + ", with ID: " + projectId );
            DomainId domainId = new DomainId( domain.getId() );
            File projectFile = getFileForProject( domainId, projectId );
            logger.fine( "Deleting project file: " + projectFile );
            Files.delete( projectFile.toPath() );

            ProjectDetails projectDetails =
                    projectInfoRemoved.getMetadata().getProjectDetails();
            auditService.log( Level.INFO, "diskBasedRepositoryService_projectDeleted",
                    AuditAction.DELETE_PROJECT, domain, environment,
                    new String[]{ projectDetails.getProjectName(),
                            String.valueOf( projectDetails.getVersionMajor() ),
                            String.valueOf( projectDetails.getVersionMinor() ) } );
        } catch ( Exception e ) {
            logger.log( Level.WARNING, "Could not delete project file", e );
        }
    }

    /**
     * EMF switch over a dashboard that answers whether the given project has any stub instance.
     * Case methods return null when nothing is found, so the dashboard case treats anything but
     * TRUE as not running.
     */
    static class RunningStubCollector extends Vie1Switch<Boolean> {

        private final String projectId;

        public RunningStubCollector( final String projectId ) {
            this.projectId = projectId;
        }

        @Override
        public Boolean caseDashboard( final Dashboard object ) {
            List<com.zaldarex.server.vie.server.model.vie1.Project> projects = object.getProjects();
            for ( com.zaldarex.server.vie.server.model.vie1.Project project : projects ) {
                Boolean hasRunning = doSwitch( project );
                if ( Boolean.TRUE.equals( hasRunning ) ) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }

        @Override
        public Boolean caseStubDefinition( final com.zaldarex.server.vie.server.model.vie1.StubDefinition object ) {
            List<com.zaldarex.server.vie.server.model.vie1.StubInstance> instances = object.getInstances();
            if ( instances.size() > 0 ) {
                return Boolean.TRUE;
            }
            // Null rather than FALSE, which the callers' TRUE check reads as no instances.
            return null;
        }

        @Override
        public Boolean caseProject( final com.zaldarex.server.vie.server.model.vie1.Project project ) {
            // Projects with other identifiers are not inspected and yield null.
            if ( projectId.equals( project.getUniqueProjectIdentifier() ) ) {
                List<com.zaldarex.server.vie.server.model.vie1.StubDefinition> defs = project.getStubDefinitions();
                for ( com.zaldarex.server.vie.server.model.vie1.StubDefinition stubDefinition : defs ) {
                    Boolean hasRunning = doSwitch( stubDefinition );
                    if ( Boolean.TRUE.equals( hasRunning ) ) {
                        return Boolean.TRUE;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Accumulates builders for one project. Components are keyed by lower-cased name, so services
     * named Orders and orders merge into the first one seen. Operations and databases are keyed by
     * their component builder and their lower-cased name.
     */
    static class ProjectBuilder {

        final String environmentName;
        final String artifactId;
        final Version version;

        final Map<String, Component.Builder> componentsByName = new HashMap<>();

        final Table<Component.Builder, String, Operation.Builder> operationsByName =
                HashBasedTable.create();

        final Table<Component.Builder, String, Operation.Builder> databasesByName =
                HashBasedTable.create();

        final Set<StubDefinition.Builder> stubs = new HashSet<>();

        /**
         * The root database component is stored under this exact key, which is not lower-cased, so
         * a service named Databases (key databases) stays a separate component.
         */
        private static final String DATABASES = "Databases";

        ProjectBuilder( final String environmentName, final String artifactId,
                final Version version ) {
            this.environmentName = environmentName;
            this.artifactId = artifactId;
            this.version = version;
        }

        /**
         * Registers the service first, then its operations, then its child services and databases,
         * and finally its own stubs as API stubs whose parent and component is this service.
         */
        void handle( final ServiceComponent serviceComponent ) {
            Component.Builder component = getOrCreate( serviceComponent );
            for ( com.zaldarex.vie.comms.deployment1.Operation operation : serviceComponent.getOperations() ) {
                handle( component, operation );
            }
            for ( com.zaldarex.vie.comms.deployment1.Component child : serviceComponent.getChildren() ) {
                if ( child instanceof ServiceComponent ) {
                    handle( (ServiceComponent) child );
                } else if ( child instanceof DatabaseComponent ) {
                    // Databases nested in a service become database operations of that service's
                    // component.
                    handle( component, (DatabaseComponent) child );
                } else {
                    logger.warning("Unknown component type: " + child);
                }
            }
            for ( Stub stub : serviceComponent.getStubs() ) {
                StubDefinition.Builder definition = buildStub( stub, version, StubDefinition.StubType.API );
                definition.environmentName( environmentName );
                definition.artifactId( artifactId );
                definition.parentId( serviceComponent.getUuid() );
                definition.componentIds().add( serviceComponent.getUuid() );
                for ( String operationId : stub.getOperationIds() ) {
                    definition.operationIds().add( operationId );
                }
                stubs.add( definition );
            }
        }

        /**
         * A top-level database hangs under the shared Databases root component, which gets a
         * generated ID.
         */
        void handle( final DatabaseComponent database ) {
            Component.Builder root = getOrCreateRootDatabase();
            handle( root, database );
        }

        /**
         * Databases nested under a database attach to the same component, not to the database, so
         * they appear as sibling database operations. Child services are handled as top-level
         * components. Database stubs are linked to the component and to this database's operation.
         */
        void handle( final Component.Builder component, final DatabaseComponent database ) {
            Operation.Builder operation = getOrCreate( component, database );
            for ( com.zaldarex.vie.comms.deployment1.Component child : database.getChildren() ) {
                if ( child instanceof ServiceComponent ) {
                    handle( (ServiceComponent) child );
                } else if ( child instanceof DatabaseComponent ) {
                    handle( component, (DatabaseComponent) child );
                } else {
                    logger.warning("Unknown component type: " + child);
                }
            }
            for ( Stub stub : database.getStubs() ) {
                StubDefinition.Builder definition = buildStub( stub, version, StubDefinition.StubType.DATABASE );
                definition.environmentName( environmentName );
                definition.artifactId( artifactId );
                definition.parentId( database.getUuid() );
                definition.componentIds().add( component.id );
                definition.operationIds().add( operation.id );
                for ( String operationId : stub.getOperationIds() ) {
                    definition.operationIds().add( operationId );
                }
                stubs.add( definition );
            }
        }

        /**
         * Stubs on an operation are API stubs linked to both the component and the operation, plus
         * any operation IDs the stub itself lists.
         */
        void handle( final Component.Builder component,
                final com.zaldarex.vie.comms.deployment1.Operation vieOperation ) {
            Operation.Builder operation = getOrCreate( component, vieOperation );
            for ( Stub stub : vieOperation.getStubs() ) {
                StubDefinition.Builder definition = buildStub( stub, version, StubDefinition.StubType.API );
                definition.environmentName( environmentName );
                definition.artifactId( artifactId );
                definition.parentId( vieOperation.getUuid() );
                definition.componentIds().add( component.id );
                definition.operationIds().add( operation.id );
                for ( String operationId : stub.getOperationIds() ) {
                    definition.operationIds().add( operationId );
                }
                stubs.add( definition );
            }
        }

        /**
         * The generated UUID is new for each ProjectBuilder, so the root's ID differs every time
         * buildProject runs.
         */
        private Component.Builder getOrCreateRootDatabase() {
            Component.Builder existing = componentsByName.get( DATABASES );
            if ( existing != null ) {
                return existing;
            }
            // the root database component gets a generated ID
            Component.Builder component = Component.builder( UUID.randomUUID().toString() );
            component.name( DATABASES );
            component.databaseRoot( true );
            componentsByName.put( DATABASES, component );
            return component;
        }

        /**
         * The first component seen under a name keeps its UUID and parent; later components with
         * the same lower-cased name reuse that builder.
         */
        private Component.Builder getOrCreate( final ServiceComponent in ) {
            String name = in.getName().toLowerCase();
            Component.Builder existing = componentsByName.get( name );
            if ( existing != null ) {
                return existing;
            }
            Component.Builder component = Component.builder( in.getUuid() );
            component.name( in.getName() );
            component.parentId( in.getParent() != null ? in.getParent().getUuid() : null );
            componentsByName.put( name, component );
            return component;
        }

        /**
         * Database operations take the database's UUID and are flagged as databases; the same
         * lower-cased name under one component resolves to one operation.
         */
        private Operation.Builder getOrCreate( final Component.Builder parent,
                final DatabaseComponent in ) {
            String name = in.getName().toLowerCase();
            Operation.Builder existing = databasesByName.get( parent, name );
            if ( existing != null ) {
                return existing;
            }
            Operation.Builder operation = Operation.builder( in.getUuid() );
            operation.name( in.getName() );
            operation.componentId( parent.id );
            operation.database( true );
            databasesByName.put( parent, name, operation );
            return operation;
        }

        /**
         * Plain operations take the operation's UUID; a repeated lower-cased name under the same
         * component reuses the first builder.
         */
        private Operation.Builder getOrCreate( final Component.Builder parent,
                final com.zaldarex.vie.comms.deployment1.Operation in ) {
            String name = in.getName().toLowerCase();
            Operation.Builder existing = operationsByName.get( parent, name );
            if ( existing != null ) {
                return existing;
            }
            Operation.Builder operation = Operation.builder( in.getUuid() );
            operation.name( in.getName() );
            operation.componentId( parent.id );
            operationsByName.put( parent, name, operation );
            return operation;
        }
    }
}
