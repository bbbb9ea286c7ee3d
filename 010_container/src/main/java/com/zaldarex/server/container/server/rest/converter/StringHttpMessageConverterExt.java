/*
 * Writes String response bodies as Spring's StringHttpMessageConverter does, but first makes sure
 * the Content-Type header names a charset, filling in the constructor's charset when none is
 * given.
 */
package com.zaldarex.server.container.server.rest.converter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;

public class StringHttpMessageConverterExt extends StringHttpMessageConverter {

    private static final String CHARSET_PARAMETER = "charset";

    private final Charset defaultCharset;

    public StringHttpMessageConverterExt(Charset defaultCharset) {
        super(defaultCharset);
        this.defaultCharset = defaultCharset;
    }

    @Override
    protected void writeInternal(String text, HttpOutputMessage outputMessage) throws IOException {
        HttpHeaders headers = outputMessage.getHeaders();
        Charset charset = defaultCharset;

        // An explicit charset is kept: text/plain;charset=ISO-8859-1 stays as it is, while plain
        // text/plain with a UTF-8 default becomes text/plain;charset=UTF-8.
        if (headers.getContentType().getParameter(CHARSET_PARAMETER) == null) {
            applyCharsetToContentType(headers, charset);
        }

        super.writeInternal(text, outputMessage);
    }

    private void applyCharsetToContentType(HttpHeaders headers, Charset charset) {
        MediaType contentType = headers.getContentType();
        // The parameters are copied into a new map so that existing ones such as q survive while
        // charset is added.
        Map<String,String> parameters = new HashMap<String, String>(contentType.getParameters());
        parameters.put("charset", charset.name());
        MediaType newContentType = new MediaType(contentType,parameters);
        headers.setContentType(newContentType);
    }
}
