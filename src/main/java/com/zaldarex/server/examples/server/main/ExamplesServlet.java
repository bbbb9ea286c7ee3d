/*
 * Serves the localized examples index page from the classpath. Every GET first gets security
 * headers and, unless it is already there, is redirected to the canonical path ending in
 * examples/, keeping any locale parameter. The page is then chosen from the locale parameter or
 * the request locale, falling back to less specific files, and copied to the response.
 */
package com.zaldarex.server.examples.server.main;

import com.zaldarex.server.container.server.nls.LocaleUtils;
import com.zaldarex.server.examples.server.ws.BaseWebServiceServlet;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.logging.Logger;

public class ExamplesServlet extends HttpServlet {
    private static final Logger log = Logger.getLogger(BaseWebServiceServlet.class.getName());
    private static final long serialVersionUID = 1L;
    private static final String RES_ROOT = "examples/index";
    private static final String RES_EXT  = ".html";

    @Override
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException,
            IOException {
        int BUFFER_SIZE = 1024;
        addSecurityHeaders(resp);
        resp.setHeader("Content-Type","text/html");

        String localeParam = req.getParameter("locale");

        String reqURI = req.getRequestURI();
        
        // Comparing the first and last positions detects a repeated examples segment:
        // /ctx/examples/ passes, while /ctx/examples and /ctx/examples/examples/ both redirect to
        // /ctx/examples/.
        int firstIndex = reqURI.indexOf("examples");
        int lastIndex = reqURI.lastIndexOf("examples");
        
        // redirect to the canonical "examples/" path, keeping the locale parameter
        if (!reqURI.endsWith("examples/") || (firstIndex != lastIndex)) {
            StringBuilder redirect = new StringBuilder();
            redirect.append(reqURI.substring(0, firstIndex));
            redirect.append("examples/");
            
            if (localeParam != null) {
                redirect.append("?locale=").append(localeParam);
            }
            
            // encodeRedirectURL lets the container add session tracking to the redirect before it
            // is sent.
            resp.sendRedirect(resp.encodeRedirectURL(redirect.toString()));
            return;
        }

        String localeLang;
        String localeCountry;
    
        if (localeParam != null && !localeParam.isEmpty()) {
            // With locale=fr-ca this gives language fr and country ca, which become _fr and _CA
            // below.
            String[] tokens = localeParam.split("[-_]");
            localeLang = tokens.length > 0 ? tokens[0] : "";
            localeCountry = tokens.length > 1 ? tokens[1] : "";
        } else {
            Locale locale = LocaleUtils.getLocaleAndFixMalformedTags(req);
            localeLang = locale.getLanguage();
            localeCountry = locale.getCountry();
        }

        String langExt = "_" + localeLang.toLowerCase();
        String countryExt = (!localeCountry.isEmpty()) ? "_" + localeCountry.toUpperCase() : "";

        // Lookup order is index_fr_CA.html, then index_fr.html, then index.html under examples. If
        // none exists, only a warning is logged and the response is left without a body.
        InputStream in = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream(RES_ROOT + langExt + countryExt + RES_EXT);
        if (in == null) {
            in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RES_ROOT + langExt + RES_EXT);
            if (in == null) {
                in = Thread.currentThread().getContextClassLoader().getResourceAsStream(RES_ROOT + RES_EXT);
            }
            
            if (in == null) {
                log.warning("Couldn't find the file in the default language " + RES_ROOT + RES_EXT);
                return;
            }
        }

        try {
            OutputStream out = resp.getOutputStream();

            // Copies in 1024-byte chunks until read returns -1; the input stream is closed in
            // finally even if writing fails.
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytes;
            while ((bytes = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytes);
            }

            out.flush();
            out.close();
        } finally {
            in.close();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    private void addSecurityHeaders(HttpServletResponse resp) {
        // These headers reach every response, including redirects, because doGet calls this before
        // the redirect check.
        resp.setHeader("X-XSS-Protection", "1");
        resp.setHeader("X-Content-Type-Options", "nosniff");
        resp.setHeader("X-Permitted-Cross-Domain-Policies", "none");
        // X-Frame-Options is sent only when this system property is set, and its value is used
        // unchanged.
        String xFrameOptions = System.getProperty("com.zaldarex.server.container.server.xFrameOptions");
        if (xFrameOptions != null) {
            resp.setHeader("X-Frame-Options", xFrameOptions);
        }
        // The policy limits scripts, connections, images, base URI and form targets to the same
        // origin, and allows inline code only for styles.
        resp.setHeader("Content-Security-Policy", "default-src 'self'; "
                + "script-src 'self'; "
                + "script-src-elem 'self'; "
                + "connect-src 'self'; "
                + "img-src 'self'; "
                + "style-src 'self' 'unsafe-inline'; "
                + "style-src-elem 'self' 'unsafe-inline'; "
                + "base-uri 'self'; "
                + "form-action 'self'");
    }
}
