/*
 * Servlet filter that prepares each HTTP request before it reaches the REST handlers and times it
 * with an ETM monitoring point. The request's locale is stored in a thread local and form-encoded
 * content types are masked. The command context starts as the default user, then is replaced by
 * the user behind a valid session token, taken from the Authorization header or the session
 * cookie; when user security is disabled, an X-User header is used instead. Finally the protocol
 * and client version headers are resolved into a RestContext before the chain continues. init must
 * run first, because it supplies both services and the excluded path list.
 */
package com.zaldarex.server.container.server.rest;

import com.google.common.collect.ImmutableSet;
import com.zaldarex.server.container.server.ApplicationContextProvider;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.context.RestContext;
import com.zaldarex.server.container.server.nls.LocaleUtils;
import com.zaldarex.server.container.server.nls.NLSResources;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.util.StringUtils;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;
import com.zaldarex.vie.comms.version.ProtocolVersion;

import etm.core.configuration.EtmManager;
import etm.core.monitor.EtmMonitor;
import etm.core.monitor.EtmPoint;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpStatus;

public class ApiFilter implements Filter
{
   /**
    * Shared by all filter instances; points are only created while this monitor is started.
    */
   private static final EtmMonitor etmMonitor = EtmManager.getEtmMonitor();
   private static final RestUrlToEtmPointNameFunction etmPointNameFunction = new RestUrlToEtmPointNameFunction();
   private static final Logger logger = Logger.getLogger(ApiFilter.class.getName());
   /**
    * Only an exact match on this string triggers the wrapper; a value with a charset parameter
    * appended does not.
    */
   protected static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";
   protected static final String CONTENT_TYPE_OVERRIDE = "application/data";
   private ContextService contextService;
   private AuthenticationService authService;
   /**
    * Filled once by init from the excludedPaths init parameter; the list is empty when that
    * parameter is absent.
    */
   private Collection<String> excludedPaths = new ArrayList<String>();

   // HTTP methods whose requests must pass the X-XSRF-TOKEN check
   private Set<String> xsrfMethods = ImmutableSet.of("POST", "PUT", "DELETE", "PATCH");
   
   public ApiFilter(){
   }

   @Override
   public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException
   {

      if (request instanceof HttpServletRequest) {

         HttpServletRequest httpRequest = (HttpServletRequest) request;
         // Null when monitoring is off; the finally block checks for this before collecting.
         EtmPoint etmPoint = createEtmPoint(httpRequest);
         // Set only after a token or cookie passes authentication; it decides whether the X-User
         // fallback below is considered.
         boolean authorized = false;
         try
         {
            // Set locale first so we get everything in the desired language and fix malformed locales
            LocaleThreadLocal.set(LocaleUtils.getLocaleAndFixMalformedTags(httpRequest));

            // Fix content type before do anything else
            if (httpRequest.getContentType() != null && httpRequest.getContentType().equals(FORM_CONTENT_TYPE)) {
                // From here on, the wrapper is what the chain and the header lookups see, so its
                // Content-Type is reported as the override type instead of form-encoded.
                httpRequest = new ContentTypeFixingWrapper(httpRequest);
            }

            // Every request starts as the default user with no token, so excluded paths and
            // requests without credentials run under that identity.
            contextService.setUpCommandContext(User.getDefaultUser(), null);

            // Excluded paths skip authentication and version handling entirely; a request with no
            // path info is never excluded.
            if (matchesExcludePatterns(httpRequest.getPathInfo()))
            {
                filterChain.doFilter(request, response);
                return;
            }

            if (authService.isUserSecurityEnabled())
            {
               String authHeader = httpRequest.getHeader("Authorization");
            	
               // The key is whatever follows the scheme prefix and one separator character;
               // Math.min keeps the substring in range when the header is exactly the prefix,
               // giving an empty key.
               if (authHeader != null && authHeader.startsWith("X-Jazz-Session"))
               {
                  // Check session token
                  String authKey = authHeader.substring(Math.min("X-Jazz-Session".length() + 1, authHeader.length()));
                  authKey = authKey.trim();
                  // An empty key is only logged; it is still sent for authentication below, which
                  // decides the outcome.
                  if (authKey.isEmpty())
                  {
                     logger.warning("Security is enabled but an empty security token was supplied from " + request.getRemoteAddr());
                  }
                  SecurityToken securityToken = new SecurityToken(authKey);
                  AuthenticationResponse authResponse = authService.isAuthenticated(securityToken, true);
                  if (!authResponse.isAuthenticated())
                  {
                     logger.warning("Failed to authenticate security token from " + request.getRemoteAddr());
                     // The 401 response ends the request here; the chain is never called and only
                     // the finally block still runs.
                     sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(), NLSResources.getInstance().get("unauthorized"));
                     return;
                  }
                  contextService.setUpCommandContext(authResponse.getUser(), securityToken);
                  authorized = true;
               }
               else 
               {
                  // Cookie-based sessions are checked only when no header token was sent.
                  String session = findSessionCookie(httpRequest.getCookies());
                  	   
                  if (session != null)
        		  {
                      // Check session token
                      SecurityToken token = new SecurityToken(session.trim());
                      AuthenticationResponse authResponse = authService.isAuthenticated(token, true);
                      
                      if (!authResponse.isAuthenticated())
                      {
                         logger.warning("Failed to authenticate session id from " + request.getRemoteAddr());
                         sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(), NLSResources.getInstance().get("unauthorized"));
                         return;
                      } else {

                     	  // Double-submit check: state-changing requests must echo the session id
                     	  // in the X-XSRF-TOKEN header
                         String csrf_header = httpRequest.getHeader("X-XSRF-TOKEN");
                         String method = ((HttpServletRequest) request).getMethod();
                    	 // Only state-changing methods need the double-submit header; GET and
                    	 // others pass with the cookie alone.
                    	 if (xsrfMethods.contains(method))
                    	 {
                             // no header was provided at all, reject the request
                             if ( null == csrf_header)
                             {
                                 logger.warning("CSRF check failed. X-XSRF header was missing");
                                 sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(), "CSRF check failed. X-XSRF header was missing");
                                 return;
                             }
                        	 // double submit, header must match the session id
                             if (!session.contentEquals(csrf_header))
                             {
                                 // contentEquals compares exact characters, so the header must
                                 // equal the raw cookie value before it was trimmed.
                                 logger.warning("CSRF check failed. X-XSRF header does not match session");
                                 sendTextResponse(response, HttpStatus.UNAUTHORIZED.value(), "CSRF check failed. X-XSRF header does not match session");
                                 return;
                             }
                    	 }                     	 
                         
                         contextService.setUpCommandContext(authResponse.getUser(), token);
                         authorized = true;
                      }
        		  }                  
               }
               
            }

            // When security is enabled and no credentials were given, neither branch runs and the
            // request continues as the default user set earlier.
            if (!authorized && !authService.isUserSecurityEnabled()) {
               // Check for X-user header only if user security is disabled
               String encodedUsername = httpRequest.getHeader("X-User");
               if (encodedUsername != null) {
                  // The header is URL-decoded as UTF-8, e.g. "j%20doe" becomes "j doe"; a
                  // malformed percent sequence makes URLDecoder throw IllegalArgumentException.
                  String username = URLDecoder.decode(encodedUsername, "utf-8");

                  if (!StringUtils.isBlank(username))
                  {
                        // The user built from the header carries no roles.
                        contextService.setUpCommandContext(new User(username, Collections.emptySet()), null);
                  }
               }
            }

            ProtocolVersion protocolVersion = getProtocolVersion(httpRequest);
            String clientVersion = getClientVersion(httpRequest);
            // A null from the version parse answers 400 and stops the chain.
            if (protocolVersion == null)
            {
               sendTextResponse(response, 400, "The server version is not compatible");
            }
            else
            {
               contextService.setRestContext(new RestContext(protocolVersion, clientVersion));
               // The possibly wrapped request is passed on, so downstream code sees the overridden
               // content type.
               filterChain.doFilter(httpRequest, response);
            }
         } finally
         {
            // Runs on every exit path, including the early 401 returns, so each timed request is
            // collected once.
            if (etmPoint != null)
            {
               etmPoint.collect();
            }
         }
      }
   }

   /**
    * Returns the value of the first cookie with the session name, or null when there are no
    * cookies or none match.
    */
   private String findSessionCookie(Cookie[] cookies) {
      if (cookies == null) {
         return null;
      }

      for (Cookie cookie: cookies) {
         if ("ghsessionid".equals(cookie.getName())) {
            return cookie.getValue();
         }
      }

      return null;
   }

   private EtmPoint createEtmPoint(HttpServletRequest httpRequest)
   {
      if (etmMonitor.isStarted())
      {
         return etmMonitor.createPoint(createEtmPointName(httpRequest));
      }
      return null;
   }

   private boolean matchesExcludePatterns(String requestPath)
   {
      if (requestPath == null)
      {
         return false;
      }
      for (String excludePath : excludedPaths)
      {
         if (StringUtils.isBlank(excludePath))
         {
            continue;
         }
         if (excludePath.endsWith("*"))
         {
            // Reduce string to match up to * position
            String rootPath = excludePath.substring(0, excludePath.length() - 1);
            if (requestPath.startsWith(rootPath))
            {
               return true;
            }
         }
         else
         {
            if (excludePath.equals(requestPath))
            {
               return true;
            }
         }
      }
      return false;
   }

   private String createEtmPointName(HttpServletRequest httpRequest)
   {
      // Gives names such as "HTTP GET request " followed by the function's rendering of the URI
      // relative to the context root.
      StringBuilder name = new StringBuilder("HTTP ");
      name.append(httpRequest.getMethod());
      name.append(" request ");
      String contextRoot = httpRequest.getContextPath();
      String path = httpRequest.getRequestURI();
      name.append(etmPointNameFunction.apply(contextRoot, path));
      return name.toString();
   }

   private ProtocolVersion getProtocolVersion(HttpServletRequest httpRequest)
   {
      String protocolVersionString = httpRequest.getHeader("X-ProtocolVersion");
      // An absent or empty header is treated as the oldest protocol, VERSION_1.
      if (protocolVersionString == null || protocolVersionString.equals(""))
      {
         return ProtocolVersion.VERSION_1;
      }
      return ProtocolVersion.fromString(protocolVersionString);
   }

   private String getClientVersion(HttpServletRequest httpRequest)
   {
      String clientVersionString = httpRequest.getHeader("X-ClientVersion");
      if (clientVersionString == null || clientVersionString.equals(""))
      {
         // Requests without the header are reported under this fixed default version string.
         return "5.4.0";
      }

      return clientVersionString;
   }

   /**
    * Writes nothing for non-HTTP responses; the writer is flushed but not closed and uses the
    * platform default charset.
    */
   private void sendTextResponse(final ServletResponse response, final int statusCode, final String responseMessage) throws IOException
   {
      if (response instanceof HttpServletResponse)
      {
         HttpServletResponse httpResponse = (HttpServletResponse)response;
         httpResponse.setStatus(statusCode);
         httpResponse.setContentType("text/plain");
         OutputStreamWriter out = new OutputStreamWriter(httpResponse.getOutputStream());
         out.write(responseMessage);
         out.flush();
      }
   }

   @Override
   public void init(FilterConfig filterConfig) throws ServletException
   {
       // Services come from the Spring application context rather than injection, so init must run
       // before doFilter uses them.
       ApplicationContextProvider contextProvider = ApplicationContextProvider.getProvider();
       ApplicationContext context = contextProvider.getApplicationContext();
       contextService = context.getBean("contextService", ContextService.class);
       authService = context.getBean("authenticationService", AuthenticationService.class);
       String excluded = filterConfig.getInitParameter("excludedPaths");
       if (excluded != null)
       {
           // Whitespace runs are collapsed and the list split on spaces, e.g. "  /a   /b* " gives
           // "/a" and "/b*"; an empty parameter yields one blank entry that matching skips.
           excludedPaths.addAll(Arrays.asList(excluded.trim().replaceAll("\\s+", " ").split(" ")));
       }
   }

   @Override
   public void destroy()
   {
   }
   
   /**
    * Reports the override type through getContentType, getHeader and getHeaders (header name
    * compared case-insensitively), so every way of reading the content type agrees.
    */
   private class ContentTypeFixingWrapper extends HttpServletRequestWrapper {
      
      private ContentTypeFixingWrapper(HttpServletRequest request) {
          super(request);
      }
      
      public String getContentType() {
          return CONTENT_TYPE_OVERRIDE;
      }

      public String getHeader(String name) {
          if (StringUtils.equalsIgnoreCase("Content-Type", name, Locale.ROOT)) {
              return CONTENT_TYPE_OVERRIDE;
          } else {
              return super.getHeader(name);
          }
      }

      public Enumeration getHeaders(String name) {
          if (StringUtils.equalsIgnoreCase("Content-Type", name, Locale.ROOT)) {
              return Collections.enumeration(Collections.singletonList(CONTENT_TYPE_OVERRIDE));
          } else {
              return super.getHeaders(name);
          }
      }
   }
}
