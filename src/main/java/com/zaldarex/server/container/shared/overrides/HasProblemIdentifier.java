/*
 * Exposes a problem's identifier as a string.
 */
package com.zaldarex.server.container.shared.overrides;

public interface HasProblemIdentifier {

    String getProblemIdentifierString();

}
