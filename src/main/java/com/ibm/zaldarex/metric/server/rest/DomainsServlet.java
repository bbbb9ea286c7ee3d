/*
 * Answers GET on /domains/ with the JSON list of domains from MetricQueryService, which is backed
 * by a KairosDB client created together with the servlet. A query failure is logged at FINE and
 * answered with a 500 plain-text body built by PredefinedMetricQueriesServlet.
 */
package com.ibm.zaldarex.metric.server.rest;

import com.ibm.greenhat.metric.server.kairosdb.KairosDBClientImpl;
import com.ibm.zaldarex.metric.server.metric.query.MetricQueryService;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * This Servlet returns the list of domains that have metric data
 */
@WebServlet("/domains/")
public class DomainsServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(DomainsServlet.class.getName());
	private final MetricQueryService queryService = new MetricQueryService(new KairosDBClientImpl());

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// allow cross-origin requests from any origin
		if (req.getHeader("Origin") != null) {
			resp.setHeader("Access-Control-Allow-Origin", "*");
		}

		resp.setContentType("application/json");
		ServletOutputStream outputStream = resp.getOutputStream();
		// Try-with-resources flushes and closes the UTF-8 writer, which pushes the JSON or the
		// error text into the response body.
		try (OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);) {
			try {
				getDomains(writer);
			} catch (MetricQueryService.FailedToQueryDataException e1) {
				logger.log(Level.FINE, "Exception caught when processing request " + req.getRequestURI(), e1);
				sendErrorResponse(e1, resp, writer);
			}
		}
	}

	/**
	 * Protected, so a subclass can supply domains without the KairosDB-backed service.
	 */
	protected void getDomains(Writer writer) throws IOException, MetricQueryService.FailedToQueryDataException {
		queryService.getDomains(writer);
	}

	private static void sendErrorResponse(MetricQueryService.FailedToQueryDataException e, HttpServletResponse resp,
			OutputStreamWriter writer) throws IOException {
		PredefinedMetricQueriesServlet.sendErrorResponse(e, resp, writer);
	}

}
