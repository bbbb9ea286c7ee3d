/*
 * Converts EMF model objects to and from XMI text and byte streams. getXML and writeObject
 * serialise a copy of an object through a short-lived resource, and getFromXML and readObject
 * parse text back into a root object that belongs to no resource. Each call builds its own
 * resource set through createNewResourceSet, which registers the agent, domain and deployment
 * packages. The static option maps are shared by every call on every instance.
 */
package com.zaldarex.server.container.server.util;

import com.zaldarex.vie.comms.deployment1.DeploymentPackage;
import com.zaldarex.vie.comms.util.InvalidObjectException;
import com.zaldarex.vie.comms.util.SerialisationHelper;
import com.zaldarex.vie.comms1.agent.AgentPackage;
import com.zaldarex.vie.comms1.domain.DomainPackage;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;

/**
 * An implementation of a helper to assist with the serialisation of EMF objects.
 */
public class EMFSerialisationHelper implements
		SerialisationHelper<EObject> {

  private static final Logger LOGGER = LoggerFactory
	  .getLogger(EMFSerialisationHelper.class);

  /**
   * URI given to each temporary resource. Loading and saving go through explicit streams, so the
   * URI only serves to select the XMI factory through the "*" mapping.
   */
  private static final URI RESOURCE_URI = URI.createURI("string.xmi");
  /**
   * Encoding used for all XML conversion
   */
  private static final String ENCODING = StandardCharsets.UTF_8.name();

  /**
   * Both maps are static and used by every concurrent call, which is why the load options hold a
   * pooled parser and a synchronised name-to-feature map.
   */
  static final Map<String, Object> deserializeOptions = new HashMap<>();
  static final Map<String, Object> serializeOptions = new HashMap<>();

  static {
    // Turns off external general entities, external parameter entities and external DTD loading,
    // so the parser does not fetch entity or DTD references in the input.
    Map<String, Object> features = new HashMap<String, Object>();
    features.put("http://xml.org/sax/features/external-general-entities", false);
    features.put("http://xml.org/sax/features/external-parameter-entities", false);
    features.put("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    deserializeOptions.put(XMLResource.OPTION_PARSER_FEATURES, features);
    deserializeOptions.put(XMLResource.OPTION_ENCODING, ENCODING);
    deserializeOptions.put(XMLResource.OPTION_RECORD_UNKNOWN_FEATURE,
	    Boolean.FALSE);
    // Deferring attachment and IDREF resolution lets the whole tree be built before it is attached
    // to the resource and its references are resolved.
    deserializeOptions
	    .put(XMLResource.OPTION_DEFER_ATTACHMENT, Boolean.TRUE);
    deserializeOptions.put(XMLResource.OPTION_DEFER_IDREF_RESOLUTION,
	    Boolean.TRUE);
    deserializeOptions.put(XMLResource.OPTION_USE_DEPRECATED_METHODS,
	    Boolean.FALSE);
    // One parser pool is reused across loads rather than creating a parser for each call.
    deserializeOptions.put(XMLResource.OPTION_USE_PARSER_POOL,
	    new XMLParserPoolImpl(true));
    deserializeOptions.put(XMLResource.OPTION_CONFIGURATION_CACHE,
	    Boolean.FALSE);
    // The name-to-feature cache is shared by all loads, so it is wrapped in a synchronised map.
    deserializeOptions.put(XMLResource.OPTION_USE_XML_NAME_TO_FEATURE_MAP,
	    Collections.synchronizedMap(new HashMap<String, Object>()));
    // Clears any JVM-wide SAXParserFactory override, so parser lookup falls back to default JAXP
    // discovery for the whole process.
    System.getProperties().remove("javax.xml.parsers.SAXParserFactory");

    // Saving sets only the encoding, and every other save setting keeps its EMF default.
    serializeOptions.put(XMLResource.OPTION_ENCODING, ENCODING);
  }

  /**
   * Serialises a copy of the object as a UTF-8 XMI string. A null object throws
   * IllegalArgumentException, and save failures become IllegalStateException.
   */
  public String getXML(final EObject object) {

    if (object == null) {
      throw new IllegalArgumentException("Cannot serialise a null object");
    }
    ResourceSet resourceSet = createNewResourceSet();

    Resource resource = resourceSet.createResource(RESOURCE_URI);

    StringWriter sw = new StringWriter();
    URIConverter.WriteableOutputStream uws = new URIConverter.WriteableOutputStream(
	    sw, ENCODING);
    try {
      // A copy is added rather than the object itself, because adding to a resource's contents
      // detaches an object from its current container or resource.
      resource.getContents().add(EcoreUtil.copy(object));
      resource.save(uws, serializeOptions);
      resource.getContents().clear();
      return sw.toString();
    } catch (Resource.IOWrappedException e) {
      // XXX: This should be a checked IOException.
      throw new IllegalStateException(e.getMessage(), e);
    } catch (IOException e) {
      throw new IllegalStateException("IOException whilst converting to String.", e);
    } finally {
      resourceSet.getResources().remove(resource);
    }
  }

  /**
   * Parses XMI text into a root object that belongs to no resource. Null input throws
   * IllegalStateException, and a failed parse throws InvalidObjectException carrying the input
   * text.
   */
  public EObject getFromXML(final String xml) throws InvalidObjectException {
    if (xml == null) {
      throw new IllegalStateException("input XML should not be null");
    }

    ResourceSet resourceSet = createNewResourceSet();
	
    Resource resource = resourceSet.createResource(RESOURCE_URI);
    URIConverter.ReadableInputStream ris = null;
    try {
      ris = new URIConverter.ReadableInputStream(xml, ENCODING);
      try {
        resource.load(ris, deserializeOptions);
      } catch (IOException e) {
        throw new InvalidObjectException(xml);
      }
      // Detach the loaded object from the resource before returning it
      EObject object = resource.getContents().get(0);
      resource.getContents().clear();
      return object;
    } finally {
      resourceSet.getResources().remove(resource);
      // ris stays null if its constructor threw, in which case closing is skipped. A failure to
      // close is logged and does not replace the result.
      if (ris != null) {
        try {
          ris.close();
        } catch (IOException e) {
	  LOGGER.log(Level.WARNING, "Exception closing input stream.");
        }
      }
    }
  }

  @Override
  public EObject readObject(final InputStream stream) throws IOException,
	  InvalidObjectException {
    // Buffers the whole stream in memory in 1024-byte chunks before decoding it as UTF-8. The
    // stream is not closed here.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buffer = new byte[1024];
    int length;
    while ((length = stream.read(buffer)) != -1) {
      baos.write(buffer, 0, length);
    }
    String resultXML = baos.toString(ENCODING);
    // An empty stream yields null instead of a parse error.
    if (resultXML != null && resultXML.length() > 0) {
      return getFromXML(resultXML);
    }
    return null;
  }

  @Override
  public void writeObject(final OutputStream stream, final EObject object )
	  throws IOException {
    // The writer is flushed but not closed, so the caller's stream stays open.
    OutputStreamWriter osw = new OutputStreamWriter(stream,
	    StandardCharsets.UTF_8);
    osw.append(getXML(object));
    osw.flush();
  }

  /**
   * Creates an EMF ResourceSet using a default resource factory, and
   * populates the registry with the serialisable EMF packages.
   * 
   * @return a new ResourceSet.
   */
  private ResourceSet createNewResourceSet() {
    ResourceSet resourceSet = new ResourceSetImpl();

    resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(
	    "*", new XMIResourceFactoryImpl());

    // This also maps every extension to XMI in the JVM-wide registry, which affects resource sets
    // created elsewhere.
    Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put("*",
	    new XMIResourceFactoryImpl());

    // Registering each package under its namespace URI lets loaded elements in that namespace
    // resolve to the generated package.
    resourceSet.getPackageRegistry().put("http://www.zaldarex.com/1/comms/agent",
	    AgentPackage.eINSTANCE);
    resourceSet.getPackageRegistry().put("http://www.zaldarex.com/1/comms/domain",
	    DomainPackage.eINSTANCE);
    resourceSet.getPackageRegistry().put("http://www.zaldarex.com/1/deployment",
	    DeploymentPackage.eINSTANCE);

    return resourceSet;
  }

}
