/*
 * Serves the examples landing page for GET requests. The request is first redirected until its
 * path ends in a single "examples/" segment. A locale is then taken from the locale parameter, or
 * from the request when that parameter is absent or empty. The best matching examples/index*.html
 * resource from the context class loader is streamed to the response, falling back from language
 * plus country, to language only, to the plain index.html.
 */
package com.zaldarex.server.examples.server.main;

import com.zaldarex.server.container.server.nls.LocaleUtils;
import com.zaldarex.server.examples.server.ws.BaseWebServiceServlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each request reads the index resource again, so nothing is cached between requests.
 */
@SuppressWarnings("serial")
public class ExamplesServlet extends HttpServlet {

	private static final Logger log = Logger.getLogger(BaseWebServiceServlet.class.getName());

	private static final long serialVersionUID = 1L;

	private static final String RES_ROOT = "examples/index";
	private static final String RES_EXT = ".html";
	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		final int BUFFER_SIZE = 1024;
		
		String localeParam = req.getParameter("locale");
		
		String reqURI = req.getRequestURI();
		int firstIndex = reqURI.indexOf("examples");
		int lastIndex = reqURI.lastIndexOf("examples");
		// A path that does not end in "examples/", or that holds "examples" more than once, is
		// redirected to everything before the first "examples" plus "examples/". For example,
		// /app/examples/foo and /app/examples/examples/ both go to /app/examples/. Only the locale
		// parameter is carried over, URL-encoded, so any other query parameters are dropped.
		if (!reqURI.endsWith("examples/") || firstIndex != lastIndex) {
			// reset the URL to not send any nastiness if given
			StringBuilder red = new StringBuilder();
			red.append(reqURI.substring(0, firstIndex)).append("examples/");
			if (localeParam != null)
				red.append("?locale=").append(URLEncoder.encode(localeParam, "UTF-8"));
			resp.sendRedirect(resp.encodeRedirectURL(red.toString()));
			return;
		}
		
		String localeLang, localeCountry;
		// load the locale from parameter or from the request variable
		if (localeParam == null || localeParam.isEmpty()) {
			// get the locale from the request
			Locale locale = LocaleUtils.getLocaleAndFixMalformedTags(req);
			localeLang = locale.getLanguage();
			localeCountry = locale.getCountry();
		} else {
			// Splitting on hyphen or underscore means en-gb and en_GB both give language en and
			// country gb, and the length checks cover a value that has no country part.
			String[] tokens = localeParam.split("[-_]");
			localeLang = tokens.length > 0 ? tokens[0] : "";
			localeCountry = tokens.length > 1 ? tokens[1] : "";
		}
		String langExt = "_" + localeLang.toLowerCase();
		// The country is upper-cased and added only when present, so en-gb looks up
		// examples/index_en_GB.html, then examples/index_en.html, then examples/index.html.
		String countryExt = !localeCountry.isEmpty() ? "_" + localeCountry.toUpperCase() : "";
		// try to load a locale specific index.html
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(ExamplesServlet.RES_ROOT + langExt + countryExt + ExamplesServlet.RES_EXT);
		if (in == null) {
			// no country specific, so locale could be the default
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(ExamplesServlet.RES_ROOT + langExt + ExamplesServlet.RES_EXT);
			if (in == null) {
				// fall back on the default index.html file
				in = Thread.currentThread().getContextClassLoader().getResourceAsStream(ExamplesServlet.RES_ROOT + ExamplesServlet.RES_EXT);
			}
			// When no variant exists the method logs and returns without writing a body.
			if (in == null) {
				// we couldn't find the file
				log.warning("Couldn't find the file in the default language " + ExamplesServlet.RES_ROOT + ExamplesServlet.RES_EXT);
				return;
			}
		}
		// Copies in 1024-byte chunks, and the finally block closes the resource stream even if
		// writing to the client fails.
		try {
			OutputStream out = resp.getOutputStream();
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
}
