/*
 * Streams a tool's zip archive for HTTP GET: the request path below the handler mapping is taken
 * as the tool id, the store opens the matching archive, and unknown ids or unopenable files become
 * a NotFoundException. constructToolsBaseUrl builds the prefix that GetToolsHandler hands out with
 * the tool list.
 */
package com.zaldarex.server.tools.server.rest;

import com.zaldarex.server.container.server.rest.NotFoundException;
import com.zaldarex.server.tools.server.ToolsStore;
import com.zaldarex.server.tools.shared.datamodel.ToolId;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.HandlerMapping;

/**
 * Rest callbacks for getting tool zips.
 */
@Controller
public class ToolsRestServiceController {

	private static final String REST_TOOLS_PATH = "rest/tools/";
	
	private final ToolsStore store;

	public ToolsRestServiceController(ToolsStore store) {
		this.store = store;
	}

    @RequestMapping(value = "/**", produces = "application/zip", method = RequestMethod.GET)
    @ResponseBody
    public HttpEntity<InputStreamResource> getTool(
    		HttpServletRequest request) {
    	// For a request ending in a/foo.zip below the mapping this yields a/foo.zip, the same form
    	// as the relative ids the store records.
    	String toolId = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
        try {
			InputStream in = store.getToolAsInputStream(new ToolId(toolId));
			// Null means the id was not among the archives scanned at init.
			if (in == null) {
				throw new NotFoundException();
			}
			HttpHeaders headers = new HttpHeaders();
	        headers.add("Content-Type", "application/zip");
	        return new ResponseEntity<InputStreamResource>(new InputStreamResource(in),headers,HttpStatus.OK);
		} catch (FileNotFoundException e) {
			throw new NotFoundException();
		}
    }
    
	/**
	 * Adds a slash only when missing, so base and base/ both give base/rest/tools/.
	 */
	public static String constructToolsBaseUrl(String rtcpBaseUrl) {
		if (!rtcpBaseUrl.endsWith("/")) {
			rtcpBaseUrl += "/";
		}
		return rtcpBaseUrl + REST_TOOLS_PATH;
	}
}
