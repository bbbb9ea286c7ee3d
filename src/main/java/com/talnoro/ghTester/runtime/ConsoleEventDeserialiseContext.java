/*
 * Bundles an action descriptor, a test resource ID, a resolve URI and a result context into one
 * object that can be passed around as a unit; each value is set once by the constructor and
 * returned unchanged by its getter.
 */
package com.talnoro.ghTester.runtime;

import com.talnoro.ghTester.results.model.ResultContext;
import com.talnoro.ghTester.runtime.actions.ActionDefinitionDescriptor;

public class ConsoleEventDeserialiseContext {

    private final ActionDefinitionDescriptor descriptor;
    private final String testResourceID;
    private final String resolveUri;
    private final ResultContext resultContext;

    /**
     * No argument is checked, so any getter may return null if null was passed here.
     */
    public ConsoleEventDeserialiseContext(final ActionDefinitionDescriptor descriptor, final String testResourceID, final String resolveUri, final ResultContext resultContext) {
        this.descriptor = descriptor;
        this.testResourceID = testResourceID;
        this.resolveUri = resolveUri;
        this.resultContext = resultContext;
    }

    public String getTestResourceID() {
        return testResourceID;
    }

    public String getResolveUri() {
        return resolveUri;
    }

    public ActionDefinitionDescriptor getDescriptor() {
        return descriptor;
    }

    public ResultContext getResultContext() {
        return resultContext;
    }
}
