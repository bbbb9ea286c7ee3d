/*
 * Serialises protobuf messages into HTTP response bodies labelled application/x-protobuf, for any
 * type assignable to MessageLite. It only writes: canRead answers false for every media type, and
 * readInternal throws if it is ever reached. Spring calls writeInternal, which passes the body
 * stream to writeResponse. writeResponse serialises and flushes the message and turns any failure
 * into a MethodFailureException.
 */
package com.zaldarex.server.container.server.rest.converter;

import com.google.protobuf.MessageLite;
import com.zaldarex.server.container.server.rest.MethodFailureException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

/**
 * An protobuf message converter.
 * 
 * 
 */
public class ProtobufHttpMessageConverter extends AbstractHttpMessageConverter<MessageLite> {

	private final Logger logger = Logger.getLogger(ProtobufHttpMessageConverter.class.getName());

	private static final MediaType PROTOBUF_MEDIA_TYPE = new MediaType("application", "x-protobuf");

	public ProtobufHttpMessageConverter() {
		super(PROTOBUF_MEDIA_TYPE);
	}

	@Override
	protected MediaType getDefaultContentType(MessageLite message) {
		return PROTOBUF_MEDIA_TYPE;
	}

	@Override
	protected boolean supports(Class<?> type) {
		return MessageLite.class.isAssignableFrom(type);
	}

	@Override
	protected boolean canRead(MediaType mediaType) {
		// Answering false for every media type keeps Spring from choosing this converter to read
		// request bodies.
		return false;
	}

	@Override
	protected MessageLite readInternal(Class<? extends MessageLite> type, HttpInputMessage inputMessage) throws IOException, HttpMessageNotReadableException {
		throw new UnsupportedOperationException("protobuf message converter has not implemented reading of messages into objects");
	}

	@Override
	protected void writeInternal(MessageLite message, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
		writeResponse(message, outputMessage.getBody());
	}

	private void writeResponse(MessageLite message, OutputStream output) {
		try {
			// Writes the raw message bytes with no length prefix, so the body holds exactly one
			// message.
			message.writeTo(output);
			output.flush();
		} catch (Exception e) {
			// Catching Exception also covers runtime failures, and the cause is logged here
			// because the thrown exception carries only a message.
			logger.log(Level.SEVERE, "Unable to write outbound data", e);
			throw new MethodFailureException("Unable to serialise reply");
		}
	}
}
