package com.talnoro.ghTester.runtime;

import nu.xom.Element;

/**
 * Turns one serialised console element back into a console event.
 */
public interface ConsoleEventDeserialiser {

    ConsoleEvent deserialize(Element element, ConsoleEventDeserialiseContext context);
}
