package com.zaldarex.server.library.server.rest;

import com.zaldarex.server.authorization.ForbiddenException;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.domains.DomainService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.security.SecurityContext;
import com.zaldarex.server.container.shared.datamodel.DomainId;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.library.server.ArtifactsRepositoryService;
import com.zaldarex.server.library.server.InternalServerException;
import com.zaldarex.server.library.server.InvalidArtifactZipException;
import com.zaldarex.server.library.server.InvalidRequestException;
import com.zaldarex.server.library.server.UnsupportedArtifactTypeException;
import com.zaldarex.server.library.server.nls.NLSResources;
import com.zaldarex.server.library.shared.Artifact;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriUtils;

/**
 * The LibraryRestServiceController provides server implementations of the methods exposed by the Library REST services.
 * 
 */
@Controller
public class LibraryRestServiceController {

    /** The logger for this class. */
    private static final Logger logger = Logger
            .getLogger(LibraryRestServiceController.class.getName());

    /** The constant for the zip MIME type. */
    private static final String APPLICATION_X_ZIP = "application/x-zip";

    /** The constant for the recording artifact type. */
    private static final String RECORDING = "recording";

    /** The constant for the version attribute of the metadata xml. */
    private static final String METADATA_VERSION = "1.0";

    /** An instance of DomainService used to retrieve domains. */
    private final DomainService domainService;

    /** The instance of ArtifactsRepositoryService used to store or load Artifact zip files */
    private final ArtifactsRepositoryService repoSvc;

    /**
     * Builds a permission service for a security token and domain on each request.
     */
    private final PermissionsServiceFactory permissionsServiceFactory;

    /**
     * Supplies the security token of the current command context.
     */
    private final ContextService contextService;

    /**
     * Constructor for the LibraryRestServiceController class.
     * 
     * @param domainService
     *        The domain service.
     * @param repoSvc
     *        The repository service
     * @param permissionsServiceFactory
     *        The factory for permission services.
     * @param contextService
     *        The context service.
     */
    public LibraryRestServiceController(final DomainService domainService,
            final ArtifactsRepositoryService repoSvc,
            final PermissionsServiceFactory permissionsServiceFactory,
            final ContextService contextService) {
        // All collaborators are supplied through constructor injection and never reassigned.
        this.domainService = domainService;
        this.repoSvc = repoSvc;
        this.permissionsServiceFactory = permissionsServiceFactory;
        this.contextService = contextService;
    }

    /**
     * Publish the artifact recording pack and any labels to the artifact repository.
     * 
     * @param domainName
     *        The encoded domain to store the artifact in.
     * @param requestBody
     *        The artifact recording pack zip file.
     * @param request
     *        The HTTP request.
     * @throws UnsupportedEncodingException
     *         if can't decode the domain name
     * @throws InvalidArtifactZipException
     *         If the in memory zip file is not valid.
     * @throws InvalidRequestException
     *         if the content type is wrong or the domain is not recognised
     * @throws InternalServerException
     *         if there is an IO exception
     */
    @RequestMapping(value = "/{domainName:.+}/",
            method = RequestMethod.POST)
    @ResponseStatus(HttpStatus.CREATED)
    public void publishArtifacts(@PathVariable final String domainName,
            @RequestBody final byte[] requestBody, final HttpServletRequest request)
            throws UnsupportedEncodingException, InvalidArtifactZipException,
            InvalidRequestException, InternalServerException {
        // The domain name is percent-decoded as UTF-8 before lookup, e.g. "my%20domain" becomes
        // "my domain". The path pattern .+ keeps any dots in the segment.
        String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
        logger.info(String.format("Processing published artifact from host %s to domain name %s",
                request.getRemoteHost(), decodedDomainName));

        // check content type
        if (!APPLICATION_X_ZIP.equals(request.getContentType())) {
            // The match is exact, so a missing content type, "application/zip", or a value with
            // parameters such as "application/x-zip; charset=..." is rejected before any domain
            // lookup.
            logger.severe("Expecting content type of " + APPLICATION_X_ZIP);
            throw new InvalidRequestException(
                    "Expecting content type of " + APPLICATION_X_ZIP);
        }

        // find the correct domain
        Domain domain = domainService.getDomain(decodedDomainName);
        if (domain == null) {
            logger.severe("Unrecognized domain: " + decodedDomainName);
            // Display correct domain name.
            String message = NLSResources.getInstance().get("libraryRestServiceController_unrecognisedDomain", decodedDomainName);
            throw new InvalidRequestException(message);
        }

        // The permission check follows the domain lookup, so an unknown domain yields
        // InvalidRequestException rather than ForbiddenException.
        DomainId domainId = domainService.getDomainId(domain);
        SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
        PermissionsService permissionService = permissionsServiceFactory
                .getPermissionService(new SecurityContext(securityToken, domainId));
        // Publishing requires LIBRARY_EXPORT, while the read endpoints require LIBRARY_IMPORT
        // through checkLibraryReadPermission.
        if (!permissionService.isPermissioned(Permission.LIBRARY_EXPORT)) {
            throw new ForbiddenException();
        }
        try {
            // store the received content
            repoSvc.storeArtifacts(domainId, requestBody);
        } catch (IOException e) {
            // The cause is kept only in the log; the client receives a generic message.
            logger.log(Level.SEVERE, "IO error while storing artifacts", e);
            throw new InternalServerException("IO error while storing artifacts");
        }

        logger.info("Published artifact stored successfully");
    }

    /**
     * Retrieve the specified artifact.
     * 
     * @param domainName
     *        The encoded domain to retrieve the artifact for.
     * @param id
     *        The id of the artifact.
     * @param request
     *        The HTTP request.
     * @param response
     *        The HTTP response.
     * @return A zip file containing the binary artifact and information about it
     * @throws UnsupportedEncodingException
     *         If the encoding isn't supported.
     * @throws InvalidRequestException
     *         if the domain is not recognised
     * @throws InternalServerException
     *         if there is an IO exception
     */
    @RequestMapping(value = "/{domainName:.+}/{id}",
            method = RequestMethod.GET)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public byte[] getArtifact(@PathVariable final String domainName, @PathVariable final String id,
            final HttpServletRequest request, final HttpServletResponse response)
            throws UnsupportedEncodingException, InvalidRequestException, InternalServerException {
        // Decoded the same way as in publishArtifacts, so the same name resolves to the same
        // domain.
        String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
        logger.info(String.format(
                "Processing request for getArtifact from host %s, domain = %s, ID = %s",
                request.getRemoteHost(), decodedDomainName, id));
        // find the correct domain
        Domain domain = domainService.getDomain(decodedDomainName);
        if (domain == null) {
            logger.severe("Unrecognized domain: " + decodedDomainName);
            // Display correct domain name.
            String message = NLSResources.getInstance().get("libraryRestServiceController_unrecognisedDomain", decodedDomainName);
            throw new InvalidRequestException(message);
        }

        // The domain id is resolved from the domain object and used for both the permission check
        // and the repository call.
        DomainId domainId = domainService.getDomainId(domain);
        checkLibraryReadPermission(domainId);

        byte[] responseBody = null;
        try {
            // The content type is set only after retrieval succeeds, so an IO failure leaves the
            // response without the zip type.
            responseBody = this.repoSvc.getArtifact(domainId, id);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "IO error while retrieving artifact", e);
            throw new InternalServerException("IO error while retrieving artifact");
        }
        // The artifact is returned as a zip, matching the type publishArtifacts accepts.
        response.setContentType(APPLICATION_X_ZIP);

        logger.info("Requested artifact retrieved successfully");
        return responseBody;
    }

    /**
     * Retrieve the labels known in the domain.
     * 
     * @param domainName
     *        The encoded domain to retrieve labels for.
     * @param type
     *        The type of artifacts; not used.
     * @param user
     *        The user; not used.
     * @param request
     *        The HTTP request.
     * @param response
     *        The HTTP response.
     * @return The labels as UTF-8 encoded xml.
     * @throws UnsupportedEncodingException
     *         If the encoding isn't supported.
     * @throws InvalidRequestException
     *         if the domain is not recognised
     */
    @RequestMapping(value = "/{domainName:.+}/labels",
            method = RequestMethod.GET,
            produces = "text/xml;charset=utf-8")
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public byte[] getLabels(@PathVariable final String domainName,
            @RequestParam(required = false) final String type, @RequestParam(required = false) final String user,
            final HttpServletRequest request, final HttpServletResponse response)
            throws UnsupportedEncodingException, InvalidRequestException {
        // Decoded as in the other endpoints; type and user play no part in the lookup.
        String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
        logger.info(String.format(
                "Processing request for getLabels from host %s", request.getRemoteHost()));

        // find the correct domain
        Domain domain = domainService.getDomain(decodedDomainName);
        if (domain == null) {
            logger.severe("Unrecognized domain: " + decodedDomainName);
            // Display correct domain name.
            String message = NLSResources.getInstance().get("libraryRestServiceController_unrecognisedDomain", decodedDomainName);
            throw new InvalidRequestException(message);
        }

        // The labels come from the repository for this domain id only.
        DomainId domainId = domainService.getDomainId(domain);
        checkLibraryReadPermission(domainId);

        logger.info("Requested labels retrieved successfully");
        Set<String> labels = this.repoSvc.getLabels(domainId);
        String responseBody = constructLabelsXml(labels);

        // The bytes are encoded in UTF-8 to match the charset declared in the produces attribute.
        return responseBody.getBytes("UTF-8");
    }

    /**
     * Processes an artifact metadata query and returns the result.
     * 
     * @param domainName
     *        The encoded domain to retrieve artifacts from.
     * @param request
     *        The HTTP request.
     * @param response
     *        The HTTP response.
     * @param type
     *        The type of artifacts to retrieve metadata for.
     * @param searchFields
     *        The fields to apply the search to.
     * @param searchTerm
     *        The text the user wishes to search for.
     * @param labels
     *        The labels to match against.
     * @param matchRequired
     *        The match mode passed on to the repository query.
     * @return The artifacts for retrieved.
     * @throws UnsupportedEncodingException
     *         If the encoding isn't supported.
     * @throws UnsupportedArtifactTypeException
     *         if the artifact type is not supported
     * @throws InvalidRequestException
     *         if the domain is not recognised or the query parameters are incomplete
     */
    @RequestMapping(value = "/{domainName:.+}/",
            method = RequestMethod.GET,
            produces = "text/xml;charset=utf-8")
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public byte[] query(@PathVariable final String domainName,
            final HttpServletRequest request,
            final HttpServletResponse response,
            @RequestParam(required = true) final String type,
            @RequestParam(required = false) final String searchFields,
            @RequestParam(required = false) final String searchTerm,
            @RequestParam(required = false) final String labels,
            @RequestParam(required = true) final String matchRequired)
            throws UnsupportedEncodingException,
            UnsupportedArtifactTypeException,
            InvalidRequestException {
        String decodedDomainName = UriUtils.decode(domainName, "UTF-8");
        // The type is decoded before it is compared with "recording", so "recording" passed
        // encoded still matches.
        String encodedType = UriUtils.decode(type, "UTF-8");
        // The match mode is decoded but passed to the repository without validation here.
        String requiresMatch = UriUtils.decode(matchRequired, "UTF-8");

        logger.info(String.format("Processing artifact database query from host %s to domain %s",
                request.getRemoteHost(), decodedDomainName));
        // Search fields, term and labels are logged before they are decoded.
        logger.finest(String.format("Query parameters: domainName = %s, type = %s, searchFields = %s, searchTerm = %s, labels = %s, matchRequired = %s",
                decodedDomainName, encodedType, searchFields, searchTerm, labels, requiresMatch));

        // find the correct domain
        Domain domain = domainService.getDomain(decodedDomainName);
        if (domain == null) {
            logger.severe("Unrecognized domain: " + decodedDomainName);
            // Display correct domain name.
            String message = NLSResources.getInstance().get("libraryRestServiceController_unrecognisedDomain", decodedDomainName);
            throw new InvalidRequestException(message);
        }

        // check the type of the artifact
        if (!RECORDING.equals(encodedType)) {
            logger.warning("Unsupported artifact type of " + encodedType);
            throw new UnsupportedArtifactTypeException(
                    "Unsupported artifact type of " + encodedType);
        }
        // At least one of labels or search fields is required. This and the type check run before
        // the permission check, so a malformed query fails with InvalidRequestException whatever
        // the caller's permissions.
        if (labels == null && searchFields == null) {
            logger.warning("Either labels or search fields must be specified in the query parameters");
            throw new InvalidRequestException(
                    "Either labels or search fields must be specified in the query parameters");
        }

        // The domain id is resolved only after the type and parameter checks have passed.
        DomainId domainId = domainService.getDomainId(domain);
        checkLibraryReadPermission(domainId);

        // search for labels and search fields
        List<Artifact> artifacts = null;
        if (labels != null) {
            // The labels are passed on as one comma-separated string; splitting is left to the
            // repository.
            String commaSeparatedLabels = UriUtils.decode(labels, "UTF-8");
            artifacts = this.repoSvc.queryByLabels(domainId, encodedType, requiresMatch, commaSeparatedLabels);
        }
        // When both labels and search fields are given, this search runs second and its result
        // replaces the label result, so only the field matches are returned.
        if (searchFields != null) {
            String searchableFields = UriUtils.decode(searchFields, "UTF-8");
            // This check comes after any label query has already run, so a request with labels and
            // search fields but no search term still queries by labels before failing.
            if (searchTerm == null) {
                logger.warning("Search terms must be specified when searching by fields");
                throw new InvalidRequestException(
                        "Search terms must be specified when searching by fields");
            }
            // The search term is decoded as UTF-8, like the other query parameters.
            String searchString = UriUtils.decode(searchTerm, "UTF-8");

            // Search over the full range of creation times
            long from = 0L;
            // The range runs from the epoch to the moment of the request, so an artifact whose
            // creation timestamp is later than this server's clock is not matched.
            long to = System.currentTimeMillis();
            artifacts = this.repoSvc.queryByFields(domainId, encodedType, requiresMatch,
                    searchableFields, searchString, from, to);
        }

        // Artifacts is non-null here because the check above guarantees at least one query branch
        // ran.
        String responseBody = constructMetadataXml(artifacts);

        logger.info("Artifact query results returned to requester");
        return responseBody.getBytes("UTF-8");
    }

    /**
     * Checks whether the current security token has permission to read the library of a domain.
     *
     * @param domainId
     *        The domain to check.
     */
    private void checkLibraryReadPermission(final DomainId domainId) {
        // ForbiddenException is not declared by this method or its callers, so it must be
        // unchecked and propagates out of the request handlers.
        SecurityToken securityToken = contextService.getCommandContext().getSecurityToken();
        PermissionsService permissionService = permissionsServiceFactory
                .getPermissionService(new SecurityContext(securityToken, domainId));
        // Reading artifacts, labels and query results all need LIBRARY_IMPORT for the caller's
        // token in the given domain.
        if (!permissionService.isPermissioned(Permission.LIBRARY_IMPORT)) {
            throw new ForbiddenException();
        }
    }

    /**
     * Constructs the metadata xml.
     * 
     * @param artifacts
     *        The values for the xml.
     * @return the metadata xml.
     */
    private String constructMetadataXml(final List<Artifact> artifacts) {
        // Construct an XML document for the metadata.
        Element elArtifacts = new Element("artifacts").setAttribute("version", METADATA_VERSION);

        // Process all of the returned artifacts and add them into the Metadata XML.
        for (Artifact artifact : artifacts) {
            // Create an artifact element and add it into the artifacts element.
            Element elArtifact = new Element("artifact");

            // Add the type if it has been specified.
            if (artifact.getType() != null) {
                // Type is the only optional attribute; the remaining attributes are set for every
                // artifact.
                elArtifact.setAttribute("type", artifact.getType().getKey());
            }
            elArtifact.setAttribute("name", artifact.getName());
            // The id must be non-null, since toString is called on it directly.
            elArtifact.setAttribute("id", artifact.getId().toString());
            elArtifact.setAttribute("contentFile", artifact.getContentFile());
            // The timestamp is written as a decimal string of the raw long value.
            elArtifact.setAttribute("createdTimestamp", Long.toString(artifact.getCreatedTimestamp()));
            elArtifact.setAttribute("createdUser", artifact.getCreatedUser());
            elArtifact.setAttribute("sourceEnvironment", artifact.getSourceEnvName());

            // The artifact element is attached before its children are added; JDOM keeps the
            // reference, so later additions still appear in the output.
            elArtifacts.addContent(elArtifact);

            // Create a documentation element and add it into the artifact element.
            Element elDocumentation = new Element("documentation");
            elArtifact.addContent(elDocumentation);

            // Create the attributes in the documentation section.
            Element elShortDescription = new Element("shortDescription").setAttribute("value",
                    artifact.getShortDescription());
            Element elDescription = new Element("description").setAttribute("value",
                    artifact.getDescription());

            elDocumentation.addContent(elShortDescription);
            elDocumentation.addContent(elDescription);

            // Create the labels element and add it into the artifact element.
            Element elLabels = new Element("labels");
            elArtifact.addContent(elLabels);

            // Add the label attributes into the labels element.
            String[] labels = artifact.getLabels().split("[\\s,]");
            // The split is on each single whitespace or comma, so "a, b" yields "a", "" and "b",
            // and an empty label element is written for the gap; trailing empty strings are
            // dropped by String.split, so "a," yields only "a".
            for (String label : labels) {
                Element elLabel = new Element("label").setAttribute("value", label);
                elLabels.addContent(elLabel);
            }
        }

        // Create a JDOM XML document from the artifacts element.
        Document jdomXmlDoc = new Document(elArtifacts);

        // Convert the JDOM XML document to a String using the pretty format.
        XMLOutputter xmlOut = new XMLOutputter(
                Format.getPrettyFormat());
        // Pretty format adds indentation and line breaks, which become part of the response body.
        return xmlOut.outputString(jdomXmlDoc);
    }

    /**
     * Constructs the label xml.
     * 
     * @param labels
     *        The values for the xml.
     * @return the label xml.
     */
    private String constructLabelsXml(final Set<String> labels) {

        // An empty set gives a document holding only an empty labels element.
        Element elLabels = new Element("labels");

        // Add the label attributes into the labels element.
        for (String label : labels) {
            // Label order in the output follows the iteration order of the set passed in.
            Element elLabel = new Element("label").setAttribute("value", label);
            elLabels.addContent(elLabel);
        }

        // Create a JDOM XML document from the labels element.
        Document jdomXmlDoc = new Document(elLabels);

        // Convert the JDOM XML document to a String using the pretty format.
        XMLOutputter xmlOut = new XMLOutputter(
                Format.getPrettyFormat());
        return xmlOut.outputString(jdomXmlDoc);
    }

}
