/*
 * Lets Spring MVC write protobuf messages as response bodies with the application/x-protobuf media
 * type, but not read request bodies. Spring checks supports and canRead to pick a converter.
 * Because canRead always answers false, readInternal is not reached through that check. Writes go
 * from writeInternal into writeResponse, which serialises straight onto the response body stream.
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

public class ProtobufHttpMessageConverter extends AbstractHttpMessageConverter<MessageLite> {

    private final Logger logger = Logger.getLogger(ProtobufHttpMessageConverter.class.getName());
    /**
     * Serves as both the only supported media type and the default content type, so responses
     * written here carry application/x-protobuf.
     */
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
        // Matches any class that implements MessageLite, which includes generated protobuf message
        // types.
        return MessageLite.class.isAssignableFrom(type);
    }

    @Override
    protected boolean canRead(MediaType mediaType) {
        return false;
    }

    @Override
    protected MessageLite readInternal(Class<? extends MessageLite> type, HttpInputMessage httpInputMessage) throws IOException, HttpMessageNotReadableException {
        throw new UnsupportedOperationException("protobuf message converter has not implemented reading of messages into objects");
    }

    @Override
    protected void writeInternal(MessageLite message, HttpOutputMessage httpOutputMessage) throws IOException, HttpMessageNotWritableException {
        writeResponse(message, httpOutputMessage.getBody());
    }

    private void writeResponse(final MessageLite message, final OutputStream stream) {
        // Any failure, including an IOException from the stream, is logged at SEVERE with its
        // cause and then replaced by a MethodFailureException whose message leaves the cause out.
        try {
            message.writeTo(stream);
            // Flushing pushes buffered bytes to the response before the method returns, and a
            // flush failure takes the same path as a write failure.
            stream.flush();
        }
        catch(final Exception e) {
            logger.log(Level.SEVERE, "Unable to write outbound data", e);
            throw new MethodFailureException("Unable to serialise reply");
        }
    }

}
