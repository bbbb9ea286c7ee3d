/*
 * Answers an echo request by copying the text found under the request's first child for the
 * element echoString into an EchoResponse element built in the response document, which
 * handleRequest returns to the base servlet.
 */
package com.zaldarex.server.examples.server.ws.echo;

import com.zaldarex.server.examples.server.ws.BaseWebServiceServlet;
import com.zaldarex.server.examples.server.ws.WSUtils;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EchoWebService extends BaseWebServiceServlet {

  private static final long serialVersionUID = 1L;
  private static final String NAMESPACE_URI = "http://com.zaldarex.examples/echo/definitions";

  @Override
  protected Node handleRequest(Document doc, Document responseDoc) throws ParserConfigurationException {
    String text = WSUtils.findElementText(doc.getFirstChild(), "echoString");
    Element root = responseDoc.createElementNS(NAMESPACE_URI, "tns:EchoResponse");
    // Created with createElement, so this child has no namespace, while its parent sits in
    // NAMESPACE_URI under the tns prefix.
    Element resultElement = responseDoc.createElement("echoStringReturn");
    root.appendChild(resultElement);
    resultElement.setTextContent(text);
    return root;
  }

}
