/*
 * Adapts Castor XML binding to Spring's Marshaller and Unmarshaller interfaces. afterPropertiesSet
 * reads every configured mapping file into one XMLContext and records the class names those files
 * map. It must run before marshal or unmarshal, because xmlContext is null until then. Marshalling
 * feeds Castor's SAX events through a JAXP identity TransformerHandler into the given Result, and
 * unmarshalling accepts only StreamSource input. Castor and transformer errors are wrapped in
 * Spring's marshalling failure exceptions.
 */
package com.zaldarex.server.container.server.oxm;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamSource;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.mapping.xml.ClassMapping;
import org.exolab.castor.xml.XMLContext;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.oxm.MarshallingFailureException;
import org.springframework.oxm.UnmarshallingFailureException;
import org.springframework.oxm.XmlMappingException;
import org.xml.sax.InputSource;

/**
 * Marshals and unmarshals the classes named in Castor mapping files. Only the mapped classes are
 * supported; {@link #afterPropertiesSet()} loads the mappings and must be called before use. XML is
 * read from stream sources and written to any JAXP result.
 */
public class CastorMarshaller implements org.springframework.oxm.Marshaller, org.springframework.oxm.Unmarshaller,
        InitializingBean {

    /**
     * Empty by default, which leaves a context with no mappings, and supports then returns false
     * for every class.
     */
    private Resource[] mappingLocations = new Resource[0];
    private boolean suppressXsiType;
    private XMLContext xmlContext;
    /**
     * Filled by afterPropertiesSet and never cleared, so a second call adds to the names already
     * there.
     */
    private final Set<String> mappedClassNames = new HashSet<>();

    public void setMappingLocations(final Resource... mappingLocations) {
        this.mappingLocations = mappingLocations;
    }

    /**
     * When true, written XML carries no xsi:type attributes.
     */
    public void setSuppressXsiType(final boolean suppressXsiType) {
        this.suppressXsiType = suppressXsiType;
    }

    @Override
    public void afterPropertiesSet() throws IOException, MappingException {
        // Built in a local variable and assigned only after every file loads, so a failing file
        // leaves xmlContext at its earlier value.
        final XMLContext context = new XMLContext();
        for (final Resource location : mappingLocations) {
            final Mapping mapping = context.createMapping();
            // The stream is closed even when loading the mapping throws.
            try (InputStream in = location.getInputStream()) {
                mapping.loadMapping(new InputSource(in));
                context.addMapping(mapping);
                for (final ClassMapping classMapping : mapping.getRoot().getClassMapping()) {
                    mappedClassNames.add(classMapping.getName());
                }
            }
        }
        this.xmlContext = context;
    }

    @Override
    public boolean supports(final Class<?> clazz) {
        // Exact name match: if com.x.Order is mapped, a subclass com.x.BigOrder is not supported.
        return mappedClassNames.contains(clazz.getName());
    }

    @Override
    public void marshal(final Object graph, final Result result) throws IOException, XmlMappingException {
        // A new Castor marshaller per call picks up the current suppressXsiType. This line is
        // outside the try, so calling marshal before afterPropertiesSet surfaces as
        // NullPointerException rather than MarshallingFailureException.
        final org.exolab.castor.xml.Marshaller marshaller = xmlContext.createMarshaller();
        marshaller.setSuppressXSIType(suppressXsiType);
        try {
            // The SAX events go through a JAXP identity transformer into the result.
            final TransformerHandler handler = ((SAXTransformerFactory) TransformerFactory.newInstance())
                    .newTransformerHandler();
            handler.setResult(result);
            marshaller.setContentHandler(handler);
            marshaller.marshal(graph);
        } catch (final Exception e) {
            throw new MarshallingFailureException("Castor marshalling failed", e);
        }
    }

    @Override
    public Object unmarshal(final Source source) throws IOException, XmlMappingException {
        // Any other Source, such as a DOMSource, fails with IllegalArgumentException instead of an
        // XmlMappingException.
        if (!(source instanceof StreamSource)) {
            throw new IllegalArgumentException("Only stream sources are supported: " + source);
        }
        final StreamSource streamSource = (StreamSource) source;
        // When a reader is set, it takes precedence over the input stream.
        final InputSource input = streamSource.getReader() != null ? new InputSource(streamSource.getReader())
                : new InputSource(streamSource.getInputStream());
        // The system id lets the parser resolve relative references in the document.
        input.setSystemId(streamSource.getSystemId());
        try {
            return xmlContext.createUnmarshaller().unmarshal(input);
        } catch (final Exception e) {
            throw new UnmarshallingFailureException("Castor unmarshalling failed", e);
        }
    }
}
