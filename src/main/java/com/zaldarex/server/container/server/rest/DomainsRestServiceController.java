/*
 * Exposes create, read, update and delete operations on domains. GET "/" lists the visible domains
 * as name/id pairs, POST "/" creates a domain from a template body, and GET, PUT and DELETE on
 * "/{domainId}" view, edit and remove one domain. The single-domain operations check a Permission
 * through PermissionCheckService against the domain's DomainId and load the domain by id. Failures
 * are signalled by exceptions: permission refusal, domain not found, save failure and domain in
 * use. The server data model Domain and the REST shape rest.domains.Domain share a simple name, so
 * the REST type is always written fully qualified.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.DatabaseDetails;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;
import com.zaldarex.server.container.server.domains.usage.DomainInUseResponse;
import com.zaldarex.server.container.server.rest.domains.Domains;
import com.zaldarex.server.container.server.rest.environments.Environments;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.UriBuilder;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class DomainsRestServiceController {
	
    private final DomainService domainService;
    private final ContextService contextService;
    private final PermissionCheckService permissionCheckService;

    public DomainsRestServiceController(final DomainService domainService,
                                        final ContextService contextService,
                                        final PermissionCheckService permissionCheckService) {
        this.domainService = domainService;
        this.contextService = contextService;
        this.permissionCheckService = permissionCheckService;
    }
    
    
    @RequestMapping(value = "/", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public Domains queryDomains() throws UnsupportedEncodingException {
        final SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
        final SecurityContext context = new SecurityContext(securityToken, null);
        final List<Domain> domainList = domainService.getDomains(context);
        // With no visible domains the caller still gets a Domains wrapper around an empty list,
        // never null.
        if(domainList.size() == 0) {
        	final ArrayList<com.zaldarex.server.container.server.rest.domains.Domain> emptyList =
        			new ArrayList<com.zaldarex.server.container.server.rest.domains.Domain>();
        	return new Domains(emptyList);
        }
        final ArrayList<com.zaldarex.server.container.server.rest.domains.Domain> domains =
        		new ArrayList<com.zaldarex.server.container.server.rest.domains.Domain>();
        for(final Domain domain : domainList) {
        	// The list form uses the two-argument constructor: name first, then the id as decimal
        	// text (42 becomes "42").
        	final com.zaldarex.server.container.server.rest.domains.Domain domainRef = 
        			new com.zaldarex.server.container.server.rest.domains.Domain(domain.getName(), Long.toString(domain.getId()));
        	domains.add(domainRef);
        }
        return new Domains(domains);
    }
    
  
    @RequestMapping(value = "/", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
	public com.zaldarex.server.container.server.rest.domains.Domain createDomain(
			@RequestBody final com.zaldarex.server.container.server.rest.domains.Domain templateDomain)
            throws DomainNotSavedException, DomainPermissionsException {
		
        // The create check passes no DomainId, since the domain does not exist until addDomain
        // succeeds.
        if(!permissionCheckService.checkPermission(Permission.DOMAIN_CREATE, null)) {
            throw new DomainPermissionsException("You are not authorised to create a domain.");
        }
		
		// Only the name and description are read from the request body; any other fields in the
		// template are ignored.
		final Domain newDomain = Domain.create(templateDomain.name, templateDomain.description);
		final SaveDomainResponse saveDomainResponse = domainService.addDomain(newDomain);
		if (saveDomainResponse.isSuccess()) {
			
			/// return representation of the domain that has been created
			final Domain domain = saveDomainResponse.getDomain();
					
			// The saved domain's id is sent as a string in both the first and third arguments,
			// next to the stored name and description.
			return new com.zaldarex.server.container.server.rest.domains.Domain(
					Long.toString(domain.getId()),
					domain.getName(),
					Long.toString(domain.getId()),
					domain.getDescription());					
		}
		else {
			// The whole save response travels with the exception, so the reason for the refusal
			// reaches whoever handles it.
			throw new DomainNotSavedException(saveDomainResponse);
		}
	}	
    
    @RequestMapping(value = "/{domainId}", method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
	public com.zaldarex.server.container.server.rest.domains.Domain getDomain(@PathVariable final Long domainId) throws DomainPermissionsException {

        // Permission is checked before the lookup, so a caller without view rights gets the
        // permission error even for an id that does not exist.
        if(!permissionCheckService.checkPermission(Permission.DOMAIN_VIEW, new DomainId(domainId))) {
            throw new DomainPermissionsException("You are not authorised to view this domain");
        }
		
		final Domain selectedDomain = domainService.getDomainById(domainId);
        if(selectedDomain == null) {
        	// DomainNotFoundRestException is absent from the throws clause, so it must be
        	// unchecked.
        	throw new DomainNotFoundRestException(Long.toString(domainId));
        }
        
        //// Construct the environments RESTful representation
        final Set<Environment> domainEnvironments = selectedDomain.getEnvironments();
        final ArrayList<com.zaldarex.server.container.server.rest.environments.Environment> environmentObjects = 
        		new ArrayList<com.zaldarex.server.container.server.rest.environments.Environment>();
        for(final Environment env : domainEnvironments) {
        	// Builds a relative link per environment. For domain "Prod" and environment "eu1" the
        	// link is "../environments/Prod/eu1/".
        	final String href = UriBuilder.fromPath("../environments/" + selectedDomain.getName() + "/" + env.getName() + "/").build().toString();
        	final com.zaldarex.server.container.server.rest.environments.Environment envObj = 
        			new com.zaldarex.server.container.server.rest.environments.Environment(env.getName(), href);
        	environmentObjects.add(envObj);
        }
        
        final com.zaldarex.server.container.server.rest.environments.Environments environments =
        		new com.zaldarex.server.container.server.rest.environments.Environments(environmentObjects);
        // The detail form uses the four-argument constructor, ending with the environments wrapper
        // instead of a second id string.
        final com.zaldarex.server.container.server.rest.domains.Domain domainObject = new com.zaldarex.server.container.server.rest.domains.Domain(
				Long.toString(selectedDomain.getId()),
				selectedDomain.getName(),
				selectedDomain.getDescription(),
				environments);		
			
		
		return domainObject;
	}
    
    @RequestMapping(value = "/{domainId}", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
	public com.zaldarex.server.container.server.rest.domains.Domain updateDomain(
			@PathVariable final Long domainId,
			@RequestBody final com.zaldarex.server.container.server.rest.domains.Domain templateDomain)
			throws DomainNotSavedException, DomainPermissionsException {

        if(!permissionCheckService.checkPermission(Permission.DOMAIN_EDIT, new DomainId(domainId))) {
            throw new DomainPermissionsException("You are not authorised to edit this domain");
        }
		
		final Domain selectedDomain = domainService.getDomainById(domainId);
        if(selectedDomain == null) {
        	throw new DomainNotFoundRestException(Long.toString(domainId));
        }
        
        /// The name and description of the template domain, where given, go to the service
        final String name = templateDomain.name != null ? templateDomain.name : selectedDomain.getName();
        // The description follows the same null-means-keep rule as the name.
        final String description = templateDomain.description != null ? templateDomain.description : selectedDomain.getDescription();
        
        /// Update the domain in the service
        final DatabaseDetails databaseDetails = 
        		new DatabaseDetails(
        				selectedDomain.getDatabaseDriverClass(),
        				selectedDomain.getDatabaseUrl(),
        				selectedDomain.getDatabaseUsername(),
        				selectedDomain.getEncryptedDatabasePassword());
        final SaveDomainResponse saveDomainResponse = domainService.alterDomain(
        		selectedDomain,
        		name,
        		description,
        		selectedDomain.getAgentTags(),
        		databaseDetails);
        // The save outcome is checked before returning, so a refused save surfaces as
        // DomainNotSavedException rather than as a 200.
        if (!saveDomainResponse.isSuccess()) {
        	throw new DomainNotSavedException(saveDomainResponse);
        }
        
		// On success the method returns null, so the response carries no domain representation.
		return null;
	}
    

    @RequestMapping(value = "/{domainId}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
	public void deleteDomain(@PathVariable final Long domainId) throws DomainInUseException, DomainPermissionsException {

		// Here the lookup comes before the permission check, but a missing domain is still
		// reported only once the DELETE permission has passed.
		final Domain selectedDomain = domainService.getDomainById(domainId);

        if(!permissionCheckService.checkPermission(Permission.DOMAIN_DELETE, new DomainId(domainId))) {
            throw new DomainPermissionsException("You are not authorised to delete this domain");
        }

        if(selectedDomain == null) {
        	throw new DomainNotFoundRestException(Long.toString(domainId));
        }
        
        /// Delete the domain from the service
        final DomainInUseResponse response = domainService.deleteDomain(selectedDomain);
        // deleteDomain reports through its response whether the domain is still in use; if it is,
        // the response is wrapped in DomainInUseException and thrown.
        if(response.isInUse()) {
                throw new DomainInUseException(response);
        }
	}
    
}
