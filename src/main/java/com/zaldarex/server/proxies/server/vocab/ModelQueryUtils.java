package com.zaldarex.server.proxies.server.vocab;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads the objects of a resource's statements.
 */
public final class ModelQueryUtils {

  private ModelQueryUtils() {
  }

  /** The first object of the property that is a resource, or null. */
  public static Resource getFirstObjectResource(Resource subject, Property property) {
    StmtIterator statements = subject.listProperties(property);
    try {
      while (statements.hasNext()) {
        RDFNode object = statements.next().getObject();
        if (object.isResource()) {
          return object.asResource();
        }
      }
      return null;
    } finally {
      statements.close();
    }
  }

  /** The URIs of all objects of the property that are named resources. */
  public static Set<String> getObjectUris(Resource subject, Property property) {
    Set<String> uris = new HashSet<>();
    StmtIterator statements = subject.listProperties(property);
    try {
      while (statements.hasNext()) {
        RDFNode object = statements.next().getObject();
        if (object.isURIResource()) {
          uris.add(object.asResource().getURI());
        }
      }
    } finally {
      statements.close();
    }
    return uris;
  }
}
