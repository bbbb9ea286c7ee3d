package com.zaldarex.server.examples.server.ws;

import org.w3c.dom.Node;

/**
 * DOM helpers for the example web services.
 */
public final class WSUtils {

    private WSUtils() {
    }

    /**
     * The text of the first element at or below start (depth first) whose local name is
     * elementName, or null when there is none.
     */
    public static String findElementText(final Node start, final String elementName) {
        if (start == null) {
            return null;
        }
        String name = start.getLocalName() != null ? start.getLocalName() : start.getNodeName();
        if (start.getNodeType() == Node.ELEMENT_NODE && elementName.equals(name)) {
            return start.getTextContent();
        }
        for (Node child = start.getFirstChild(); child != null; child = child.getNextSibling()) {
            String text = findElementText(child, elementName);
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
