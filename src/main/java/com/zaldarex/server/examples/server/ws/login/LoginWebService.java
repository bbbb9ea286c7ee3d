/*
 * Answers a login request with a LoginResponse element holding a random UUID as its Token. The
 * request document is never read, so every call yields a new token, whatever it sends.
 */
package com.zaldarex.server.examples.server.ws.login;

import com.zaldarex.server.examples.server.ws.BaseWebServiceServlet;

import java.util.UUID;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LoginWebService extends BaseWebServiceServlet {

  private static final long serialVersionUID = 1L;
  private static final String NAMESPACE_URI = "http://com.zaldarex.examples/login/definitions";

  @Override
  protected Node handleRequest(Document doc, Document responseDoc) throws ParserConfigurationException {
    Element root = responseDoc.createElementNS(NAMESPACE_URI, "tns:LoginResponse");
    Element resultElement = responseDoc.createElement("Token");
    root.appendChild(resultElement);
    // UUID.randomUUID gives a random version 4 UUID, written as 36 characters with hyphens.
    resultElement.setTextContent(UUID.randomUUID().toString());
    return root;
  }

}
