/*
 * Converts EMF model objects to and from XMI text in memory for the comms, agent, domain and
 * deployment models. getXML saves a copy of the object into a throwaway resource and returns the
 * written text, and getFromXML loads text into such a resource and returns its first root object.
 * Each call builds its own resource set through createNewResourceSet, while the two static option
 * maps are shared by all calls. readObject and writeObject adapt these string methods to byte
 * streams in UTF-8.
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
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.Resource.Factory.Registry;
import org.eclipse.emf.ecore.resource.Resource.IOWrappedException;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter.ReadableInputStream;
import org.eclipse.emf.ecore.resource.URIConverter.WriteableOutputStream;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMLParserPoolImpl;

public class EMFSerialisationHelper implements SerialisationHelper<EObject> {

    private static final Logger LOGGER = LoggerFactory.getLogger(EMFSerialisationHelper.class);
    private static final URI RESOURCE_URI = URI.createURI("string.xmi"); //$NON-NLS-1$
    private static final String ENCODING = StandardCharsets.UTF_8.name();

    /**
     * Load options shared by every getFromXML call on every thread, which is why the feature-name
     * cache stored in them is a synchronized map.
     */
    static final Map<String, Object> deserializeOptions;

    static {

        deserializeOptions = new HashMap<>();

        Map<String, Boolean> features = new HashMap<>();
        // The parser does not resolve external entities or external DTDs declared in incoming XML.
        features.put("http://xml.org/sax/features/external-general-entities", false);
        features.put("http://xml.org/sax/features/external-parameter-entities", false);
        features.put("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        deserializeOptions.put(XMIResource.OPTION_PARSER_FEATURES, features);

        deserializeOptions.put(XMIResource.OPTION_ENCODING, ENCODING);
        deserializeOptions.put(XMIResource.OPTION_RECORD_UNKNOWN_FEATURE, Boolean.FALSE);

        // Attaching parsed objects and resolving ID references are put off until the end of the
        // document instead of being done element by element.
        deserializeOptions.put(XMIResource.OPTION_DEFER_ATTACHMENT, Boolean.TRUE);
        deserializeOptions.put(XMIResource.OPTION_DEFER_IDREF_RESOLUTION, Boolean.TRUE);
        deserializeOptions.put(XMIResource.OPTION_USE_DEPRECATED_METHODS, Boolean.FALSE);
        // The parser pool lives in this static map, so parsers are reused across loads rather than
        // created for each one.
        deserializeOptions.put(XMIResource.OPTION_USE_PARSER_POOL, new XMLParserPoolImpl(true));
        deserializeOptions.put(XMIResource.OPTION_CONFIGURATION_CACHE, Boolean.FALSE);
        deserializeOptions.put(XMIResource.OPTION_USE_XML_NAME_TO_FEATURE_MAP,
                Collections.synchronizedMap(new HashMap<String, EStructuralFeature>()));

        // Removing this property at class initialisation stops later JAXP SAX factory lookups in
        // this JVM from using the class it named.
        System.getProperties().remove("javax.xml.parsers.SAXParserFactory"); //$NON-NLS-1$

    }

    static final Map<String, Object> serializeOptions;

    static {
        serializeOptions = new HashMap<>();
        serializeOptions.put(XMIResource.OPTION_ENCODING, ENCODING);
    }

    public String getXML(EObject object) {

        if (object == null) {
            throw new IllegalArgumentException("Cannot serialise a null object");
        }

        ResourceSet resourceSet = createNewResourceSet();
        Resource resource = resourceSet.createResource(RESOURCE_URI);

        // Serialise in memory rather than via temporary files.
        StringWriter sw = new StringWriter();
        WriteableOutputStream uws = new WriteableOutputStream(sw, ENCODING);
        try {
            // A copy is added because adding an object to a resource's contents takes it out of
            // its current container, which would detach the caller's object.
            resource.getContents().add(EcoreUtil.copy(object));
            resource.save(uws, serializeOptions);

            // Clearing the contents, and removing the resource in the finally block, leaves the
            // resource set holding nothing after the call.
            resource.getContents().clear();

            return sw.toString();

        } catch (IOWrappedException e) {
            // This is caught before the general IOException so that the wrapped cause's own
            // message is kept.
            throw new IllegalStateException(e.getMessage(), e);
        } catch (IOException e) {
            throw new IllegalStateException("IOException whilst converting to String.", e); //$NON-NLS-1$
        } finally {
            resourceSet.getResources().remove(resource);
        }
    }

    public EObject getFromXML(String xml) throws InvalidObjectException {

        if (xml == null) {
            throw new IllegalStateException("input XML should not be null");
        }

        ResourceSet resourceSet = createNewResourceSet();
        Resource resource = resourceSet.createResource(RESOURCE_URI);

        ReadableInputStream ris = null;

        try {
            ris = new ReadableInputStream(xml, ENCODING);

            try {
                resource.load(ris, deserializeOptions);
            } catch (IOException e) {
                // Any load failure becomes an InvalidObjectException carrying the input text.
                throw new InvalidObjectException(xml);
            }

            // Only the first root is returned, and it is detached from the temporary resource
            // first.
            EObject object = resource.getContents().get(0);
            resource.getContents().clear();

            return object;
        } finally {
            resourceSet.getResources().remove(resource);

            // ris is still null if its constructor threw, and a failed close is only logged so it
            // cannot replace the result or the exception.
            if (ris != null) {
                try {
                    ris.close();
                } catch (IOException e) {
                    LOGGER.log(Level.WARNING, "Exception closing input stream."); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Helper method to interact with any type of stream
     */
    @Override
    public EObject readObject(InputStream stream) throws IOException, InvalidObjectException {
        // The whole stream is read into memory in 1024-byte chunks and decoded as UTF-8, and the
        // stream is not closed here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = stream.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        String resultXML = baos.toString(ENCODING);
        // An empty stream yields null without calling getFromXML.
        if (resultXML != null && resultXML.length() > 0) {
            return getFromXML(resultXML);
        } else {
            return null;
        }
    }

    @Override
    public void writeObject(OutputStream stream, EObject object) throws IOException {
        // The caller owns the stream and closes it
        OutputStreamWriter osw = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
        osw.append(getXML(object));
        // The writer buffers text and is never closed, so this flush is what moves the text into
        // the stream.
        osw.flush();
    }

    /**
     * Each call makes a fresh resource set that maps every extension to the XMI factory, so
     * string.xmi gets an XMI resource, and registers the three model packages by namespace URI so
     * loaded XML resolves to their classes.
     */
    private ResourceSet createNewResourceSet() {

        ResourceSet resourceSet = new ResourceSetImpl();
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        // This also writes the wildcard mapping into the JVM-wide global registry on every call.
        Registry.INSTANCE.getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());

        resourceSet.getPackageRegistry().put("http://www.zaldarex.com/1/comms/agent", AgentPackage.eINSTANCE); //$NON-NLS-1$
        resourceSet.getPackageRegistry().put("http://www.zaldarex.com/1/comms/domain", DomainPackage.eINSTANCE); //$NON-NLS-1$

        resourceSet.getPackageRegistry().put("http://www.zaldarex.com/1/deployment", DeploymentPackage.eINSTANCE); //$NON-NLS-1$

        return resourceSet;
    }

}
