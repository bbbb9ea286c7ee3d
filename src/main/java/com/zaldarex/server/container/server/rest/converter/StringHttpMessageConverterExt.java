package com.zaldarex.server.container.server.rest.converter;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;

/**
 * A Spring message converter for converting String content type messages to a string.
 * 
 * Overrides Spring code to ensure content-type charset is set.
 * 
 * 
 */
public class StringHttpMessageConverterExt extends StringHttpMessageConverter {

	private static final String CHARSET_PARAMETER = "charset";

	private final Charset defaultCharset;

	/**
	 * Installs a string message converter handling the given charset.
	 * 
	 * @param defaultCharset
	 */
	public StringHttpMessageConverterExt(final Charset defaultCharset) {
		super(defaultCharset);
		this.defaultCharset = defaultCharset;
	}

	@Override
	protected void writeInternal(String str, HttpOutputMessage outputMessage) throws IOException {

		HttpHeaders headers = outputMessage.getHeaders();
		Charset charset = defaultCharset;

		// Ensure a content-type charset parameter is set
		if (headers.getContentType().getParameter(CHARSET_PARAMETER) == null) {
			// Only a missing charset gets the default, e.g. "text/plain" becomes
			// "text/plain;charset=UTF-8".
			applyCharsetToContentType(headers, charset);
		}

		super.writeInternal(str, outputMessage);
	}

	private void applyCharsetToContentType(final HttpHeaders headers, final Charset charset) {
		MediaType contentType = headers.getContentType();
		// Copied so the existing parameters stay and the charset is added beside them.
		Map<String, String> parameters = new HashMap<String, String>(contentType.getParameters());
		parameters.put(CHARSET_PARAMETER, charset.name());
		MediaType newContentType = new MediaType(contentType, parameters);
		headers.setContentType(newContentType);
	}
}
