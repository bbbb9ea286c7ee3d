package com.zaldarex.server.container.server;

import java.io.InputStream;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("CheckForSuppressWarnings")
public class DashboardRedirectFilter implements Filter {

  /**
   * Read once from the "x-frame-options" init parameter and sent on every response from this
   * filter.
   */
  private String xFrameOptionsHeader;

  /**
   * Called by the web container to indicate to a filter that it is being placed into service. The servlet
   * container calls the init method exactly once after instantiating the filter. The init method must
   * complete successfully before the filter is asked to do any filtering work. The web container cannot place
   * the filter into service if the init method either 1.Throws a ServletException 2.Does not return within a
   * time period defined by the web container
   */
  @Override
  public void init(final FilterConfig config) throws ServletException {
    this.xFrameOptionsHeader = config.getInitParameter("x-frame-options");
  }

  /**
   * The doFilter method of the Filter is called by the container each time a request/response pair is passed
   * through the chain due to a client request for a resource at the end of the chain. The FilterChain passed
   * in to this method allows the Filter to pass on the request and response to the next entity in the chain.
   * Typically the filter will 1.Examine the request 2.Optionally wrap the request object passed into the
   * filter with a customized implementation of ServletRequest or HttpServletRequest to modify its behavior 3.
   * Optionally wrap the response object passed into the filter with a customized implementation of
   * ServletResponse or HttpServletResponse to modify its behavior 4.Invoke the next entity in the filter chain
   * 5.Examine response headers after it has invoked the next filter in the chain
   */
  @SuppressWarnings("resource")
  @Override
  public void doFilter(final ServletRequest in, final ServletResponse out, final FilterChain chain) throws IOException, ServletException {
    // Cast to be able to set headers
    final HttpServletResponse resp = (HttpServletResponse) out;
    final HttpServletRequest req = (HttpServletRequest) in;

    // Headers are set before any body is written, because they cannot be changed once the response
    // is committed.
    addSecurityHeaders(resp);
    resp.setHeader("Content-Type", "text/html");

    // The chain is never continued: every request this filter sees is answered with the dashboard
    // page or a 404, whatever path it asked for.
    try (InputStream is = req.getServletContext().getResourceAsStream("/dashboards/index.html")) {
      if (is != null) {
        // The whole file is read before the status is set, so a read failure throws before
        // anything reaches the client.
        final byte[] bytes = IOUtils.toByteArray(is);
        resp.setStatus(HttpServletResponse.SC_OK);
        resp.getOutputStream().write(bytes);
        // Flushing commits the response with the headers set above.
        resp.getOutputStream().flush();
      } else {
        // A missing resource answers 404, not an empty 200.
        resp.sendError(HttpServletResponse.SC_NOT_FOUND);
      }
    }
  }

  /**
   * Called by the web container to indicate to a filter that it is being taken out of service. This method is
   * only called once all threads within the filter's doFilter method have exited or after a timeout period has
   * passed. After the web container calls this method, it will not call the doFilter method again on this
   * instance of the filter. This method gives the filter an opportunity to clean up any resources that are
   * being held (for example, memory, file handles, threads) and make sure that any persistent state is
   * synchronized with the filter's current state in memory.
   */
  @Override
  public void destroy() {
    // noop
  }

  /**
   * Set the various security headers
   *
   * @param resp
   *          The response on which to set the headers
   */
  private void addSecurityHeaders(final HttpServletResponse resp) {
    // The X-Frame-Options value comes from the filter configuration.
    resp.setHeader("X-Frame-Options", this.xFrameOptionsHeader);

    // This header tells the browser to block any pages that show cross site scripting attacks
    resp.setHeader("X-XSS-Protection", "1");

    // Prevent MIME sniffing by forcing the content type
    resp.setHeader("X-Content-Type-Options", "nosniff");

    // This header tells adobe products what cross domain policy is allowed.
    resp.setHeader("X-Permitted-Cross-Domain-Policies", "none");

    // Restricts what is loaded to the application's own origin.
    resp.setHeader("Content-Security-Policy",
        "default-src 'self'; script-src 'self'; script-src-elem 'self'; connect-src 'self'; img-src 'self'; style-src 'self' 'unsafe-inline'; style-src-elem 'self' 'unsafe-inline'; base-uri 'self'; form-action 'self'");
  }
}
