/*
 * Serves tool zip downloads over HTTP GET. The path below the handler mapping is taken as the tool
 * id, and the zip is read from the store. It is then passed through a ZipPipe server replacer
 * built from the request's host and forwarded protocol, and returned as an attachment.
 * constructToolsBaseUrl gives the path prefix that clients use to reach this endpoint.
 */
package com.zaldarex.server.tools.server.rest;

import com.zaldarex.server.container.server.rest.MethodFailureException;
import com.zaldarex.server.container.server.rest.NotFoundException;
import com.zaldarex.server.tools.server.ToolsStore;
import com.zaldarex.server.tools.server.zippipe.ZipPipe;
import com.zaldarex.server.tools.server.zippipe.ZipProcessors;
import com.zaldarex.server.tools.shared.datamodel.ToolId;

import jakarta.servlet.http.HttpServletRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.HandlerMapping;

@Controller
public class ToolsRestServiceController {

	private static final String REST_TOOLS_PATH = "rest/tools/";

	private final ToolsStore store;

	public ToolsRestServiceController(final ToolsStore store) {
		this.store = store;
	}

	@RequestMapping(value = "/**", produces = "application/zip", method = RequestMethod.GET)
	public @ResponseBody HttpEntity<ByteArrayResource> getTool(final HttpServletRequest request) {

		// The path within the mapping, for example "/editors/foo.zip".
		String toolId = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);

		try {
			InputStream in = store.getToolAsInputStream(new ToolId(toolId));
			if (in == null) {
				in = store.getToolAsInputStream(new ToolId(toolId.replaceAll("^/", "")));
			}
			if (in == null) {
				// Caught below and turned into a NotFoundException.
				throw new FileNotFoundException(toolId);
			}

			HttpHeaders headers = new HttpHeaders();
			headers.add("Content-Type", "application/zip");
			// The download file name is the last path segment, for example "foo.zip".
			headers.setContentDispositionFormData("attachment", toolId.substring(toolId.lastIndexOf("/") + 1));
			// The host falls back in order: Host, then ":authority", then the Referer's authority,
			// then "localhost".
			String host = request.getHeader("Host");
			if (host == null) {
				// Try HTTP/2 ":authority"
				host = request.getHeader(":authority");
				if (host == null && request.getHeader("Referer") != null) {
					try {
						URI referer = new URI(request.getHeader("Referer"));
						host = referer.getAuthority();
					} catch (Exception ex) {
						// Ignore if invalid URI or null
					}
				}
				if (host == null) {
					// Give up and use localhost
					host = "localhost";
				}
			}

			// The processed zip is fully buffered before the response is built, so a processing
			// failure becomes a MethodFailureException instead of a partly sent body.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ZipPipe.process(in, bos, ZipProcessors.createServerReplacer(host, request.getHeader("X-Forwarded-Proto")));
			} finally {
				// The store's stream is closed even when processing fails.
				in.close();
			}
			bos.close();

			return new ResponseEntity<ByteArrayResource>(new ByteArrayResource(bos.toByteArray()), headers, HttpStatus.OK);
		} catch (FileNotFoundException e) {
			throw new NotFoundException("Cannot find tool with id {0}", toolId);
		} catch (IOException ioe) {
			throw new MethodFailureException(ioe.getMessage());
		}
	}

	public static String constructToolsBaseUrl(String rtcpBaseUrl) {
		if (!rtcpBaseUrl.endsWith("/")) {
			rtcpBaseUrl += "/";
		}

		try {
			URL url = new URL(rtcpBaseUrl + REST_TOOLS_PATH);
			return url.getPath();
		} catch (Exception e) {
			return rtcpBaseUrl + REST_TOOLS_PATH;
		}
	}

}
