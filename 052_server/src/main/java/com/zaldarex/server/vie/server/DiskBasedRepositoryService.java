/*
 * Keeps uploaded project zip archives on disk in one folder per domain id, and keeps an in-memory
 * index of their parsed metadata in the landscape. storeProject writes the bytes to a uniquely
 * named zip and passes it to processProjectFile. That method reads the METADATA.xml entry and
 * registers a ProjectInfo, and a dashboard entry, for each environment the metadata names. An
 * upload whose project UUID, major and minor version and first environment name match an indexed
 * project takes over that project's file and id. init replays the stored files at startup; as a
 * DomainServiceListener the class creates and removes domain folders.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.FileUtils;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.DomainServiceListener;
import com.zaldarex.server.container.server.domains.landscape.DomainLandscape;
import com.zaldarex.server.container.server.domains.landscape.DomainMap;
import com.zaldarex.server.container.server.domains.landscape.DomainSetLandscape;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainNotInUseResponse;
import com.zaldarex.server.container.server.domains.usage.DomainsNeverInUseResponder;
import com.zaldarex.server.vie.server.dashboard.DashboardService;
import com.zaldarex.server.vie.server.project.ProjectInfo;
import com.zaldarex.server.vie.server.project.ProjectMetadataParser;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.util.InvalidObjectException;
import com.zaldarex.vie.comms1.util.EMFSerialisationHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.emf.ecore.EObject;

public class DiskBasedRepositoryService implements RepositoryService, DomainServiceListener {

	private static final String PUBLISH_PROJECT_AUDIT_ACTION = "publish_project";
	private static final String DELETE_PROJECT_DIRECTORY_AUDIT_ACTION = "delete_domain_projects";
	private static final Logger logger = Logger.getLogger(DiskBasedRepositoryService.class.getName());
	private static final String METADATA_FILE_NAME = "METADATA.xml";
	private static final String REPOSITORY_FILE_EXTN = ".zip";
	private final DomainService domainService;
	private final AuditService auditService;
	private final File repositoryDirectory;
	private final EMFSerialisationHelper serialisationHelper = new EMFSerialisationHelper();
	/**
	 * Index of ProjectInfo entries keyed by domain and environment; every lookup and delete below
	 * goes through it, using the wildcard constants to span all environments or all domains.
	 */
	private final DomainLandscape<ProjectInfo, Set<ProjectInfo>> landscape;
	private final DashboardService dashboardService;

	public DiskBasedRepositoryService(String repositoryDirectory, DomainService domainService,
			AuditService auditService,
			DashboardService dashboardService) {
		this.repositoryDirectory = new File(repositoryDirectory);
		this.domainService = domainService;
		this.auditService = auditService;
		this.landscape = (DomainLandscape<ProjectInfo, Set<ProjectInfo>>) new DomainSetLandscape<ProjectInfo>(
				domainService, DomainsNeverInUseResponder.INSTANCE,
				new DomainMap.Config[] { DomainMap.Config.AUTO_CREATE_ENVIRONMENTS });
		this.dashboardService = dashboardService;
	}

	public void init() {
		// Registers for domain events before loading, then rebuilds the landscape from the zips
		// already on disk.
		domainService.addListener(this);
		// Sort stored files into date order oldest to newest
		List<Domain> domains = this.domainService.getDomains();
		for (Domain domain : domains) {
			List<File> files = getDomainFilesDateOrder(domain);
			for (File file : files) {
				try {
					processProjectFile(domain, file);
				} catch (InvalidProjectZipException e) {
					// An invalid stored file is only logged and skipped; it stays on disk and is
					// not indexed.
					logger.severe("Stored project file: " + file.getPath() + " is invalid");
				}
			}
		}
	}

	/**
	 * Lists the .zip files in the domain folder, creating the folder if absent; a null listing
	 * (for example an I/O error) becomes an empty list.
	 */
	private List<File> getDomainFilesDateOrder(Domain domain) {
		File domainFolder = getDirectoryForDomain(domain);
		File[] files = domainFolder.listFiles(new FileFilter() {

			@Override
			public boolean accept(File file) {
				return file.getName().endsWith(REPOSITORY_FILE_EXTN);
			}
		});
		List<File> fileList;
		if (files != null) {
			fileList = new ArrayList<File>(Arrays.asList(files));
		} else {
			fileList = new ArrayList<File>();
		}
		// Oldest first, so on replay a later upload of the same project version overwrites the
		// earlier one, as it did when first stored.
		Collections.sort(fileList, new Comparator<File>() {
			@Override
			public int compare(File arg0, File arg1) {
				return (arg0.lastModified() < arg1.lastModified()) ? -1
						: ((arg0.lastModified() == arg1.lastModified()) ? 0 : 1);
			}
		});
		return fileList;
	}

	@Override
	public void storeProject(Domain domain, byte[] data) throws IOException, InvalidProjectZipException {
		boolean domainCreated = false;
		if (!this.domainService.domainExists(domain)) {
			this.domainService.addDomain(domain);
			domainCreated = true;
		}

		File storedFile = null;
		File directoryOnDisk = null;
		try {
			directoryOnDisk = getDirectoryForDomain(domain);
			storedFile = storeData(directoryOnDisk, data);
			processProjectFile(domain, storedFile);
		} catch (InvalidProjectZipException e) {
			if (domainCreated) {
				// Only a domain created by this call is removed; deleteDomain reports rather than
				// throws when the domain is in use.
				DomainInUseResponse deleteDomain = this.domainService.deleteDomain(domain);
				if (deleteDomain.isInUse()) {
					logger.severe("Failed to delete domain '" + domain + "' created by project store as it is in use");
				}
			}
			if (storedFile != null) {
				storedFile.delete();
			}
			if (directoryOnDisk != null) {
				// File.delete removes a directory only when it is empty, so a domain folder that
				// already holds other projects is kept.
				directoryOnDisk.delete();
			}
			throw e;
		}
	}

	/**
	 * Throws InvalidProjectZipException when the file is not a readable zip, has no metadata
	 * entry, or its XML does not parse to ProjectMetadata.
	 */
	private void processProjectFile(Domain domain, File storedFile) throws InvalidProjectZipException {
		String xml = getDataFromFile(storedFile);
		if (xml == null) {
			logger.warning("Failed to find project metadata from file: " + storedFile.getPath());
			throw new InvalidProjectZipException();
		}

		ProjectMetadata metadata = readMetadata(xml);
		if (metadata != null) {
			ProjectMetadataParser parser = new ProjectMetadataParser(metadata);
			// May rename storedFile onto an existing project file, so the id is taken from the
			// returned name, not from storedFile.
			String filename = overwriteExistingFileIfNeeded(domain, metadata, storedFile);
			// For example "vapp12345.zip" gives the unique id "vapp12345".
			String uniqueId = filename.replace(".zip", "");
			ProjectInfo info = new ProjectInfo(uniqueId, String.valueOf(domain.getId()), metadata);
			List<Environment> environments = parser.getEnvironments();
			// One landscape entry and one dashboard entry per environment; metadata naming no
			// environment registers nothing.
			for (Environment environment : environments) {
				landscape.add(domain, environment, info);
				dashboardService.addProject(domain, environment, metadata, uniqueId);
			}
		} else {
			throw new InvalidProjectZipException();
		}
	}

	/**
	 * @param domain
	 * @param metadata
	 * @param newFile
	 * @return the new filename
	 */
	private String overwriteExistingFileIfNeeded(Domain domain, ProjectMetadata metadata, File newFile) {

		// Scans every project of the domain across all environments; the first one with the same
		// UUID, matching first environment and equal major and minor version is replaced,
		// otherwise the new file keeps its own name as its id.
		Set<ProjectInfo> existingInfos = landscape.get(domain, DomainLandscape.ENVIRONMENT_WILDCARD);
		for (ProjectInfo existingInfo : existingInfos) {
			ProjectMetadata existingMetadata = existingInfo.getMetadata();
			ProjectDetails existingDetails = existingMetadata.getProjectDetails();
			ProjectDetails newDetails = metadata.getProjectDetails();
			if (existingDetails.getProjectUUID().equals(newDetails.getProjectUUID())) {
				if (environmentsMatch(existingMetadata, metadata)) {
					if ((existingDetails.getVersionMajor() == newDetails.getVersionMajor())
							&& (existingDetails.getVersionMinor() == newDetails.getVersionMinor())) {
						return overwriteExistingFile(domain, existingInfo, metadata, newFile);
					}
				}
			}
		}
		// filename is the unique id
		return newFile.getName();
	}

	/**
	 * Compares only the first environment of each metadata's domain, by name ignoring case; two
	 * missing domains, two empty environment lists or two null names count as a match.
	 */
	private boolean environmentsMatch(ProjectMetadata x, ProjectMetadata y) {
		com.zaldarex.vie.comms.deployment1.Domain xDomain = x.getDomain();
		com.zaldarex.vie.comms.deployment1.Domain yDomain = y.getDomain();
		if (xDomain == null && yDomain == null)
			return true;
		if (xDomain == null || yDomain == null)
			return false;
		if (xDomain.getEnvironments().size() == 0 && yDomain.getEnvironments().size() == 0) {
			return true;
		}
		if (xDomain.getEnvironments().size() == 0 || yDomain.getEnvironments().size() == 0) {
			return false;
		}

		com.zaldarex.vie.comms.deployment1.Environment xEnvironment = (com.zaldarex.vie.comms.deployment1.Environment) xDomain
				.getEnvironments().get(0);
		com.zaldarex.vie.comms.deployment1.Environment yEnvironment = (com.zaldarex.vie.comms.deployment1.Environment) yDomain
				.getEnvironments().get(0);

		String xEnv = xEnvironment.getName();
		String yEnv = yEnvironment.getName();

		if ((null == xEnv) && (null == yEnv)) {
			return true;
		}
		if (null == xEnv) {
			return false;
		}
		// A null yEnv with a non-null xEnv falls through to false here.
		if (xEnv.equalsIgnoreCase(yEnv)) {
			return true;
		}

		return false;

	}

	/**
	 * Overwrite the existing file with the new contents and return the new
	 * filename
	 *
	 * @param domain
	 * @param existingInfo
	 * @param metadata
	 * @param newFile
	 * @return the new filename
	 */
	private String overwriteExistingFile(Domain domain, ProjectInfo existingInfo, ProjectMetadata metadata,
			File newFile) {
		String existingId = existingInfo.getUniqueId();
		// For example existing id "vapp111" and new file "vapp222.zip" give newId "vapp222"; on
		// success the new file becomes "vapp111.zip" and "vapp111" stays the id.
		String newId = newFile.getName().replace(REPOSITORY_FILE_EXTN, "");
		File existingFile = this.getFileForProject(domain, existingId);
		// The old file is deleted first so the rename can take its name.
		existingFile.delete();
		boolean renamed = newFile.renameTo(existingFile);
		if (!renamed) {
			logger.severe("Could not overwrite existing project " + existingId + " with new project " + newId);
			auditService.log(Level.SEVERE,
					"Could not overwrite existing project " + existingId + " with new project " + newId,
					PUBLISH_PROJECT_AUDIT_ACTION, domain, null);
			// If the rename failed after the old file was already gone, its entry is dropped from
			// the index, and the new file is kept under its own name and id.
			if (!existingFile.exists()) {
				landscape.remove(domain, DomainLandscape.ENVIRONMENT_WILDCARD, existingInfo);
			}
			return newFile.getName();
		}
		// The existing entry now describes the new contents under the old id.
		existingInfo.setMetadata(metadata);
		return existingFile.getName();
	}

	private ProjectMetadata readMetadata(String xml) {
		try {
			EObject object = serialisationHelper.getFromXML(xml);
			if (object instanceof ProjectMetadata) {
				return (ProjectMetadata) object;
			} else {
				// A non-null parse result of the wrong type is logged and yields null, as does a
				// parse failure.
				logger.severe(
						"Invalid EMF object received, expected ProjectMetadata but was: " + object.getClass().getName());
			}
		} catch (InvalidObjectException e) {
			logger.severe("Invalid EMF object read from file.");
		}
		return null;
	}

	private File storeData(File directoryOnDisk, byte[] data) throws IOException {
		// createTempFile gives a unique name with prefix "vapp" and suffix ".zip" inside the
		// domain folder; that name minus the suffix becomes the project's id.
		File tmp = File.createTempFile("vapp", REPOSITORY_FILE_EXTN, directoryOnDisk);
		logger.finest("writing input data to disk at: " + tmp.getPath());
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			// Flush and close run even when the write fails; the partial file is then left behind
			// and the IOException propagates.
			out.flush();
			out.close();
		}
		return tmp;

	}

	private String getDataFromFile(File deployment) {
		try {
			ZipFile zipFile = new ZipFile(deployment.getPath());
			try {
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					// The first entry whose path contains METADATA.xml anywhere, such as
					// "project/METADATA.xml", is used.
					if (entry.getName().contains(METADATA_FILE_NAME)) {
						InputStream inputStream = zipFile.getInputStream(entry);
						String data = getStringFromStream(inputStream);
						return data;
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
		Scanner scanner = new Scanner(inputStream);
		// The delimiter \A matches only at the start of input, so next() returns the whole stream
		// as one token.
		scanner.useDelimiter("\\A");
		String data = scanner.next();
		return data;
	}

	@Override
	public byte[] getProjectData(String uniqueId) throws IOException {
		// Searches every domain and environment; returns null when no project has this id.
		Set<ProjectInfo> infos = landscape.get(DomainLandscape.DOMAIN_WILDCARD, DomainLandscape.ENVIRONMENT_WILDCARD);
		for (ProjectInfo projectInfo : infos) {
			if (projectInfo.getUniqueId().equals(uniqueId)) {
				String domainId = projectInfo.getDomainId();
				Long id = null;
				try {
					// The domain id was stored as the text of domain.getId(), so it is parsed back
					// to a Long.
					id = Long.valueOf(domainId);
				} catch (NumberFormatException e) {
					throw new IOException("Unable to locate domain with id: " + domainId);
				}
				Domain domain = this.domainService.getDomainById(id);
				File file = getFileForProject(domain, uniqueId);
				byte[] bytes = getFileData(file);
				return bytes;
			}
		}
		return null;
	}

	@Override
	public byte[] getScheduleProjectData(String uniqueId) throws IOException {
		// Goes straight to the file system by name, relative to the repository root, without
		// consulting the index.
		String filename = String.format("%s.zip", uniqueId);
		File file = resolveInRepository(filename);
		byte[] bytes = getFileData(file);
		return bytes;
	}

	/**
	 * Both paths are made canonical so "..", "." and symbolic links are resolved before the check;
	 * for example "../other.zip" resolves outside the root, no ancestor equals base, and
	 * IOException is thrown.
	 */
	private File resolveInRepository(String filename) throws IOException {
		File base = repositoryDirectory.getCanonicalFile();
		File file = new File(base, filename).getCanonicalFile();
		// Accepts a file at any depth below the root, such as "5/vapp1.zip".
		for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
			if (parent.equals(base)) {
				return file;
			}
		}
		throw new IOException("Project file is outside the repository: " + filename);
	}

	private File getFileForProject(Domain domain, String uniqueId) {
		return new File(getDirectoryForDomain(domain), uniqueId + REPOSITORY_FILE_EXTN);
	}

	private File getDirectoryForDomain(Domain domain) {
		// Folders are named by the domain's numeric id, for example "42" under the repository
		// root.
		File domainFolder = new File(repositoryDirectory, String.valueOf(domain.getId()));
		if (!domainFolder.exists()) {
			domainFolder.mkdirs();
		}
		return domainFolder;
	}

	@Override
	public void deleteProjectData(Domain domain, String uniqueId) {
		// Holding the domain service's lock keeps the lock checks and the removals together as one
		// step.
		synchronized (this.domainService.getLockObject()) {
			Set<ProjectInfo> allInfos = this.landscape.get(domain, DomainLandscape.ENVIRONMENT_WILDCARD);
			Set<ProjectInfo> projectInfos = new HashSet<ProjectInfo>();
			Set<Environment> environments = new HashSet<Environment>();
			for (ProjectInfo info : allInfos) {
				if (uniqueId.equals(info.getUniqueId())) {
					projectInfos.add(info);
					environments.addAll(new ProjectMetadataParser(info.getMetadata()).getEnvironments());
				}
			}
			// Every affected environment is checked before anything is removed, so an exception
			// from a locked environment leaves both index and file untouched.
			for (Environment environment : environments) {
				domainService.checkCurrentUserEnvironmentLockStatusAndThrowException(domain, environment);
			}
			for (ProjectInfo info : projectInfos) {
				landscape.remove(domain, DomainLandscape.ENVIRONMENT_WILDCARD, info);
			}
			// The file is deleted even when no index entry matched the id.
			File file = getFileForProject(domain, uniqueId);
			file.delete();
		}
	}

	@Override
	public ProjectMetadata getMetadata(Domain domain, String uniqueId) {
		if (uniqueId == null) {
			// A null id is rejected up front instead of returning no match.
			throw new IllegalStateException("identifier shouldn't be null");
		}
		Set<ProjectInfo> infos = this.landscape.get(domain, DomainLandscape.ENVIRONMENT_WILDCARD);
		for (ProjectInfo info : infos) {
			if (uniqueId.equals(info.getUniqueId())) {
				return info.getMetadata();
			}
		}
		return null;
	}

	@Override
	public Set<ProjectMetadata> getMetadata(Domain domain) {
		Set<ProjectInfo> infos = this.landscape.get(domain, DomainLandscape.ENVIRONMENT_WILDCARD);
		Set<ProjectMetadata> metadatas = new HashSet<ProjectMetadata>();
		for (ProjectInfo projectInfo : infos) {
			metadatas.add(projectInfo.getMetadata());
		}
		return metadatas;
	}

	@Override
	public Set<ProjectMetadata> getMetadata(Domain domain, Environment environment) {
		Set<ProjectInfo> infos = this.landscape.get(domain, environment);
		Set<ProjectMetadata> metadatas = new HashSet<ProjectMetadata>();
		for (ProjectInfo projectInfo : infos) {
			metadatas.add(projectInfo.getMetadata());
		}
		return metadatas;
	}

	@Override
	public String getUniqueId(ProjectMetadata data) {
		Set<ProjectInfo> infos = this.landscape.get(DomainLandscape.DOMAIN_WILDCARD,
				DomainLandscape.ENVIRONMENT_WILDCARD);
		for (ProjectInfo projectInfo : infos) {
			// Compares by identity, so only the instance held in the index, as returned by
			// getMetadata, matches; an equal copy yields null.
			if (projectInfo.getMetadata() == data) {
				return projectInfo.getUniqueId();
			}
		}
		return null;
	}

	private byte[] getFileData(File file) throws FileNotFoundException, IOException {
		InputStream is = new FileInputStream(file);
		try {
			long length = file.length();

			// Java arrays are indexed by int, so a longer file cannot fit in one byte array.
			if (length > Integer.MAX_VALUE) {
				// File is too large
				throw new IOException("File too large: " + length);
			}

			byte[] bytes = new byte[(int) length];

			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked, so it loops until the buffer is full or read
			// returns -1 at end of stream.
			while ((offset < bytes.length) && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}

			// A stream that ends early, for example a file that shrank after length() was taken,
			// leaves offset short of the length.
			if (offset < bytes.length) {
				throw new IOException("Could not completely read file " + file.getName());
			}
			return bytes;
		} finally {
			is.close();
		}
	}

	@Override
	public void environmentAdded(Domain domain, Environment env) {
	}

	@Override
	public void environmentDeleted(Domain domain, Environment env) {
	}

	@Override
	public void domainAdded(Domain domain) {
		File directoryOnDisk = getDirectoryForDomain(domain);
		// getDirectoryForDomain has already created the folder if it was missing; this call is
		// then a no-op.
		directoryOnDisk.mkdirs();
	}

	@Override
	public void domainDeleted(Domain domain) {
		File directory = getDirectoryForDomain(domain);
		boolean deleted = FileUtils.deleteAll(directory);
		if (!deleted) {
			String message = "Could not delete domain directory: " + directory.getAbsolutePath()
					+ "\nPlease delete this directory manually.";
			auditService.log(Level.WARNING, message, DELETE_PROJECT_DIRECTORY_AUDIT_ACTION, domain, null);
			// The failure is audited and then rethrown as unchecked to the domain service that
			// raised the event.
			throw new RuntimeException(message);
		}
	}

	@Override
	public DomainInUseResponse isDomainInUse(Domain domain) {
		// Projects never block a domain's deletion; domainDeleted then removes the domain's
		// folder.
		return DomainNotInUseResponse.INSTANCE;
	}
}
