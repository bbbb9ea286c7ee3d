/*
 * Answers every request with a LoginResponse element holding a fresh random token, ignoring the
 * action and the request document.
 */
package com.zaldarex.server.examples.server.ws.login;

import com.zaldarex.server.examples.server.ws.BaseWebServiceServlet;

import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LoginWebService extends BaseWebServiceServlet {

	private static final long serialVersionUID = 1L;

	private static final String NAMESPACE_URI = "http://com.zaldarex.examples/login/definitions";

	@Override
	protected Node handleRequest(final String soapAction, final Document doc, final Document responseDoc) {

		/*
		 * Handle the request. We're ignoring the soapAction and the parameters
		 * and returning some data back.
		 */

		final Element root = responseDoc.createElementNS(NAMESPACE_URI, "tns:LoginResponse");
		// Token is created without a namespace, so it stays unqualified under the tns-prefixed
		// root.
		final Element resultElement = responseDoc.createElement("Token");
		root.appendChild(resultElement);
		// Each call makes a new random UUID string, 36 characters including hyphens.
		resultElement.setTextContent(UUID.randomUUID().toString());

		return root;
	}

}
