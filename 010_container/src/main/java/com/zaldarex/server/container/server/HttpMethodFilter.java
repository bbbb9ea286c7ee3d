package com.zaldarex.server.container.server;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Restricts a context (path) to only accept certain HTTP methods - GET, POST, etc.
 * <p>
 * Example web.xml entry:
 *
 * <pre>
 * &lt;filter&gt;
 *   &lt;filter-name&gt;MethodFilter&lt;/filter-name&gt;
 *   &lt;filter-class&gt;com.zaldarex.server.container.server.HttpMethodFilter&lt;/filter-class&gt;
 *   &lt;init-param&gt;
 *     &lt;param-name&gt;allowedMethods&lt;/param-name&gt;
 *     &lt;param-value&gt;GET, POST&lt;/param-value&gt;
 *   &lt;/init-param&gt;
 * &lt;/filter&gt;
 *
 * &lt;filter-mapping&gt;
 *   &lt;filter-name&gt;MethodFilter&lt;/filter-name&gt;
 *   &lt;url-pattern&gt;/*&lt;/url-pattern&gt;
 *   &lt;dispatcher&gt;REQUEST&lt;/dispatcher&gt;
 * &lt;/filter-mapping&gt;
 * </pre>
 * <p>
 * NOTE: The filter must be configured with the init parameter {@code allowedMethods} as it is required.
 * However, an empty value will mean that NO methods are allowed.
 *
 */
public class HttpMethodFilter implements Filter {

  private static final String ALLOWED_METHODS_SEPARATOR = ",";

  private static final String ALLOWED_METHODS = "allowedMethods";

  private Set<String> allowedMethods;

  @Override
  public void doFilter(final ServletRequest req, final ServletResponse resp, final FilterChain chain) throws IOException, ServletException {
    final HttpServletRequest httpReq = (HttpServletRequest) req;

    // The check returns true when the request must be rejected, so this branch is the refusal
    // path.
    if (methodIsAllowed(httpReq.getMethod())) {
      final HttpServletResponse httpResp = (HttpServletResponse) resp;
      // The error is sent before logging, so the client's answer does not wait on the logger.
      httpResp.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "Method Not Allowed");

      this.logRejection(httpReq);
      return;
    }

    chain.doFilter(req, resp);
  }

  /**
   * @param method the HTTP method - GET, POST, etc.
   * @return true if the request must be rejected, that is if <ul> <li>the method is null</li> <li>no
   *         methods are allowed</li> <li>the specific method is not allowed</li> </ul>
   */
  private boolean methodIsAllowed(final String method) {
    // Rejects a null method, an empty allowed set and any method not in the set. Matching is
    // case-sensitive against the upper-cased entries, so only upper-case request methods can pass.
    return method == null ||
           this.allowedMethods.isEmpty() ||
           !this.allowedMethods.contains(method);
  }

  void logRejection(final HttpServletRequest req) {
    // The context path and servlet path are joined in the message, e.g. "/app" and "/api" log as
    // "/app/api".
    Logger.getLogger(HttpMethodFilter.class.getName())
        .log(Level.WARNING,
             "Method {0} is not allowed for {1}{2}",
             new String[]{req.getMethod(), req.getServletContext().getContextPath(), req.getServletPath()});
  }

  @Override
  public void init(final FilterConfig config) throws ServletException {
    final String allowedMethodsParam = config.getInitParameter(ALLOWED_METHODS);
    this.allowedMethods = readAllowedMethods(allowedMethodsParam);
    logInit(config, allowedMethodsParam);
  }

  private Set<String> readAllowedMethods(final String allowedMethodsParam) {
    final Set<String> methods = new HashSet<String>();

    // A missing parameter gives an empty set, which rejects every request.
    if (allowedMethodsParam != null) {
      // Example: " get, POST ,," gives {"GET", "POST"}; blank entries are dropped and entries are
      // upper-cased.
      for (String method : allowedMethodsParam.split(ALLOWED_METHODS_SEPARATOR)) {
        method = method.trim();

        if (method.length() > 0) {
          methods.add(method.toUpperCase());
        }
      }
    }

    return methods;
  }

  void logInit(final FilterConfig config, final String allowedMethodsParam) {
    String contextPath = config.getServletContext().getContextPath();
    // The root context has the empty path, which is logged as "/" for readability.
    if ("".equals(contextPath)) {
      contextPath = "/";
    }
    Logger.getLogger(HttpMethodFilter.class.getName()).log(Level.INFO, "Restricting {0} to the methods {1}", new String[]{contextPath, allowedMethodsParam});
  }

  @Override
  public void destroy() {
    // The container does not call doFilter after destroy, so no request sees the cleared set.
    this.allowedMethods = null;
  }
}
