/*
 * Deletes a whole project from a domain on DELETE /stubs/{domain}/{environment}/{projectId}/. The
 * domain is resolved by name and the environment checked against it (404 if either is unknown).
 * Next the caller's DOMAIN_VIEW permission for that domain is checked (401). Only then is
 * RepositoryService asked to delete: success gives 204, and a refusal gives 400 with a plain-text
 * message.
 */
package com.zaldarex.server.vie.server.project.api;

import com.zaldarex.server.container.server.domains.alt.Domain;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.vie.server.RepositoryService;
import com.zaldarex.server.vie.server.ext.DomainReadService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class StubDefinitionWriteAPI {
    private static final Logger logger = LoggerFactory.getLogger(StubDefinitionWriteAPI.class);
    private final DomainReadService domainService;
    private final RepositoryService repositoryService;
    private final PermissionCheckService permissionCheckService;

    @Autowired
    public StubDefinitionWriteAPI(final DomainReadService domainService,
                                  final RepositoryService repositoryService,
                                  final PermissionCheckService permissionCheckService) {
        this.domainService = domainService;
        this.repositoryService = repositoryService;
        this.permissionCheckService = permissionCheckService;
    }

    @RequestMapping(method = RequestMethod.DELETE, path = "/stubs/{domain}/{environment}/{projectId}/")
    public ResponseEntity<?> deleteProject(@PathVariable("domain") final String domainName,
                                           @PathVariable("environment") final String environmentName,
                                           @PathVariable("projectId") final String artifactId) {
        final Domain domain = domainService.findDomainByName(domainName);

        // The environment segment only has to exist in the domain and is not passed on, so the
        // deletion goes by domain id and artifact id alone.
        if (domain == null || !domain.environments.containsKey(Domain.comparableEnvironmentKey(environmentName))) {
            // bad domain or environment name
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
        }

        if (!permissionCheckService.checkPermission(Permission.DOMAIN_VIEW, new DomainId(domain.id))) {
            return ResponseEntity.status(HttpStatus.UNAUTHORIZED).build();
        }

        // A false result counts as a refusal, not an error: nothing is logged and the caller gets
        // the 400 below. Success is logged with the domain id rather than its name.
        final boolean successful = repositoryService.deleteProject(new DomainId(domain.id), artifactId);

        if (successful) {
            logger.info("Project {} deleted from domain {}", artifactId, domain.id);

            return ResponseEntity.noContent().build();
        } else {
            // The message offers running stubs or a locked environment as possible reasons; the
            // boolean carries no cause, so the text cannot say which applied.
            return ResponseEntity.badRequest().body("Project was not deleted. Perhaps there are running stubs or the environment is locked?");
        }
    }
}
