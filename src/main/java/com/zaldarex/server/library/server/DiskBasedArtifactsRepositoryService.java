package com.zaldarex.server.library.server;

import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.library.server.orm.JpaArtifact;
import com.zaldarex.server.library.server.orm.JpaArtifactManager;
import com.zaldarex.server.library.shared.Artifact;
import com.zaldarex.server.library.shared.ArtifactCommonFields;
import com.zaldarex.server.library.shared.ArtifactType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * This class simulates a repository on disk by implementing the 
 * ArtifactsRepositoryService interface.
 */
public class DiskBasedArtifactsRepositoryService  implements ArtifactsRepositoryService, DomainServiceListener, ApplicationContextAware {

    private static final Logger logger = Logger.getLogger(DiskBasedArtifactsRepositoryService.class.getName());
    
    /** Name of the metadata file to be extracted from the archive */
    private static final String METADATA_FILE_NAME = "artifacts.xml";
    
    /** Extension to use for files written to disk - ensure JAR files are saved as .zip 
     *  so it's easy to browse the contents. */
    private static final String REPOSITORY_FILE_EXTN = ".zip";
    
    /** Prefix to be used for artifact files */
    private static final String REPOSITORY_FILE_PREFIX = "artifact";

    /** Size of a kilobyte in bytes */
    private static final int KB = 1024;

    /** For retrieving a domain */
    private final DomainService domainService;

	private final AuditService auditService;

	/** Root folder for all the artifact zip files */
    private final File repositoryDirectory;
    
    /**
     * Set from the application context, not the constructor, so it stays null until
     * setApplicationContext has run.
     */
    private JpaArtifactManager artifactManager;
    
    /**
     * storeArtifacts writes this field and getArtifactsFromFile reads it, so it must be set before
     * the archive is parsed.
     */
    private File diskFile;

    /**
     * Constructor.
     */
    public DiskBasedArtifactsRepositoryService(final String repositoryDirectory, final DomainService domainService, final AuditService auditService) {
        // The root folder is not created here; each domain folder is created on first use.
        this.repositoryDirectory = new File(repositoryDirectory);
        this.domainService = domainService;
        this.auditService = auditService;
    }
    
    /**
     * Looks up the bean by the name "artifactManager"; a bean of another type fails the cast with
     * ClassCastException.
     */
    public void setApplicationContext(final ApplicationContext applicationContext) throws BeansException {
    	artifactManager = (JpaArtifactManager) applicationContext.getBean("artifactManager");
    }
    	

    /**
     * Stores the given archive and extracts the artifact metadata.
     */
    @Override
    public synchronized void storeArtifacts(final DomainId domainId, final byte[] data) 
    		throws IOException, InvalidArtifactZipException, InvalidRequestException, InternalServerException {
        // The archive is written to disk first because getArtifactsFromFile reads it back through
        // the diskFile field.
        diskFile = storeData(getDirectoryForDomainId(domainId), data);
        // Integer division rounds down, e.g. 1500 bytes gives 1 kB and anything under 1024 bytes
        // gives 0.
        long sizeOnDisk = diskFile.length()/KB; // kB
        
        boolean saved = false;
        try {
            List<Artifact> artifacts = getArtifactsFromFile(domainId);
            for (Artifact artifact : artifacts) {
            	// Every artifact from one archive shares the same disk file name and size.
            	artifact.setDiskFile( diskFile.getName() );
            	artifact.setSizeOnDisk(sizeOnDisk);
            }
            // Validation runs before saving, so no artifact from the archive is saved if any field is
            // too long.
            checkArtifacts(artifacts);
            artifactManager.save(marshallArtifacts(artifacts));
            saved = true;
        } finally {
            if (!saved && !diskFile.delete()) {
                logger.log(Level.WARNING, "Error deleting artifact file: " + diskFile.getAbsolutePath());
            }
        }
    }
    
    /**
     * Check each field does not have too many characters for how it will be displayed. 
     * @param artifacts
     * @throws InvalidRequestException
     */
    private void checkArtifacts(final List<Artifact> artifacts) throws InvalidRequestException {
        // Limits are 64 characters for name and short description, 255 for description and 32 per
        // label; the first violation throws.
        for (Artifact artifact : artifacts) {
        	if (artifact.getName().length() > ArtifactCommonFields.NAME_WIDTH) {
        		String msg = String.format("The name field in the artifact named %s exceeds the allowed width of %d", artifact.getName(), ArtifactCommonFields.NAME_WIDTH);
        		logger.log(Level.SEVERE, msg);
        		throw new InvalidRequestException(msg);
        	}
        	if (artifact.getShortDescription().length() > ArtifactCommonFields.SHORT_DESCRIPTION_WIDTH) {
        		String msg = String.format("The short description field in the artifact named %s exceeds the allowed width of %d", artifact.getName(), ArtifactCommonFields.SHORT_DESCRIPTION_WIDTH);
        		logger.log(Level.SEVERE, msg);
        		throw new InvalidRequestException(msg);
        	}
        	if (artifact.getDescription().length() > ArtifactCommonFields.DESCRIPTION_WIDTH) {
        		String msg = String.format("The description field in the artifact named %s exceeds the allowed width of %d", artifact.getName(), ArtifactCommonFields.DESCRIPTION_WIDTH);
        		logger.log(Level.SEVERE, msg);
        		throw new InvalidRequestException(msg);
        	}
        	// Splits on commas only, so spaces count toward a label's length; an empty labels
        	// string yields one empty label, which passes.
        	String[] labels = artifact.getLabels().split(",");
        	for (String label : labels) {
        		if (label.length() > ArtifactCommonFields.LABEL_WIDTH) {
            		String msg = String.format("The label field with text %s in the artifact named %s exceeds the allowed width of %d", label, artifact.getName(), ArtifactCommonFields.LABEL_WIDTH);
            		logger.log(Level.SEVERE, msg);
            		throw new InvalidRequestException(msg);
        		}
        	}
        }
    }
    
    
    /**
     * Parse all existing artifacts and get distinct label values
     * @param domainId
     * @return Set of distinct label values
     */
    @Override
    public Set<String> getLabels(final DomainId domainId) {
    	List<JpaArtifact> artifacts = artifactManager.getArtifactsByDomain(domainId);
    	// extract labels from artifacts here
    	return extractLabels( unmarshallJpaArtifacts( artifacts ));
    }
    
    
    /** 
     * Search for artifacts that match the query conditions 
     */
    @Override
    public List<Artifact> queryByLabels(
    		final DomainId domainId, final String type,
    		final String matchRequired, final String labels) {

    	// Parameters pass straight through; the matching rules live in the manager.
    	List<JpaArtifact> jpaArtifacts = artifactManager.findByLabels(domainId, type, matchRequired, labels);
       	return unmarshallJpaArtifacts(jpaArtifacts);
    }
    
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
    @Override
    public List<Artifact> queryByFields(
    		final DomainId domainId, final String type,
    		final String matchRequired, final String searchFields, final String searchTerm, final long fromTime, final long toTime) {
    	List<JpaArtifact> jpaArtifacts = artifactManager.findByFields(domainId, type, matchRequired, searchFields, searchTerm, fromTime, toTime);
       	return unmarshallJpaArtifacts(jpaArtifacts);
    }
   
    
    /**
     * Search for an artifact that matches the id and return the content of its archive file.
     * @throws IOException 
     */
    @Override
    public byte[] getArtifact(final DomainId domainId,String artifactId) throws IOException, InternalServerException {
    	// artifactId must be numeric; anything else throws NumberFormatException.
    	JpaArtifact jpaArtifact = artifactManager.getJpaArtifact(domainId, new Long(artifactId));
    	
    	InputStream in = null;
    	File domainFolder = getDirectoryForDomainId(domainId);
    	String domainDir = domainFolder.getAbsolutePath();
    	// This path is used only in log messages; the file itself is resolved by fileInDirectory.
    	String absFilepath = domainDir + File.separator + jpaArtifact.getDiskFile();
    	File artifactFile = fileInDirectory(domainFolder, jpaArtifact.getDiskFile());
    	// Null means the stored name is null or resolves outside the domain folder, so no file
    	// outside that folder is read.
    	if (artifactFile == null) {
    		logger.log(Level.SEVERE, "Error reading file:" + absFilepath);
    		throw new InternalServerException("Error reading file:" + jpaArtifact.getDiskFile());
    	}
    	// read file
        try {
			in = new FileInputStream(artifactFile);
		} catch (FileNotFoundException e) {
			logger.log(Level.SEVERE, "Error reading file:" + absFilepath, e);
			throw new InternalServerException("Error reading file:" + jpaArtifact.getDiskFile() + e.getMessage());
		}
        // inputStreamToByteArray closes the stream, including on a read error.
        return inputStreamToByteArray(in);
    }
	
	/**
	 * The Artifact contains the user-defined updated metadata
     * @param domainId
     * @param artifact
	 */
	@Override
	public void updateArtifactMetadata(final DomainId domainId, Artifact artifact) {
    	// domainId is not used; the row to update is identified by the artifact's own fields.
    	artifactManager.updateJpaArtifact( marshallArtifact(artifact));
	}
	
	
	/**
	 * Delete the Artifact and its file on disk.
	 * @param domainId
	 * @param artifact
	 */
	@Override
	public void deleteArtifact(final DomainId domainId, Artifact artifact) {
		// The row is deleted before the file, so a file that cannot be found or deleted is only
		// logged and the row stays deleted.
		artifactManager.deleteJpaArtifact( marshallArtifact(artifact));
		
		// The folder comes from the domain named in the artifact, not from the domainId argument.
		Domain domain = domainService.getDomain(artifact.getDomain());
		File domainFolder = getDirectoryForDomain(domain);
		String domainDir = domainFolder.getAbsolutePath();
    	String absFilepath = domainDir + File.separator + artifact.getDiskFile();
    	
    	// delete file on disk
       	File file = fileInDirectory(domainFolder, artifact.getDiskFile());
       	if (file == null) {
       		logger.log(Level.WARNING, "Error deleting artifact file: " + absFilepath);
       		// Returns without an exception; callers see a successful delete.
       		return;
       	}
       	if ( ! file.delete()) {
       		logger.log(Level.WARNING, "Error deleting artifact file: " + file.getAbsolutePath());
       	}
	}
	
	/**
	 * Get a List of all Artifacts (metadata only, no content) 
	 * @param domainId
	 * @return
	 */
	@Override
	public List<Artifact> getAllArtifacts(final DomainId domainId) {
		List<JpaArtifact> artifacts = artifactManager.getArtifactsByDomain(domainId);
		return unmarshallJpaArtifacts(artifacts);
	}
	
    /**
     * Stores the given binary data into a temporary file in the given directory. The file has a .zip extension 
     * which makes it easy to manually browse
     */
    private File storeData(final File dirOnDisk, final byte[] data) throws IOException {
        // createTempFile gives a unique name such as "artifact<random>.zip", and that name is what
        // gets stored as the disk file.
        final File file = File.createTempFile(REPOSITORY_FILE_PREFIX, REPOSITORY_FILE_EXTN, dirOnDisk);
        logger.finest("Writing input data to disk at: " + file.getPath());
        final FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // Flush and close run in finally so the file handle is released even if the write
            // fails.
            out.flush();
            out.close();
        }
        return file;
    }

    /**
     * Retrieves an input stream to the metadata file in the given archive. 
     */
    private InputStream getMetadataInputStream(final ZipFile zipFile) throws IOException {
        // Matches the first entry whose path contains the name anywhere, e.g.
        // "meta/artifacts.xml"; returns null if no entry matches.
        final Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile.entries();
        while (entries.hasMoreElements()) {
            final ZipEntry entry = entries.nextElement();
            if (entry.getName().contains(METADATA_FILE_NAME)) {
                return zipFile.getInputStream(entry);
            }
        }
        return null;
    }
    
    /**
     * Retrieve the list of artifacts contained in the archive file
     * @param domainId 
     * @throws IOException 
     */
    private List<Artifact> getArtifactsFromFile(final DomainId domainId) throws InvalidArtifactZipException, InvalidRequestException, InternalServerException, IOException {
        // Zip errors and a missing metadata entry are reported as an invalid archive.
        ZipFile zipFile = null;
        InputStream in = null;
        try {
            try {
                zipFile = new ZipFile(diskFile);
                in = getMetadataInputStream(zipFile);
            } catch (final ZipException e) {
                logger.log(Level.WARNING, "Error reading file :" + diskFile.getAbsolutePath(), e);
                throw new InvalidArtifactZipException("Uploaded data is not a valid archive");
            } catch (final IOException e) {
                logger.log(Level.WARNING, "Error reading file :" + diskFile.getAbsolutePath(), e);
            }
            if (in == null) {
                throw new InvalidArtifactZipException("Archive does not contain " + METADATA_FILE_NAME);
            }
            // Parsing happens inside the try because the entry stream reads from the ZipFile,
            // which is closed in finally.
            return parseArtifactsXml(domainId, in);
        } finally {
            if (zipFile != null) {
                zipFile.close(); 
            }
        }
    }
    
    /**
     * Returns the folder to be used for the supplied domain.
     */
    private File getDirectoryForDomainId(DomainId domainId) {
    	// Folders are named by the numeric domain id, e.g. <repository>/42, and are created if
    	// absent.
    	File domainFolder = new File(repositoryDirectory, Long.toString(domainId.id ));
        if (!domainFolder.exists()) {
        	domainFolder.mkdirs();
        }
        return domainFolder;
    }

    /**
     * Resolves the given file name against the given directory, returning null
     * if the result does not lie within that directory.
     */
    private File fileInDirectory(final File dir, final String name) {
        // A null name resolves to nothing.
        if (name == null) {
            return null;
        }
        try {
            // Canonical paths resolve "..", so a name like "../43/a.zip" against base /repo/42
            // becomes /repo/43/a.zip and is rejected.
            final File base = dir.getCanonicalFile();
            final File file = new File(base, name).getCanonicalFile();
            // Appending the separator rejects sibling folders that share a prefix, such as
            // /repo/42x, as well as the base folder itself.
            if (file.getPath().startsWith(base.getPath() + File.separator)) {
                return file;
            }
        } catch (final IOException e) {
            logger.log(Level.WARNING, "Error resolving artifact file: " + name, e);
        }
        return null;
    }

    /**
     * Returns the folder to be used for the supplied domain.
     */
    private File getDirectoryForDomain(Domain domain) {
    	// Same layout as getDirectoryForDomainId, keyed by domain.getId().
    	File domainFolder = new File(repositoryDirectory, Long.toString(domain.getId()));
        if (!domainFolder.exists()) {
        	domainFolder.mkdirs();
        }
        return domainFolder;
    }
    
    /*
     * Implement DomainServiceListener interface
     * 
     */
    @SuppressWarnings("unused")
	@Override
    public void environmentAdded(final Domain domain, final Environment env) {
        // Nothing to do
    }

    @SuppressWarnings("unused")
	@Override
    public void environmentDeleted(final Domain domain, final Environment env) {
        // Nothing to do
    }

    /**
     * Lock changes have no effect on stored artifacts.
     */
    @Override
    public void onLockChanged(Domain domain, Environment env) {
        // We don't care about these events
    }

    /**
     * Reacts to domain addition events by creating a folder for it in the repository.
     */
    @SuppressWarnings("unused")
	@Override
    public void domainAdded(final Domain domain) {
        // Creates the folder eagerly so it exists before the first upload.
        final File directoryOnDisk = getDirectoryForDomain(domain);
        directoryOnDisk.mkdirs();
    }

    @SuppressWarnings("unused")
	@Override
    public void domainDeleted(final Domain domain) {
        // Nothing to do
    }

    /**
     * Retrieves the artifacts from the given file
     * @throws InternalServerException 
     * @throws InvalidRequestException 
     */
    private List<Artifact> parseArtifactsXml(final DomainId domainId, final InputStream in) throws InvalidArtifactZipException, InvalidRequestException, InternalServerException {
        // These features must be set before build so that uploaded metadata loads no external
        // entities or DTDs.
        final SAXBuilder saxBuilder = new SAXBuilder();
        // Do not resolve external entities or DTDs from uploaded metadata
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        saxBuilder.setExpandEntities(false);
        final List<Artifact> artifacts = new ArrayList<Artifact>();
        Document doc = null;
    	try {
			doc = saxBuilder.build(in);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IO error while parsing artifacts", e);
			throw new InternalServerException("IO error while parsing artifacts");
		} catch (JDOMException e) {
			logger.log(Level.SEVERE, "JDOM error while parsing artifacts", e);
			throw new InternalServerException("JDOM error while parsing artifacts");
		}

        // Very basic sanity checking that we are dealing with an artifacts.xml file
        if (!doc.getRootElement().getName().equals("artifacts")) {
            logger.severe("Artifact metadata contains an unrecognized root element");
            throw new InvalidArtifactZipException("Artifact metadata contains an unrecognized root element");
        }
        final List<Element> elArtifacts = doc.getRootElement().getChildren();
        for (final Element elArtifact : elArtifacts) {
            if (!elArtifact.getName().equals("artifact")) {
                logger.severe("Artifact metadata contains an unrecognized root element");
                throw new InvalidArtifactZipException("Artifact metadata contains an unrecognized element");
            }
            final Artifact artifact = parseArtifactXml(elArtifact);
            // Every artifact in the upload gets the name and id of the uploading domain.
            final Domain domain = domainService.getDomain( domainId);
            artifact.setDomain( domain.getName() );
            artifact.setDomainId( domainId.id);
            artifacts.add(artifact);
        }
        return artifacts;
    }

    /**
     * Parses the given XML in an artifact element
     */
    private Artifact parseArtifactXml(final Element elArtifact) {
        final Artifact artifact = new Artifact();
        artifact.setType(ArtifactType.lookupArtifactType(elArtifact.getAttributeValue("type")));
        artifact.setName(elArtifact.getAttributeValue("name"));
        artifact.setContentFile(elArtifact.getAttributeValue("contentFile"));
        // A missing or non-numeric createdTimestamp throws NumberFormatException.
        artifact.setCreatedTimestamp(Long.valueOf(elArtifact.getAttributeValue("createdTimestamp")));
        artifact.setCreatedUser(elArtifact.getAttributeValue("createdUser"));
        artifact.setSourceEnvName(elArtifact.getAttributeValue("sourceEnvironment"));
        // The documentation element with its shortDescription and description children is
        // required; getChild returns null when one is absent.
        String txt = elArtifact.getChild("documentation").getChild("shortDescription").getAttributeValue("value");
        // A missing value attribute becomes an empty string, so the later length checks never see
        // null.
        txt = (txt == null) ? "" : txt;
        artifact.setShortDescription( txt);
        txt = elArtifact.getChild("documentation").getChild("description").getAttributeValue("value");
        txt = (txt == null) ? "" : txt;
        artifact.setDescription( txt);

        // labels
        String labelStr = "";
        final String separator = ",";
        if (elArtifact.getChild("labels") != null) {
            final List<Element> elLabels = elArtifact.getChild("labels").getChildren();
            for (final Element elLabel : elLabels) {
                // Labels are joined with commas, e.g. values "a" and "b" give "a,b,", and the
                // trailing comma is then removed.
                labelStr = labelStr + elLabel.getAttributeValue("value") + separator;
            }
            // Remove the last separator
            if (!labelStr.isEmpty()) {
                // With no label children, labelStr stays empty and nothing is stripped.
                labelStr = labelStr.substring(0, labelStr.length() - separator.length());
            }
            artifact.setLabels(labelStr);
        }
        else {
        	artifact.setLabels("");
        }

        return artifact;
    }

    /** Implement DomainServiceListener interface */
    
    @Override
    public DomainInUseResponse isDomainInUse(Domain domain) {
        // Artifacts never block deletion of a domain.
        return DomainNotInUseResponse.INSTANCE;
    }

    @Override
    public DeletionReadinessMonitor prepareEnvironmentForDeletion(EnvironmentId environmentId) {
        // Artifacts never delay deletion of an environment.
        return DeletionReadinessMonitor.ALWAYS_READY;
    }
    
    
    /** Utility methods */

    /**
     * Returns byte array from input stream object
     * @param in
     * @return  byte array
     * @throws IOException 
     */
    private byte[] inputStreamToByteArray(final InputStream in) throws IOException 
    {
        // Copies in 1024-byte chunks; both streams are closed in finally.
        BufferedInputStream bin = new BufferedInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedOutputStream bout = new BufferedOutputStream(out);
        int LENGTH = 1024;
        byte[] buffer = new byte[LENGTH];
        int bytes;
        
        try {
            while ((bytes = bin.read(buffer)) != -1)
            	bout.write(buffer, 0, bytes);
            bout.flush();
            bout.close();
        } finally {
            bout.close();
            bin.close();
        }
        return out.toByteArray();
    }
    
    /**
     * Returns Set<String> where each String is a distinct label
     * @param artifacts
     * @return
     */
    private Set<String> extractLabels(List<Artifact> artifacts) {
    	// A TreeSet returns the labels sorted and without duplicates.
    	Set<String> setLabels = new TreeSet<String>(); 
    	for (Artifact artifact : artifacts) {
    		if (artifact.getLabels() == null) continue;
    		// Splits on commas, whitespace and line breaks, so "a, b" gives "a" and "b"; empty
    		// pieces from adjacent separators are skipped below.
    		String[] labels = artifact.getLabels().split("[\\r\\n\\s,]");
    		for (String label : labels) {
    			// if string is not empty then add to a Set
    			if ( ! label.isEmpty()) {
    				setLabels.add(label);
    			}
    		}
    	}
    	
		return setLabels;
	}
    
    /**
     * Marshall a Artifact to its corresponding JpaArtifact
     * @param artifact
     * @return JpaArtifact
     */
    private JpaArtifact marshallArtifact(Artifact artifact) {
    	// The type is stored by its key, and a null type stays null.
    	JpaArtifact jpaArtifact = new JpaArtifact();
    	jpaArtifact.setContentFile(artifact.getContentFile());
    	jpaArtifact.setDiskFile(artifact.getDiskFile());
    	jpaArtifact.setSizeOnDisk( artifact.getSizeOnDisk());
    	jpaArtifact.setCreatedTimestamp(artifact.getCreatedTimestamp());
    	jpaArtifact.setCreatedUser(artifact.getCreatedUser());
    	jpaArtifact.setDescription(artifact.getDescription());
    	jpaArtifact.setDomain(artifact.getDomain());
    	jpaArtifact.setDomainId( artifact.getDomainId());
    	jpaArtifact.setSourceEnvName(artifact.getSourceEnvName());
    	jpaArtifact.setId(artifact.getId());
    	jpaArtifact.setLabels( artifact.getLabels());
    	jpaArtifact.setName( artifact.getName());
    	jpaArtifact.setShortDescription( artifact.getShortDescription());
    	if (artifact.getType() != null) {
    		jpaArtifact.setType( artifact.getType().getKey());
    	} else {
    		jpaArtifact.setType( null);
    	}
    	return jpaArtifact;
    }
    
    /**
     * Marshall an List<Artifact> to its corresponding List<JpaArtifact>
     * @param artifacts
     * @return List<JpaArtifact>
     */
    private List<JpaArtifact> marshallArtifacts(List<Artifact> artifacts) {
    	List<JpaArtifact> jpaArtifacts = new ArrayList<JpaArtifact>();
    	for(Artifact artifact : artifacts) {
    		JpaArtifact jpaArtifact = marshallArtifact( artifact);
        	jpaArtifacts.add(jpaArtifact);
    	}
    	return jpaArtifacts;
    }

    /**
     * Unmarshall JpaArtifact to its corresponding Artifact
     * @param jpaArtifact
     * @return Artifact
     */
	private Artifact unmarshallJpaArtifact(JpaArtifact jpaArtifact) {
    	Artifact artifact = new Artifact();
    	artifact.setContentFile( jpaArtifact.getContentFile());
    	artifact.setDiskFile( jpaArtifact.getDiskFile());
    	// Null columns are replaced with defaults: size 0, timestamp 1000L, and empty strings for
    	// labels and name.
    	if (jpaArtifact.getSizeOnDisk() != null) {
    		artifact.setSizeOnDisk( jpaArtifact.getSizeOnDisk());
    	} else {
    		artifact.setSizeOnDisk( 0L);
    	}
    	if (jpaArtifact.getCreatedTimestamp() != null) {
    		artifact.setCreatedTimestamp(jpaArtifact.getCreatedTimestamp());
    	} else {
    		artifact.setCreatedTimestamp( 1000L);
    	}
    	artifact.setCreatedUser(jpaArtifact.getCreatedUser());
    	artifact.setDescription(jpaArtifact.getDescription());
    	artifact.setDomain(jpaArtifact.getDomain());
    	artifact.setDomainId( jpaArtifact.getDomainId());
    	artifact.setSourceEnvName( jpaArtifact.getSourceEnvName());
    	artifact.setId( jpaArtifact.getId());
    	if (jpaArtifact.getLabels() == null) {
    		artifact.setLabels( "");
    	} else {
    		artifact.setLabels( jpaArtifact.getLabels());
    	}
    	if (jpaArtifact.getName() == null) {
    		artifact.setName( "");
    	} else {
    		artifact.setName( jpaArtifact.getName());
    	}
    	artifact.setShortDescription( jpaArtifact.getShortDescription());
    	// The type is rebuilt from the stored key.
    	artifact.setType( ArtifactType.lookupArtifactType(jpaArtifact.getType()));
    	return artifact;
    }

    /**
     * Unmarshall List JpaArtifact to its corresponding List Artifact 
     * @param jpaArtifacts
     */
	private List<Artifact> unmarshallJpaArtifacts(List<JpaArtifact> jpaArtifacts) {
    	List<Artifact> artifacts = new ArrayList<Artifact>();
    	for(JpaArtifact jpaArtifact : jpaArtifacts) {
    		Artifact artifact = unmarshallJpaArtifact( jpaArtifact);
        	artifacts.add(artifact);
    	}
    	return artifacts;
    }

}
