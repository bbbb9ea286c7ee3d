package com.zaldarex.vie.comms.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converts message objects to and from their text form.
 */
public interface SerialisationHelper<T> {

	String getXML(T object);

	T getFromXML(String xml) throws InvalidObjectException;

	T readObject(InputStream stream) throws IOException, InvalidObjectException;

	void writeObject(OutputStream stream, T object) throws IOException;
}
