/*
 * Serves tool zips over HTTP GET, taking the tool id from whatever request path remains after the
 * controller's mapping. The zip is fetched from the ToolsStore, any registration.xml inside is
 * rewritten by ZipPipe to point at the host and protocol the client used, and the whole result is
 * buffered in memory before being returned as an attachment. A static helper builds the URL path
 * under which these downloads are published.
 */
package com.zaldarex.server.tools.server.rest;

import com.zaldarex.server.container.server.rest.MethodFailureException;
import com.zaldarex.server.container.server.rest.NotFoundException;
import com.zaldarex.server.tools.server.ToolsStore;
import com.zaldarex.server.tools.server.zippipe.ZipPipe;
import com.zaldarex.server.tools.server.zippipe.ZipProcessors;
import com.zaldarex.server.tools.shared.datamodel.ToolId;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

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

    public ToolsRestServiceController(ToolsStore store) {
        this.store = store;
    }

    @RequestMapping(value = "/**", produces = "application/zip", method = RequestMethod.GET)
    @ResponseBody
    public HttpEntity<ByteArrayResource> getTool(HttpServletRequest request) {

        String toolId = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);

        try {
            InputStream in = store.getToolAsInputStream(new ToolId(toolId));
            if (in == null) {
                in = store.getToolAsInputStream(new ToolId(toolId.replaceAll("^/", "")));
            }
            if (in == null) {
                throw new NotFoundException("Cannot find tool with id {0}", new Object[] { toolId });
            }

            HttpHeaders headers = new HttpHeaders();
            headers.add("Content-Type", "application/zip");
            // The download file name is the last path segment, such as "mytool.zip".
            headers.setContentDispositionFormData("attachment", toolId.substring(toolId.lastIndexOf("/") + 1));

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // The Host and X-Forwarded-Proto request headers supply the server and scheme
                // written into registration.xml; a null protocol leaves the scheme as found.
                ZipPipe.process(in, bos, ZipProcessors.createServerReplacer(request.getHeader("Host"), request.getHeader("X-Forwarded-Proto")));
            } finally {
                // The tool stream is closed even when rewriting the zip fails.
                in.close();
            }
            bos.close();
            return new ResponseEntity<ByteArrayResource>(new ByteArrayResource(bos.toByteArray()), headers, HttpStatus.OK);
        } catch (FileNotFoundException e) {
            throw new NotFoundException("Cannot find tool with id {0}", new Object[] { toolId });
        } catch (IOException ioe) {
            throw new MethodFailureException(ioe.getMessage());
        }
    }

    public static String constructToolsBaseUrl(String rtcpBaseUrl) {
        if (!rtcpBaseUrl.endsWith("/")) {
            rtcpBaseUrl += "/";
        }
        try {
            return new URL(rtcpBaseUrl + REST_TOOLS_PATH).getPath();
        } catch (Exception e) {
            // Not a parseable URL, so use it as a plain path
            return rtcpBaseUrl + REST_TOOLS_PATH;
        }
    }
}
