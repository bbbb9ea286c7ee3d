package com.ibm.zaldarex.metric.server.rest;

import com.ibm.greenhat.metric.server.kairosdb.KairosDBClientImpl;
import com.ibm.zaldarex.metric.server.metric.query.MetricQueryService;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * This Servlet exposes predefined queries for returning metric data Queries
 * include : - 1 week - 1 year - etc
 *
 */
@WebServlet("/predefined-queries/*")
public class PredefinedMetricQueriesServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(PredefinedMetricQueriesServlet.class.getName());
	private final MetricQueryService queryService = new MetricQueryService(new KairosDBClientImpl());

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

		// allow cross-origin requests from any origin
		if (req.getHeader("Origin") != null) {
			resp.setHeader("Access-Control-Allow-Origin", "*");
		}

		resp.setContentType("application/json");
		
		ServletOutputStream outputStream = resp.getOutputStream();
		try (OutputStreamWriter writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);) {

			String subpath = req.getPathInfo();
			
			try {
				// A null path info gets a 404 response. An unknown subpath
				// throws IllegalArgumentException from the query service, and this catch does not
				// handle it.
				if (subpath == null) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				if ( subpath.equals("/domains"))  // "/domains" is handled separately from the named queries
					getDomains(writer);
				else {
						Map<String, String[]> params = req.getParameterMap();
						// Logs the parameter map, including any domain, start, end and unit
						// values.
						logger.fine(MessageFormat.format("Running query named {0} for params {1}", subpath, params));
						getResultsForSubpathAndDomain(subpath, params, writer);
				}
			} catch (MetricQueryService.FailedToQueryDataException e1) {
				logger.log(Level.FINE, "Exception caught when processing request " + req.getRequestURI(), e1);
				sendErrorResponse(e1, resp, writer);
			}

		}

	}

	protected void getResultsForSubpathAndDomain(String subpath, Map<String, String[]> params , Writer writer)
			throws IOException, MetricQueryService.FailedToQueryDataException {
		queryService.getResultsForQueryNameAndDomain(subpath, params, writer);
	}
	
	protected void getDomains(Writer writer)
			throws IOException, MetricQueryService.FailedToQueryDataException {
		queryService.getDomains(writer);
	}
	
	

	/**
	 * Sets a 500 status with a text/plain body. Each message in the cause chain goes on its own
	 * line, starting with the exception itself, for example "Could not retrieve usage metrics
	 * data" followed by the cause's message.
	 */
	public static void sendErrorResponse(MetricQueryService.FailedToQueryDataException e, HttpServletResponse resp,
			OutputStreamWriter writer) throws IOException {
		// Write the message of each exception in the cause chain to the response body
		resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		resp.setContentType("text/plain");

		Throwable throwableToPrint = e;
		do {
			// A null message is written as the text "null".
			writer.append(throwableToPrint.getMessage());
			writer.append('\n');
			throwableToPrint = throwableToPrint.getCause();
		} while (throwableToPrint != null);
	}

}
