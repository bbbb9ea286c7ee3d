/*
 * Converts domains and environments to the wire types sent to clients, and resolves wire objects
 * back to stored ones through `DomainService`. The to-wire methods turn null into a placeholder
 * named "unknown". The template methods build bare objects carrying only identifying fields, and
 * these serve as lookup keys. The real-object methods look those keys up and throw
 * `ServerSideException` when nothing is found.
 */
package com.zaldarex.server.container.server.dispatch;

import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.shared.datamodel.WireDomain;
import com.zaldarex.server.container.shared.datamodel.WireEnvironment;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;

import java.util.ArrayList;
import java.util.List;

public class WireDomainFactory {
	private final DomainService domainService;
	
	public WireDomainFactory(DomainService domainService) {
		super();
		this.domainService = domainService;
	}

	public WireDomain toWireDomain(Domain domain) {
		WireDomain wireDomain;
		if(domain != null){
			wireDomain = new WireDomain(domain.getId(), domain.getName());
			wireDomain.setDescription(domain.getDescription());
			wireDomain.setUsingDatabaseOverrides(domain.isUsingDatabaseOverrides());
			wireDomain.setDatabaseDriverClass(domain.getDatabaseDriverClass());
			wireDomain.setDatabaseUrl(domain.getDatabaseUrl());
			// No password is copied onto the wire domain.
			wireDomain.setDatabaseUsername(domain.getDatabaseUsername());
		}else{
			// A null domain becomes a placeholder with a null id, the name "unknown" and no other
			// fields set.
			wireDomain = new WireDomain(null, "unknown");
		}
		return wireDomain;
	}
	
	public WireEnvironment toWireEnvironment(Environment environment) {
		if(environment != null){
			return new WireEnvironment(environment.getName());
		}else{
			return new WireEnvironment("unknown");
		}
	}

	public List<WireEnvironment> toWireEnvironments(List<Environment> environments) {
		// Sized to the input; a null element becomes an "unknown" environment rather than being
		// skipped.
		ArrayList<WireEnvironment> wireEnvironments = new ArrayList<WireEnvironment>(environments.size());
		for(Environment environment : environments){
			wireEnvironments.add(toWireEnvironment(environment));
		}
		return wireEnvironments;
	}

	public Environment toTemplateEnvironment(WireEnvironment environment) {
		return new Environment(environment.getName());
	}

	/**
	 * The template carries only id, name and description, so database override settings are not
	 * read from the wire object.
	 */
	public Domain toTemplateDomain(WireDomain wireDomain) {
		if(wireDomain == null){
			return null;
		}
		Domain domain = new Domain(wireDomain.getId(), wireDomain.getName());
		domain.setDescription(wireDomain.getDescription());
		return domain;
	}
	
	public Domain toRealDomain(WireDomain wireDomain) throws ServerSideException {
		Domain templateDomain = toTemplateDomain(wireDomain);
		// The lookup uses the template as a key and returns the stored domain, not the template.
		Domain domain = domainService.getDomain(templateDomain);
		if(domain == null){
			throw new ServerSideException("Domain '" + wireDomain.getName() + "' (" + wireDomain.getId() + ") does not exist");
		}
		return domain;
	}

	public Environment toRealEnvironment(Domain domain, WireEnvironment wireEnvironment) throws ServerSideException {
		Environment templateEnvironment = toTemplateEnvironment(wireEnvironment);
		Environment environment = domainService.getEnvironment(domain, templateEnvironment);
		// Throws when either the given domain or the found environment is null; the message embeds
		// the wire environment's string form.
		if(domain == null || environment == null){
			throw new ServerSideException("Environment '" + wireEnvironment + "'does not exist");
		}
		return environment;
	}
	
}
