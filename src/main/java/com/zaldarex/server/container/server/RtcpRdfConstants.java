package com.zaldarex.server.container.server;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * Terms of the RTCP schema vocabulary (http://jazz.net/ns/qm/rtcp/schema#) that describe properties.
 */
public final class RtcpRdfConstants {

	public static final String SCHEMA_NAMESPACE = "http://jazz.net/ns/qm/rtcp/schema#";

	/** The type of a property's values, for example xsd:integer. */
	public static final Property VALUE_TYPE_PROPERTY = ResourceFactory.createProperty(SCHEMA_NAMESPACE, "valueType");

	/** How a property's values combine: schema#Key, schema#Summation or schema#Union. */
	public static final Property AGGREGATION_PROPERTY = ResourceFactory.createProperty(SCHEMA_NAMESPACE, "aggregation");

	private RtcpRdfConstants() {
	}
}
