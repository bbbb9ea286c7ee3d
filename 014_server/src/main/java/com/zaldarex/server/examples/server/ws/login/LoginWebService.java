/*
 * Answers each login SOAP request with a LoginResponse element holding a freshly generated random
 * UUID token, whatever the action or request contents.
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
	protected Node handleRequest(String soapAction, Document doc,
			Document responseDoc) {
		
		Element root = responseDoc.createElementNS(NAMESPACE_URI,
				"tns:LoginResponse");
		
		// Token is made with no namespace, so it sits unqualified under the namespaced root.
		Element resultElement = responseDoc.createElement("Token");
		root.appendChild(resultElement);
		resultElement.setTextContent(UUID.randomUUID().toString());
		return root;
	}

}
