/*
 * Exposes Spring MVC HTTP endpoints that connect the domain, database descriptor and activity log
 * services to their wire formats. Domain listing, domain creation and descriptor requests use EMF
 * XML, incoming log events arrive as protocol buffer bytes, and the log feed is rendered through a
 * named view. XML bodies are parsed with the shared serialisation helper and then dispatched by an
 * EMF switch on the parsed object's type, so only the expected command type reaches a service
 * call. The descriptor endpoint writes its own status and plain-text error body to the servlet
 * response instead of returning a value. A log event that cannot be parsed becomes a 400 through
 * the exception handler at the end.
 */
package com.zaldarex.server.container.server.rest;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;
import com.zaldarex.server.container.server.dbdescriptor.DatabaseDescriptorService;
import com.zaldarex.server.container.server.dbdescriptor.SaveDatabaseDescriptorResponse;
import com.zaldarex.server.container.server.dbdescriptor.orm.DatabaseDescriptor;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.domains.SaveDomainResponse;
import com.zaldarex.server.container.server.logging.ActivityLogService;
import com.zaldarex.server.container.server.logging.orm.LogEntryQuery;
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
import com.zaldarex.vie.comms1.util.EMFSerialisationHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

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

@Controller
public class ContainerRestServiceController {

    /**
     * Used by both getDomains and createDomain, so the two endpoints report the same text when
     * domainService says the limit is reached.
     */
    private static final String LIMIT_REACHED_MESSAGE = "The licenced number of domains has been reached";

    /**
     * Passed as the two unused filters of the log feed query; the list is immutable, so any
     * attempt to add to it throws UnsupportedOperationException.
     */
    private static final List<String> EMPTY_STRING_LIST = Collections.emptyList();

    /**
     * Returned from the descriptor switch only to satisfy its Object return type; the caller
     * discards the switch result.
     */
    private static final Object DONE = new Object();

    private static final Logger logger = Logger.getLogger(ContainerRestServiceController.class.getName());
    private final EMFSerialisationHelper serialisationHelper = new EMFSerialisationHelper();

    private final DomainService domainService;
    private final ActivityLogService logService;
    private final DatabaseDescriptorService databaseDescriptorService;

    public ContainerRestServiceController(DomainService domainService, ActivityLogService logService,
            DatabaseDescriptorService databaseDescriptorService) {
        super();
        this.domainService = domainService;
        this.logService = logService;
        this.databaseDescriptorService = databaseDescriptorService;
    }

    /**
     * Builds an EMF DomainList from every stored domain, turning each id into text with
     * String.valueOf, and records whether creation is still allowed; the limit is checked after
     * the list is built.
     */
    @RequestMapping(value = "/Domain/", method = RequestMethod.GET) @ResponseBody
    public String getDomains() {
        logger.finest("GET domain list");

        List<Domain> domains = domainService.getDomains();

        DomainList emfDomainList = DomainFactory.eINSTANCE.createDomainList();
        EList<com.zaldarex.vie.comms1.domain.Domain> emfDomains = emfDomainList.getDomains();

        for (Domain domain : domains) {
            com.zaldarex.vie.comms1.domain.Domain emfDomain = DomainFactory.eINSTANCE.createDomain();
            emfDomain.setId(String.valueOf(domain.getId()));
            emfDomain.setName(domain.getName());
            emfDomains.add(emfDomain);
        }
        // When the limit is reached both the flag and the message are set; otherwise only the flag
        // is set and the message keeps its EMF default.
        if (domainService.isLimitReached()) {
            emfDomainList.setIsDomainCreationAvailable(false);
            emfDomainList.setDomainCreationNotAvailableMessage(LIMIT_REACHED_MESSAGE);
        } else {
            emfDomainList.setIsDomainCreationAvailable(true);
        }

        return serialisationHelper.getXML(emfDomainList);
    }

    /**
     * An unknown domain name and a null environment set both yield an empty EnvironmentContainer
     * rather than an error, so a missing domain looks the same as one with no environments.
     */
    @RequestMapping(value = "/Domain/{domainName}", method = RequestMethod.GET) @ResponseBody
    public String getEnvironments(@PathVariable String domainName) {
        EnvironmentContainer environmentsContainer = DomainFactory.eINSTANCE.createEnvironmentContainer();
        Domain domain = domainService.getDomain(domainName);
        if (domain != null) {
            Set<Environment> environments = domainService.getEnvironments(domain);
            if (environments != null) {
                environmentsContainer.getEnvironments().addAll(
                        CollectionUtils.transform(environments, CREATE_ENVIRONMENT_FUNCTION));
            }
        }

        return new EMFSerialisationHelper().getXML(environmentsContainer);
    }

    /**
     * Copies only the name into the EMF environment; no other field of the stored Environment is
     * carried over.
     */
    private static final Function<Environment, com.zaldarex.vie.comms1.domain.Environment> CREATE_ENVIRONMENT_FUNCTION = new Function<Environment, com.zaldarex.vie.comms1.domain.Environment>() {
        @Override
        public com.zaldarex.vie.comms1.domain.Environment apply(Environment input) {
            com.zaldarex.vie.comms1.domain.Environment output = DomainFactory.eINSTANCE.createEnvironment();
            output.setName(input.getName());
            return output;
        }
    };

    /**
     * XML that cannot be parsed raises InvalidDataException. Any parsed object that is not a
     * CreateDomainCommand gets the "Request not understood" result from defaultCase, so every
     * parsed request is answered with the XML of a CreateDomainResult.
     */
    @RequestMapping(value = "/Domain/create", method = RequestMethod.POST) @ResponseBody
    public String createDomain(@RequestBody String body) {
        EObject request;
        try {
            request = serialisationHelper.getFromXML(body);
        } catch (InvalidObjectException e) {
            logger.log(Level.SEVERE, "Unable to parse incomming XML", e);
            throw new InvalidDataException();
        }

        DomainSwitch<CreateDomainResult> domainSwitch = new DomainSwitch<CreateDomainResult>() {

            @Override
            public CreateDomainResult caseCreateDomainCommand(CreateDomainCommand object) {
                boolean limitReached = domainService.isLimitReached();
                CreateDomainResult response = DomainFactory.eINSTANCE.createCreateDomainResult();

                if (limitReached) {
                    response.setSuccess(false);
                    response.setFailureMessage(LIMIT_REACHED_MESSAGE);
                } else {
                    SaveDomainResponse addDomainResponse = domainService.addDomain(Domain.create(object.getDomain().getName()));
                    Domain addedDomain = addDomainResponse.getDomain();
                    // Failure is detected by a null domain in the save response rather than by a
                    // flag; the service messages are appended after a colon, e.g. messages "a" and
                    // "b" give "Creation failed: a;\nb".
                    if (addedDomain == null) {
                        response.setSuccess(false);
                        String message = "Creation failed";
                        if (addDomainResponse.getMessages().size() > 0) {
                            message += ": " + CollectionUtils.join(addDomainResponse.getMessages(), ";\n");
                        }
                        response.setFailureMessage(message);
                    } else {
                        response.setSuccess(true);
                    }
                }

                return response;
            }

            @Override
            public CreateDomainResult defaultCase(EObject object) {
                CreateDomainResult response = DomainFactory.eINSTANCE.createCreateDomainResult();
                response.setSuccess(false);
                response.setFailureMessage("Request not understood");
                return response;
            }

        };

        CreateDomainResult response = domainSwitch.doSwitch(request);
        return serialisationHelper.getXML(response);
    }

    @RequestMapping(value = "/databasedescriptors/", method = RequestMethod.POST)
    public void createOrUpdateDatabaseDescriptor(@RequestBody String body, final HttpServletResponse httpResponse) {
        EObject request;
        try {
            request = serialisationHelper.getFromXML(body);
        } catch (InvalidObjectException e) {
            logger.log(Level.SEVERE, "Unable to parse incomming XML", e);
            throw new InvalidDataException();
        }

        new DeploymentSwitch<Object>() {

            @Override
            public Object caseProjectDetails(ProjectDetails projectDetails) {
                DatabaseDescriptor.Provider provider = null;
                String dbDriver = projectDetails.getDbDriver();
                // The provider is chosen by an exact, case-sensitive match of the sent driver
                // class name against each enum constant, and the first match wins.
                for (DatabaseDescriptor.Provider oneProvider : DatabaseDescriptor.Provider.values()) {
                    if (oneProvider.getDriverClass().equals(dbDriver)) {
                        provider = oneProvider;
                        break;
                    }
                }

                if (provider == null) {
                    httpResponse.setStatus(HttpStatus.BAD_REQUEST.value());
                    writeError(httpResponse, "Database provider is not supported by Rational Test Control Panel: "
                            + dbDriver);

                } else {
                    // The descriptor is looked up by project name, so the project name is the key
                    // that links a project to its descriptor.
                    DatabaseDescriptor databaseDescriptor = databaseDescriptorService.getDatabaseDescriptor(projectDetails.getProjectName());

                    try {

                        // There are three outcomes: with no descriptor, a PROJECT-type one is
                        // created; a PROJECT-type descriptor is overwritten with the sent details;
                        // a descriptor of any other type yields 409 and is left untouched.
                        if (databaseDescriptor == null) {
                            createDatabaseDescriptor(httpResponse, projectDetails, provider);

                        } else if (DatabaseDescriptor.Type.PROJECT.equals(databaseDescriptor.getType())) {
                            updateDatabaseDescriptor(httpResponse, projectDetails, provider, databaseDescriptor);

                        } else {
                            httpResponse.setStatus(HttpStatus.CONFLICT.value());
                            writeError(httpResponse, "Custom database connection details already exist for \""
                                    + databaseDescriptor.getName() + "\". Please go to Rational Test Control Panel to "
                                    + "edit or delete this results database connection.");
                        }

                    } catch (InvalidDataException e) {
                        // The helpers throw InvalidDataException carrying the service messages
                        // joined by newlines, and those messages become the body of this 400.
                        httpResponse.setStatus(HttpStatus.BAD_REQUEST.value());
                        writeError(httpResponse, e.getMessage());
                    }
                }

                return DONE;
            }

            @Override
            public Object defaultCase(EObject object) {
                throw new InvalidDataException();
            }
        }.doSwitch(request);
    }

    /**
     * Builds a PROJECT-type descriptor named after the project from the sent URL, user, password
     * and matched provider. If the save fails, it throws InvalidDataException with the messages
     * joined by newlines for the caller to turn into a 400. The response parameter is not read
     * here.
     */
    private void createDatabaseDescriptor(HttpServletResponse response, ProjectDetails projectDetails,
            DatabaseDescriptor.Provider provider) {
        DatabaseDescriptor newDescriptor = new DatabaseDescriptor();
        newDescriptor.setName(projectDetails.getProjectName());
        newDescriptor.setUrl(projectDetails.getDbUrl());
        newDescriptor.setUsername(projectDetails.getDbUser());
        newDescriptor.setPassword(projectDetails.getDbPass());
        newDescriptor.setProvider(provider);
        newDescriptor.setType(DatabaseDescriptor.Type.PROJECT);

        SaveDatabaseDescriptorResponse saveDatabaseDescriptorResponse =
                databaseDescriptorService.addDatabaseDescriptor(newDescriptor);
        if (!saveDatabaseDescriptorResponse.isSuccess()) {
            throw new InvalidDataException(CollectionUtils.join(saveDatabaseDescriptorResponse.getMessages(), "\n"));
        }
    }

    /**
     * Hands the existing descriptor and the new values to alterDatabaseDescriptor with the type
     * kept as PROJECT, and reports a failure the same way as createDatabaseDescriptor.
     */
    private void updateDatabaseDescriptor(HttpServletResponse httpResponse, ProjectDetails projectDetails,
            DatabaseDescriptor.Provider provider, DatabaseDescriptor databaseDescriptor) {
        SaveDatabaseDescriptorResponse saveDatabaseDescriptorResponse =
                databaseDescriptorService.alterDatabaseDescriptor(databaseDescriptor, projectDetails.getProjectName(),
                        DatabaseDescriptor.Type.PROJECT, provider, projectDetails.getDbUrl(), projectDetails.getDbUser(),
                        projectDetails.getDbPass());
        if (!saveDatabaseDescriptorResponse.isSuccess()) {
            throw new InvalidDataException(CollectionUtils.join(saveDatabaseDescriptorResponse.getMessages(), "\n"));
        }
    }

    private void writeError(final HttpServletResponse httpResponse, String... messages) {
        writeError(httpResponse, Arrays.asList(messages));
    }

    /**
     * Writes the messages one per line as text/plain, so callers set the status before calling. An
     * IOException is only logged, so the handler still returns normally.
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

    @RequestMapping(value = "/log/", method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.OK)
    public void log(@RequestBody byte[] body) throws InvalidProtocolBufferException {
        // The receive time is taken before parsing, so it reflects arrival rather than processing.
        long received = System.currentTimeMillis();
        // A parse failure propagates as InvalidProtocolBufferException to logEventParseFailure,
        // which answers 400.
        com.zaldarex.vie.comms.logger.Logger.LogEvent event = com.zaldarex.vie.comms.logger.Logger.LogEvent.parseFrom(body);
        // Sized at twice the property count so the map fits without rehashing, e.g. 3 properties
        // give capacity 6, which HashMap rounds to 8 with threshold 6; a repeated key keeps its
        // last value.
        Map<String, String> properties = new HashMap<String, String>(event.getContextList().size() * 2);
        for (com.zaldarex.vie.comms.logger.Logger.Property property : event.getContextList()) {
            properties.put(property.getKey(), property.getValue());
        }

        // A failureTime property makes the service record a separate WARN entry at that time
        // saying logging resumed. If the value is not numeric, the problem is only logged locally,
        // and the event is still stored. In both cases the property is removed, so it is not
        // stored with the event.
        String failureTime = properties.get("failureTime");
        if (failureTime != null) {
            try {
                logService.log(Long.parseLong(failureTime), received,
                        com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.WARN.name(), event.getSourceType().name(),
                        event.getSourceHost(), event.getSourceId(), "Logging has been re-established after a failure",
                        null);
            } catch (NumberFormatException e) {
                logger.log(Level.WARNING, "Could not parse failure timestamp in received log event", e);
            }
            properties.remove("failureTime");
        }

        // The event itself is stored with its own created timestamp and level, plus the remaining
        // context properties.
        logService.log(event.getCreated(), received, event.getLevel().name(), event.getSourceType().name(),
                event.getSourceHost(), event.getSourceId(), event.getMessage(), properties);
    }

    /**
     * A missing since parameter becomes 0, so entries from the epoch onward match. Absent level
     * and aid parameters arrive as null and are passed through as is. A length of
     * Integer.MAX_VALUE means this endpoint applies no page limit.
     */
    @RequestMapping(value = "/logfeed", method = RequestMethod.GET)
    public ModelAndView getContent(@RequestParam(value = "since", required = false) Long timestamp,
            @RequestParam(value = "level", required = false) List<String> levels,
            @RequestParam(value = "aid", required = false) List<String> activities) {

        ModelAndView mav = new ModelAndView();
        mav.setViewName("logfeed");

        LogEntryQuery query =
                new LogEntryQuery(timestamp == null ? 0L : timestamp, levels, EMPTY_STRING_LIST, EMPTY_STRING_LIST,
                        activities, false);
        query.setLength(Integer.MAX_VALUE);
        mav.addObject("logEntryList", logService.getLogEntries(query));

        return mav;
    }

    /**
     * Applies to the handlers of this controller: the body is empty and Spring sends 400 with the
     * given reason.
     */
    @ExceptionHandler(InvalidProtocolBufferException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "Failed to parse log event")
    public void logEventParseFailure() {
    }
}
