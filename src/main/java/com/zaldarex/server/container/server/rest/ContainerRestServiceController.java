/*
 * Serves a Spring MVC REST interface that converts server-side domain, database-descriptor and log
 * data to and from wire formats. Domains, environments and project database details travel as EMF
 * objects serialised to XML, incoming log events arrive as protocol-buffer bytes, and log output
 * is rendered through a logfeed view. Where a permission is required, handlers check it first,
 * then parse the body with the shared serialisation helper and dispatch on the parsed object's
 * type through an EMF switch whose case methods do the work. The database-descriptor path writes
 * status codes and plain-text errors straight to the servlet response. Its helpers signal save
 * failures by throwing InvalidDataException, which the case method turns into a 400.
 */
package com.zaldarex.server.container.server.rest;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.SaveDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.PermissionCheckService;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.server.util.EMFSerialisationHelper;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.dispatch.ServerSideSQLException;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.vie.comms.deployment1.ProjectDetails;
import com.zaldarex.vie.comms.deployment1.util.DeploymentSwitch;
import com.zaldarex.vie.comms.util.InvalidObjectException;
import com.zaldarex.vie.comms1.domain.CreateDomainCommand;
import com.zaldarex.vie.comms1.domain.CreateDomainResult;
import com.zaldarex.vie.comms1.domain.DomainFactory;
import com.zaldarex.vie.comms1.domain.DomainList;
import com.zaldarex.vie.comms1.domain.EnvironmentContainer;
import com.zaldarex.vie.comms1.domain.util.DomainSwitch;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UriUtils;

@Controller
public class ContainerRestServiceController {

    /**
     * Shared immutable empty list, passed as the third and fourth filter arguments of
     * LogEntryQuery, which the feed endpoint never takes from the request.
     */
    private static final List<String> EMPTY_STRING_LIST = Collections.emptyList();
    /**
     * Sentinel returned by the deployment switch's case method. The caller ignores the value; it
     * only marks that the request has been handled.
     */
    private static final Object DONE = new Object();
    private static final Logger logger = Logger.getLogger(ContainerRestServiceController.class.getName());

    /**
     * One helper instance is reused across requests, both for parsing request XML and for
     * producing response XML.
     */
    private final EMFSerialisationHelper serialisationHelper = new EMFSerialisationHelper();

    private final DomainService domainService;
    private final ActivityLogService logService;
    private final DatabaseDescriptorService databaseDescriptorService;
    private final ContextService contextService;
    private final PermissionCheckService permissionCheckService;

    public ContainerRestServiceController(final DomainService domainService, final ActivityLogService logService, final DatabaseDescriptorService databaseDescriptorService, final ContextService contextService,
            final PermissionCheckService permissionCheckService) {
        this.domainService = domainService;
        this.logService = logService;
        this.databaseDescriptorService = databaseDescriptorService;
        this.contextService = contextService;
        this.permissionCheckService = permissionCheckService;
    }

	/**
	 * Lists the domains as an EMF DomainList serialised to XML. Each domain is reduced to its id,
	 * converted to a string, and its name.
	 */
	@RequestMapping(value = "/Domain/", method = RequestMethod.GET)
	public @ResponseBody
    String getDomains() {

		logger.finest("GET domain list");

        // The current command context's security token is wrapped in a SecurityContext, with a
        // null second argument, so the domain service can decide which domains this caller sees.
        final SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
        final SecurityContext context = new SecurityContext(securityToken, null);

        List<Domain> domains = domainService.getDomains(context);
        final DomainList emfDomainList = DomainFactory.eINSTANCE.createDomainList();
        EList<com.zaldarex.vie.comms1.domain.Domain> emfDomains = emfDomainList.getDomains();

        for (Domain domain : domains) {
            com.zaldarex.vie.comms1.domain.Domain emfDomain = DomainFactory.eINSTANCE.createDomain();

            emfDomain.setId(String.valueOf(domain.getId()));
            emfDomain.setName(domain.getName());

            emfDomains.add(emfDomain);
        }

        // Creation is always advertised as available here. Whether the caller may actually create
        // a domain is enforced separately by createDomain's permission check.
        emfDomainList.setIsDomainCreationAvailable(true);

        return serialisationHelper.getXML(emfDomainList);
	}

	/**
	 * Returns the named domain's environments as an EnvironmentContainer in XML. An unknown domain
	 * yields an empty container rather than an error. A known domain on which the caller lacks
	 * API_ENV_QUERY throws ForbiddenException.
	 */
	@RequestMapping(value = "/Domain/{domainName:.+}", method = RequestMethod.GET)
	public @ResponseBody
	String getEnvironments(@PathVariable String domainName) throws UnsupportedEncodingException {
		// .+ means one or more of any character

		final EnvironmentContainer environmentsContainer = DomainFactory.eINSTANCE.createEnvironmentContainer();
        // The path variable is decoded as UTF-8 before lookup, so "My%20Domain" is looked up as
        // "My Domain".
        final String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
		Domain domain = domainService.getDomain(decodedDomainName);

		if (domain != null) {

            // The permission is scoped to this domain's id, unlike the create endpoints, which
            // check with a null scope.
            if (!permissionCheckService.checkPermission(Permission.API_ENV_QUERY, new DomainId(domain.getId()))) {
                throw new ForbiddenException();
            }

			Set<Environment> environments = domainService.getEnvironments(domain);
			// A null set from the service is treated like an empty one, leaving the container
			// empty.
			if (environments != null) {
				environmentsContainer.getEnvironments().addAll(CollectionUtils.transform(environments, CREATE_ENVIRONMENT_FUNCTION));
			}
		}

		return new EMFSerialisationHelper().getXML(environmentsContainer);
	}

	/**
	 * Shared converter used by CollectionUtils.transform. Each call creates a fresh EMF
	 * Environment, so no EMF object is reused between responses.
	 */
	private static final Function<Environment, com.zaldarex.vie.comms1.domain.Environment> CREATE_ENVIRONMENT_FUNCTION = new Function<Environment, com.zaldarex.vie.comms1.domain.Environment>() {

		// Convert to the EMF comms environment, copying only the name
		@Override
		public com.zaldarex.vie.comms1.domain.Environment apply(final Environment input) {
			com.zaldarex.vie.comms1.domain.Environment output = DomainFactory.eINSTANCE.createEnvironment();
			output.setName(input.getName());
			return output;
		}
	};

	/**
	 * Creates a domain from an XML-encoded CreateDomainCommand. The permission check runs before
	 * the body is parsed. Unparsable XML becomes InvalidDataException, but well-formed EMF of
	 * another type gets a failure result instead. Outcomes are reported inside a
	 * CreateDomainResult, not through the HTTP status.
	 */
	@RequestMapping(value = "/Domain/create", method = RequestMethod.POST)
	public @ResponseBody
    String createDomain(@RequestBody String body) {

        if (!permissionCheckService.checkPermission(Permission.API_DOMAIN_CREATE, null)) {
            throw new ForbiddenException();
        }

		EObject request;
		try {
			request = serialisationHelper.getFromXML(body);
		} catch (InvalidObjectException e) {
			logger.log(Level.SEVERE, "Unable to parse incomming XML", e);
			throw new InvalidDataException("Could not parse xml into domain creation command (EMF)");
		}

        DomainSwitch<CreateDomainResult> domainSwitch = new DomainSwitch<CreateDomainResult>() {

			@Override
			public CreateDomainResult caseCreateDomainCommand(CreateDomainCommand object) {
				CreateDomainResult response = DomainFactory.eINSTANCE.createCreateDomainResult();

                // Only the command's domain name is used. Success is judged by whether the service
                // returned a domain, not by a separate flag.
                final SaveDomainResponse addDomainResponse = domainService.addDomain(Domain.create(object.getDomain().getName()));
                final Domain addedDomain = addDomainResponse.getDomain();

				if (addedDomain != null) {
					response.setSuccess(true);
				} else {
                    response.setSuccess(false);

                    // The generic message is kept when the service gave no reasons. Otherwise the
                    // reasons are joined with ";\n", so two messages "a" and "b" become "a;\nb"
                    // inside the second template.
                    String message = NLSResources.getInstance().get("containerRestServiceController_creationFailed1");
                    if (addDomainResponse.getMessages().size() > 0) {
                       message = NLSResources.getInstance().get("containerRestServiceController_creationFailed2", CollectionUtils.join(addDomainResponse.getMessages(), ";\n"));
                    }
                    response.setFailureMessage(message);
				}
				return response;
			}

			@Override
			public CreateDomainResult defaultCase(EObject object) {
				CreateDomainResult response = DomainFactory.eINSTANCE.createCreateDomainResult();
				response.setSuccess(false);
                response.setFailureMessage(NLSResources.getInstance().get("containerRestServiceController_requestNotUnderstood"));
				return response;
			}
		};

		// doSwitch dispatches on the EMF class of the parsed object, calling
		// caseCreateDomainCommand or falling back to defaultCase.
		CreateDomainResult response = domainSwitch.doSwitch(request);

		return serialisationHelper.getXML(response);
	}

	/**
	 * Creates or updates the project database descriptor named by a ProjectDetails body. No body
	 * is returned on success. Errors arrive as a status code plus a plain-text message written to
	 * httpResponse. Both flags are nullable Booleans that count only when exactly true, so absent
	 * and false behave the same.
	 */
	@RequestMapping(value = "/databasedescriptors/", method = RequestMethod.POST)
	public void createOrUpdateDatabaseDescriptor(
			@RequestBody String body,
			@RequestParam(value = "testConnection", required = false) Boolean testConnection,
			@RequestParam(value = "forceUpdate", required = false) Boolean forceUpdate,
			final HttpServletResponse httpResponse) {

        if (!permissionCheckService.checkPermission(Permission.API_CREATE_DB_DESCRIPTORS, null)) {
            throw new ForbiddenException();
        }

		EObject request;
		try {
			request = serialisationHelper.getFromXML(body);
		} catch (InvalidObjectException e) {
			logger.log(Level.SEVERE, "Unable to parse incomming XML", e);
			throw new InvalidDataException("Could not parse xml into project details (EMF)");
		}

		DeploymentSwitch<Object> deploymentSwitch = new DeploymentSwitch<Object>() {

			@Override
			public Object caseProjectDetails(ProjectDetails projectDetails) {
				// Find the provider matching the requested driver class
				DatabaseDescriptor.Provider provider = null;
				// The driver class must equal a Provider's driver class exactly. An unrecognised
				// driver leaves provider null, and the request ends with 400 before anything is
				// saved.
				String dbDriver = projectDetails.getDbDriver();
				for (DatabaseDescriptor.Provider oneProvider : DatabaseDescriptor.Provider.values()) {
					if (oneProvider.getDriverClass().equals(dbDriver)) {
						provider = oneProvider;
						break;
					}
				}

				if (provider == null) {
					httpResponse.setStatus(HttpStatus.BAD_REQUEST.value());
					writeError(httpResponse, "The following database provider is not supported: " + dbDriver);
					return DONE;
				}

				// Descriptors are looked up by project name, so the project name is the key that
				// decides between creating and updating.
				final DatabaseDescriptor databaseDescriptor = databaseDescriptorService.getDatabaseDescriptor(projectDetails.getProjectName());

				try {
					if (databaseDescriptor == null) {
						// Create new database descriptor
						createDatabaseDescriptor(httpResponse, projectDetails, provider);
					} else if (!DatabaseDescriptor.Type.PROJECT.equals(databaseDescriptor.getType())) {
						// Return an error because the existing database descriptor is not a project one
						httpResponse.setStatus(HttpStatus.CONFLICT.value());
						// An existing descriptor of another type is never overwritten through this
						// endpoint, even with forceUpdate.
						writeError(httpResponse, "Custom database connection details already exist for \""
								+ databaseDescriptor.getName() + "\". Please go to the server to edit or delete this results database connection.");
						return DONE;
					} else {
						// Unless forced, check if the new content is the same as the descriptor on the server
						if (!Boolean.TRUE.equals(forceUpdate) && !areEquivalent(projectDetails, provider, databaseDescriptor)) {
							httpResponse.setStatus(HttpStatus.CONFLICT.value());
							writeError(httpResponse, "Database connection details already exist for \""
									+ databaseDescriptor.getName() + "\".");
							return DONE;
						}
						// Update the database descriptor details
						updateDatabaseDescriptor(httpResponse, projectDetails, provider, databaseDescriptor);
					}

					// The connection test runs only after a successful create or update, because
					// both helpers throw on failure and the throw skips this step.
					if (Boolean.TRUE.equals(testConnection)) {
						testDatabaseConnection(httpResponse, projectDetails);
					}
				} catch (InvalidDataException e) {
					httpResponse.setStatus(HttpStatus.BAD_REQUEST.value());
					writeError(httpResponse, e.getMessage());
				}

				return DONE;
			}

			private boolean areEquivalent(ProjectDetails projectDetails,
                                          DatabaseDescriptor.Provider provider,
                                          final DatabaseDescriptor databaseDescriptor) {
				// Equality is exact and case-sensitive for the URL and the user name.
				return databaseDescriptor.getProvider().equals(provider) &&
					   databaseDescriptor.getUrl().equals(projectDetails.getDbUrl()) &&
					   databaseDescriptor.getUsername().equals(projectDetails.getDbUser());
			}

			// Tests the submitted driver, URL, user and password rather than the stored
			// descriptor. A failed test does not undo the save. The status becomes 202 Accepted
			// with a localised message built from the SQLException's root cause, while a passing
			// test leaves the status untouched.
			private void testDatabaseConnection(final HttpServletResponse httpResponse,
					final ProjectDetails projectDetails) {
				String errorMessage = null;
				try {
                    databaseDescriptorService.testDatabaseConnection(
							projectDetails.getDbDriver(),
							projectDetails.getDbUrl(),
							projectDetails.getDbUser(),
							projectDetails.getDbPass()
					);
				} catch (SQLException e) {
					logger.log(Level.WARNING, "Test connection failed.", e);
					httpResponse.setStatus(HttpStatus.ACCEPTED.value());
					Throwable rootCause = ServerSideSQLException.getRootCause(e);
					errorMessage = NLSResources.getInstance().get("containerRestServiceController_dbTestFailed", rootCause.toString());
					writeError(httpResponse, errorMessage);
				}
			}

			@Override
			public Object defaultCase(EObject object) {
				// Unlike createDomain's switch, a wrong object type here throws out of the handler
				// instead of producing a written response.
				throw new InvalidDataException("XML in body was not a valid ProjectDetails object (EMF)");
			}
		};
		// The switch result is discarded; every outcome is carried by httpResponse.
		deploymentSwitch.doSwitch(request);
	}

	/**
	 * Builds a new PROJECT-type descriptor named after the project, copying URL, user, password
	 * and the resolved provider from the request. A rejected save throws InvalidDataException with
	 * the service messages joined by newlines.
	 */
	private void createDatabaseDescriptor(final HttpServletResponse response, final ProjectDetails projectDetails, final DatabaseDescriptor.Provider provider) {
		final DatabaseDescriptor newDescriptor = new DatabaseDescriptor();
		newDescriptor.setName(projectDetails.getProjectName());
		newDescriptor.setUrl(projectDetails.getDbUrl());
		newDescriptor.setUsername(projectDetails.getDbUser());
		newDescriptor.setPassword(projectDetails.getDbPass());
		newDescriptor.setProvider(provider);
		newDescriptor.setType(DatabaseDescriptor.Type.PROJECT);
		SaveDatabaseDescriptorResponse saveDatabaseDescriptorResponse = databaseDescriptorService.addDatabaseDescriptor(newDescriptor);
		if (!saveDatabaseDescriptorResponse.isSuccess())
			throw new InvalidDataException(CollectionUtils.join(saveDatabaseDescriptorResponse.getMessages(), "\n"));
	}

	private void updateDatabaseDescriptor(final HttpServletResponse httpResponse, final ProjectDetails projectDetails,
										  DatabaseDescriptor.Provider provider, final DatabaseDescriptor databaseDescriptor) {
		// Alters the existing descriptor through the service, setting its type to PROJECT and
		// taking name, provider, URL, user and password from the request. A rejected save throws
		// the same way as creation.
		SaveDatabaseDescriptorResponse saveDatabaseDescriptorResponse = databaseDescriptorService.alterDatabaseDescriptor(
                databaseDescriptor,
                projectDetails.getProjectName(),
				DatabaseDescriptor.Type.PROJECT,
                provider,
				projectDetails.getDbUrl(),
				projectDetails.getDbUser(),
				projectDetails.getDbPass()
		);
		if (!saveDatabaseDescriptorResponse.isSuccess())
			throw new InvalidDataException(CollectionUtils.join(saveDatabaseDescriptorResponse.getMessages(), "\n"));
	}

	private void writeError(HttpServletResponse httpResponse, String... messages) {
		// Varargs convenience overload. Joining with "\n" puts each message on its own line.
		writeError(httpResponse, Arrays.asList(messages));
	}

	/**
	 * Writes the messages as a plain-text body and flushes. Callers set the status before calling
	 * this, because flushing commits the response and later status changes no longer reach the
	 * client. A failed write is only logged, so callers never see an IOException.
	 */
	private void writeError(HttpServletResponse httpResponse, List<String> messages) {
		try {
			httpResponse.setContentType("text/plain");
			httpResponse.getOutputStream().println(CollectionUtils.join(messages, "\n"));
			httpResponse.getOutputStream().flush();
		} catch (IOException e) {
			logger.log(Level.WARNING, "Cannot write error message to HttpServletResponse", e);
		}
	}

    /**
     * Accepts a protocol-buffer LogEvent as raw bytes and records it through the activity log.
     * Parse failures throw InvalidProtocolBufferException, which the handler below maps to 400.
     */
    @RequestMapping(value = "/log/", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void log(final @RequestBody byte[] body) throws InvalidProtocolBufferException {
        // Receive time is captured before parsing and stored with every entry, alongside the
        // event's own creation time.
        long received = System.currentTimeMillis();
        com.zaldarex.vie.comms.logger.Logger.LogEvent event = com.zaldarex.vie.comms.logger.Logger.LogEvent.parseFrom(body);

        // Capacity is twice the property count, which keeps the default load factor from forcing a
        // resize. A key repeated in the context keeps its last value.
        Map<String, String> properties = new HashMap<String, String>(event.getContextList().size() * 2);
        for (com.zaldarex.vie.comms.logger.Logger.Property property : event.getContextList()) {
            properties.put(property.getKey(), property.getValue());
        }

        // If the incoming log event has a "failureTime" property, save an additional event with this time
        final String failureTime = properties.get("failureTime");
        // A numeric failureTime, for example "12345", adds a WARN entry at time 12345 with the
        // receive time and no properties. A non-numeric value skips only that extra entry; the
        // main event is still logged.
        if (failureTime != null) {
            try {
                logService.log(
                        Long.parseLong(failureTime),
                        received,
                        com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.WARN.name(),
                        event.getSourceType().name(),
                        event.getSourceHost(),
                        event.getSourceId(),
                        "Logging has been re-established after a failure",
                        null /* properties */
                );
            } catch (NumberFormatException e) {
                logger.log(Level.WARNING, "Could not parse failure timestamp in received log event", e);
            }

            // Don't put the failureTime into the properties map for the normal log event
            properties.remove("failureTime");
        }

        // The main entry uses the event's own level, source and message, together with the
        // remaining properties.
        logService.log(
                event.getCreated(),
                received,
                event.getLevel().name(),
                event.getSourceType().name(),
                event.getSourceHost(),
                event.getSourceId(),
                event.getMessage(),
                properties);
    }

    /**
     * Catches InvalidProtocolBufferException from this controller's handlers, in practice from
     * log, and answers 400 with a fixed reason.
     */
    @ExceptionHandler(InvalidProtocolBufferException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "Failed to parse log event")
    public void logEventParseFailure() {
    }

    /**
     * Renders the "logfeed" view, also reachable with an .atom suffix, over log entries filtered
     * by optional start time, levels and activity ids. A missing since value becomes 0. An absent
     * level or aid list is passed on as null, and Integer.MAX_VALUE as the length asks for as many
     * matching entries as an int can express.
     */
    @RequestMapping(value = {"/logfeed", "/logfeed.atom" }, method = RequestMethod.GET)
    public ModelAndView getContent(
            @RequestParam(value = "since", required = false) final Long timestamp,
            @RequestParam(value = "level", required = false) final List<String> levels,
            @RequestParam(value = "aid", required = false) final List<String> activities
    ) {
        ModelAndView mav = new ModelAndView();
        mav.setViewName("logfeed");

        final LogEntryQuery query = new LogEntryQuery(
                (timestamp == null) ? 0 : timestamp,
                levels, EMPTY_STRING_LIST, EMPTY_STRING_LIST,
                activities, false
        );
        query.setLength(Integer.MAX_VALUE);

        mav.addObject("logEntryList", logService.getLogEntries(query));

        return mav;
    }
}
