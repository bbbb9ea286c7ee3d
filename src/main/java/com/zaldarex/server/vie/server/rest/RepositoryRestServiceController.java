/*
 * Exposes HTTP endpoints that publish a project's bytes into a named domain and that return the
 * metadata of one project in a domain as XML. Both endpoints URL-decode the domain name, look the
 * domain up through the domain service, run checkSecurity against the domain's id, and then call
 * the repository service. Publishing creates the domain when no domain has that name. writeApp
 * converts the repository's checked failures into unchecked exceptions for the REST layer.
 */
package com.zaldarex.server.vie.server.rest;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.util.SecurityEnablementService;
import com.zaldarex.server.container.server.util.EMFSerialisationHelper;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.vie.server.InvalidProjectPublishContentsException;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.UnableToDeleteProjectException;
import com.zaldarex.vie.comms.deployment1.DeploymentFactory;
import com.zaldarex.vie.comms.deployment1.ProjectMetadata;
import com.zaldarex.vie.comms.deployment1.ProjectMetadataContainer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriUtils;

@Controller
public class RepositoryRestServiceController {

	private static final Logger logger = Logger
			.getLogger(RepositoryRestServiceController.class.getName());

	private final DomainService domainService;
	private final RepositoryService repositoryService;

	/**
	 * Created here rather than injected, and used only to turn the metadata container into XML.
	 */
	private final EMFSerialisationHelper serialisationHelper = new EMFSerialisationHelper();
	private final PermissionCheckService permissionCheckService;
	private final ContextService contextService;
	private final SecurityEnablementService securityEnablementService;

	@Autowired
	public RepositoryRestServiceController(final DomainService domainService, RepositoryService repositoryService,
			ContextService contextService, PermissionCheckService permissionCheckService, SecurityEnablementService securityEnablementService) {
		super();
		this.domainService = domainService;
		this.repositoryService = repositoryService;
		this.contextService = contextService;
		this.permissionCheckService = permissionCheckService;
		this.securityEnablementService = securityEnablementService;
	}

	/**
	 * The ':.+' pattern keeps dots in the last path segment, so a name like 'team.alpha' is not
	 * split into a name and an extension.
	 */
	@RequestMapping(value = "/Domain/{domainName:.+}", method = RequestMethod.POST)
	@ResponseStatus(HttpStatus.CREATED)
	public void postProject(@PathVariable final String domainName,
			@RequestBody final byte[] body) throws UnsupportedEncodingException {
		logger.finest("POST project to domain :" + domainName);
		// The path variable may hold percent-escapes, so 'My%20Domain' becomes 'My Domain' before
		// the lookup.
		String decodedDomainName = UriUtils.decode(domainName,"UTF-8");
		Domain domain = domainService.getDomain(decodedDomainName);

		if (domain == null) {
			domain = Domain.create(decodedDomainName);

			SaveDomainResponse saveResponse = domainService.addDomain(domain);
			// A failed save ends the request before any permission check or storage takes place.
			if (!saveResponse.isSuccess()) {
				throw new UnableToCreateDomainException();
			}
			domain = saveResponse.getDomain();
		}

		// The check needs the stored domain id, so it runs only once the domain exists, whether it
		// was found or just created.
		checkSecurity(Permission.API_PUBLISH_STUBS, new DomainId(domain.getId()));
		writeApp(domain, body);
	}

	@RequestMapping(value = "/Domain/{domainName:.+}/{projectUuid}", method = RequestMethod.GET)
	@ResponseBody
	public String getProjects(@PathVariable final String domainName, @PathVariable final String projectUuid) throws UnsupportedEncodingException {
		// The container starts empty, and an unknown domain skips both the lookup and the
		// permission check, so the response is the XML of an empty container rather than an error.
		ProjectMetadataContainer projectMetadataContainer = DeploymentFactory.eINSTANCE
				.createProjectMetadataContainer();
		String decodedDomainName = UriUtils.decode(domainName,"UTF-8");
		Domain domain = domainService.getDomain(decodedDomainName);
		if (domain != null) {
			checkSecurity(Permission.API_QUERY_STUBS, new DomainId(domain.getId()));
			Set<ProjectMetadata> metadataSet = repositoryService
					.getMetadata(domain);
			// All project metadata of the domain is fetched and then filtered by an exact,
			// case-sensitive UUID match; no match also gives an empty container.
			for (ProjectMetadata metadata : metadataSet) {
				if(metadata.getProjectDetails().getProjectUUID().equals(projectUuid))
				projectMetadataContainer.getProjectMetadatas().add(metadata);
			}
		}
		return serialisationHelper.getXML(projectMetadataContainer);
	}

	/**
	 * Stores the published project in the domain
	 *
	 * @param domain
	 * @param body
	 */
	private void writeApp(final Domain domain, final byte[] body) {
		// Each checked failure from storeProject is logged and rethrown as an unchecked REST
		// exception; a failed delete of an old project becomes a 409 Conflict.
		try {
			repositoryService.storeProject(domain, body);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IOException storing the vApp ", e);
			throw new InsufficientStorageException();
		} catch (InvalidProjectPublishContentsException e) {
			logger.log(Level.INFO, "Unable to publish project due to invalid request data.", e);
			throw new InvalidProjectPublishContentRestException(e.getMessage());
		} catch (UnableToDeleteProjectException e) {
			logger.log(Level.SEVERE, "Unable to delete an old project during project publish", e);
			throw new UnableToDeleteProjectRestException(e.getMessage());
		}
	}

	private void checkSecurity(final Permission permission, final DomainId domainId)
	{
		// With domain security off, no permission is checked; the request instead gets a command
		// context for User.RIT_USER with a null second argument.
		if (securityEnablementService.isDomainSecurityEnabled()) {
			if (!permissionCheckService.checkPermission(permission, domainId)) {
				throw new ForbiddenException();
			}
		} else {
			contextService.setUpCommandContext(User.RIT_USER, null);
		}
	}

}
