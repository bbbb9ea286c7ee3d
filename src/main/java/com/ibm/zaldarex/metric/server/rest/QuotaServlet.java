/*
 * Serves a GET endpoint that reports metric quota as a JSON object built by string concatenation.
 * The QuotaStore is fixed at construction, either passed in or the first provider ServiceLoader
 * finds, falling back to QuotaStore.NONE. doGet sets CORS and caching headers and then delegates
 * to write. write emits one of three shapes: a fixed unlimited local block for NONE, local plus
 * upstream blocks on success, or an upstream fault block when the store throws
 * QuotaStoreException.
 */
package com.ibm.zaldarex.metric.server.rest;

import com.ibm.zaldarex.metric.server.quota.Quota;
import com.ibm.zaldarex.metric.server.quota.QuotaSnapshot;
import com.ibm.zaldarex.metric.server.quota.QuotaStore;
import com.ibm.zaldarex.metric.server.quota.QuotaStoreException;
import com.ibm.zaldarex.metric.server.util.Json;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.ServiceLoader;

import jakarta.servlet.ServletException;
import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * Servlet to allow insight into metric quota
 * <ul>
 * <li><strong>GET /quota/API_Calls</strong>
 * Get the local and upstream quota as JSON.
 * </ul>
 */
@WebServlet("/quota/API_Calls")
public class QuotaServlet extends HttpServlet {
    public static final String ENUM_AVAILABLE_UNLIMITED = "unlimited";

    private static final long serialVersionUID = 1L;

    private final QuotaStore quotaStore;

    /**
     * Only the first provider on the classpath is used; any others are ignored.
     */
    private static QuotaStore getDefaultQuotaService() {
        Iterator<QuotaStore> services = ServiceLoader.load(QuotaStore.class).iterator();
        if(services.hasNext()) {
            return services.next();
        }

        return QuotaStore.NONE;
    }

    public QuotaServlet() {
        this(getDefaultQuotaService());
    }

    public QuotaServlet(QuotaStore quotaStore) {
        this.quotaStore = quotaStore;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	// The wildcard CORS header is added only when the request carries an Origin header.
    	String oh = req.getHeader("Origin");
        if (oh != null) {
        	resp.setHeader("Access-Control-Allow-Origin", "*");
        }
        resp.setContentType("application/json");
        // Tell any caches that this should be considered stale after 60 seconds.
        resp.setHeader("Cache-Control","max-age=60");
        ServletOutputStream os = resp.getOutputStream();
        // Closing the writer flushes the UTF-8 output and also closes the response stream.
        try (Writer w = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
            write(w);
        }
    }

    /**
     * Drops sub-second precision, then quotes the ISO-8601 text as a JSON string.
     */
    private String toIso8601(Instant t) {
        return Json.quote(t.truncatedTo(ChronoUnit.SECONDS).toString());
    }

    protected void write(Writer w) throws IOException {
    	// Identity comparison: only the NONE instance itself takes this branch, and the store is
    	// never queried.
    	if(QuotaStore.NONE == quotaStore) {
    	    w.write("{\"local\":{\"available\":\"unlimited\"}}");
        } else {
            try {
                int possible = quotaStore.available();

                // If available() throws, upstream() is never called, and the fault block replaces
                // the whole response, local part included.
                QuotaSnapshot qs = quotaStore.upstream();
                Quota q = qs.getQuota();

                w.write(
                      "{\"local\":{\"available\":" + toAvailableString(possible) + ",\"at\":" + toIso8601(now()) + "}"
                    + ",\"upstream\":{"
                    + (q != null ?
                          "\"available\":" + toAvailableString(q.getAvailable()) + ",\"expiry\":" + toIso8601(q.getExpiry()) + ","
                        : "")
                    + "\"at\":" + toIso8601(qs.getAt()) + "}"
                    + "}");
            } catch (QuotaStoreException e) {
                w.write(
                          "{\"upstream\":{\"fault\":" + Json.quote(e.getMessage()) + ",\"at\":" + toIso8601(e.getAt()) + "}"
                        + "}");
            }
        }
    }

    /**
     * The store decides which values mean unlimited; those become the quoted string "unlimited",
     * and any other value is written as a bare JSON number, so 42 is written as 42.
     */
    private String toAvailableString(long l) {
        return quotaStore.isUnlimited(l) ? Json.quote(ENUM_AVAILABLE_UNLIMITED) : String.valueOf(l);
    }

    /**
     * Subclasses can override this to control the local "at" timestamp.
     */
    protected Instant now() {
    	return Instant.now();
    }
}
