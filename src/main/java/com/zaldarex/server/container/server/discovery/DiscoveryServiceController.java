package com.zaldarex.server.container.server.discovery;

import com.zaldarex.vie.comms.version.Version;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;

import jakarta.servlet.http.HttpServletResponse;

import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.ws.rs.Produces;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serves RDF/XML documents listing the available services and the server
 * details.
 */
@Controller
public class DiscoveryServiceController {
	private static final String RTCP_NS =
			"http://jazz.net/ns/qm/rtcp#";
	private static final Logger logger = Logger
			.getLogger(DiscoveryServiceController.class.getName());
	private static final String APPLICATION_RDF_XML = "application/rdf+xml";
	private final DiscoveryService discoveryService;
	private final String rtcpBaseURI;
	private int brokerPort = 7883;
	private String discoveryResponse;
	private String detailResponse;

	/**
	 * 
	 * @param discoveryService
	 *            service providing the base URI and the services to list.
	 * @param brokerPort
	 *            <strong>optional</strong>. if blank or null then default port
	 *            will be used (7883).
	 */
	public DiscoveryServiceController(
			final DiscoveryService discoveryService,
			final String brokerPort) {
		// The base URI is read once here. A non-numeric port makes Integer.parseInt throw
		// NumberFormatException.
		this.discoveryService = discoveryService;
		this.rtcpBaseURI = this.discoveryService.getBaseURI();
		if (StringUtils.isNotBlank(brokerPort)) {
			this.brokerPort = Integer.parseInt(brokerPort.trim());
		}
	}

	@RequestMapping(value = "/detail", method = RequestMethod.GET)
	public @ResponseBody
	@Produces(APPLICATION_RDF_XML)
	String detail(final HttpServletResponse response) {
		// Built on the first request and cached for the controller's life. Nothing synchronizes
		// this, so concurrent first requests may each build it and the last assignment wins.
		if (detailResponse == null) {
			logger.finest("Building RTCP detail RDF/xml document");
			long start = System.nanoTime();
			detailResponse = createDetailRDFXML();
			long end = System.nanoTime();
			long duration = end - start;
			long ms = TimeUnit.NANOSECONDS.toMillis(duration);
			logger.finest("created RTCP detail rdf/xml document in " + ms + "ms");
		}
		return detailResponse;
	}

	/**
	 * 
	 * @param response
	 *            the HTTP response
	 * @return rdf/xml document of the services available from this RTCP
	 *         service
	 */
	@RequestMapping(value = "/discover", method = RequestMethod.GET)
	public @ResponseBody
	@Produces(APPLICATION_RDF_XML)
	String discovery(final HttpServletResponse response) {
		// Cached like detail, so the services list is read only once.
		if (discoveryResponse == null) {
			List<ServiceDefinition> services =
					discoveryService.getServices();
			logger.finest(services.size()
					+ " services exist, building RDF/xml document");
			long start = System.nanoTime();
			discoveryResponse = createRDFXML(services);
			long end = System.nanoTime();
			long duration = end - start;
			long ms = TimeUnit.NANOSECONDS.toMillis(duration);
			logger.finest("created discovery rdf/xml document in " + ms
					+ "ms");
		}
		return discoveryResponse;
	}

	/**
	 * 
	 * @param services
	 *            to be included in the RDF document.
	 * @return an RDF document linking the supplied services and the MQTT
	 *         broker.
	 */
	private String createRDFXML(final List<ServiceDefinition> services) {
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("rtcp", RTCP_NS);

		Resource discovery = model.createResource(
				rtcpBaseURI + "/discovery/discover");
		// for each service create a resource and attach it to the discover
		// resource
		for (ServiceDefinition serviceDefinition : services) {
			String resourceURI = createAbsoluteURI(serviceDefinition);
			Resource service = model.createResource(resourceURI);
			discovery.addProperty(
					model.createProperty(RTCP_NS,
							serviceDefinition.getTypeName()),
					service);
		}
		// Add the MQTT broker: the base URI's host with the tcp scheme and
		// the broker port
		try {
			URI originalUri = new URI(rtcpBaseURI);
			URI newUri = new URI("tcp", null, originalUri.getHost(), brokerPort,
					null, null, null);
			Resource mqttService = model.createResource(newUri.toString());
			discovery.addProperty(
					model.createProperty(RTCP_NS,
							"mqttBroker"),
					mqttService);
		}
		catch (URISyntaxException e) {
			logger.fine("Malformed URI When constructing MQTT Broker Resource");
		}

		RDFWriter fasterWriter = model.getWriter("RDF/XML");
		// allowBadURIs lets Jena write URIs it would otherwise reject. An empty relativeURIs keeps
		// every URI absolute, and tab 0 removes indentation.
		fasterWriter.setProperty("allowBadURIs", "true");
		fasterWriter.setProperty("relativeURIs", "");
		fasterWriter.setProperty("tab", "0");

		StringWriter sw = new StringWriter();
		fasterWriter.write(model, sw, null);
		return sw.toString();
	}

	/**
	 * 
	 * @return an RDF document detailing the server version, buildid.
	 */
	private String createDetailRDFXML() {
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("rtcp", RTCP_NS);

		Resource discovery = model.createResource(rtcpBaseURI + "/discovery/detail");
		// Version and build id are added as plain literal values on the detail resource.
		discovery.addProperty(
				model.createProperty(RTCP_NS, "version"),
				Version.CURRENT_VERSION);
		discovery.addProperty(
				model.createProperty(RTCP_NS, "buildId"),
				Version.BUILD_ID);

		RDFWriter fasterWriter = model.getWriter("RDF/XML");
		fasterWriter.setProperty("allowBadURIs", "true");
		fasterWriter.setProperty("relativeURIs", "");
		fasterWriter.setProperty("tab", "0");

		StringWriter sw = new StringWriter();
		fasterWriter.write(model, sw, null);
		return sw.toString();
	}

	/**
	 * 
	 * @param serviceDefinition
	 *            to be used when creating the absolute URI
	 * @return absolute URI based on the supplied base URI.
	 */
	private String createAbsoluteURI(
			final ServiceDefinition serviceDefinition) {
		// Expects a base without a trailing slash and a resourceURI without a leading slash.
		return rtcpBaseURI + "/" + serviceDefinition.getResourceURI();
	}
}
