/*
 * Holds startup settings for the web app and decides once which help URL to serve. init publishes
 * the x-frame-options value as a system property and checks that the base URL's host passes
 * HostUtils validation, returning the result instead of throwing. ensureInited uses an atomic flag
 * so that only the first caller probes the local help page over HTTP and completes the helpUrl
 * future with the local or the remote URL. getHelpUrl blocks on that future for up to five
 * seconds, then falls back to the remote URL.
 */
package com.zaldarex.server.container.server;

import com.google.common.util.concurrent.SettableFuture;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.context.ServletContextAware;

/**
 * Run server startup and configuration
 */
public class ServerStartup implements ServletContextAware
{

    /**
     * Five seconds in milliseconds, used both as the help probe's read timeout and as the longest
     * time getHelpUrl waits for the future.
     */
    private static final int TIMEOUT = 1000 * 5;

    private static final Logger logger = Logger.getLogger(ServerStartup.class.getName());

    private static final String URI_PATH_SEPARATOR = "/";

    // Set to true once initialised
    private final AtomicBoolean inited = new AtomicBoolean(false);

    private final String rtcpBaseUrl;
    private final String helpUrlLocal;
    private final String helpUrlRemote;
    private final String xFrameOptions;
    /**
     * Completed once, by serverStarted; getHelpUrl on other threads blocks until then or until
     * TIMEOUT passes.
     */
    private final SettableFuture<String> helpUrl = SettableFuture.create();

    private ServletContext servletContext;


    /**
     * Creates a new instance
     * 
     * @param rtcpBaseUrl
     *            The configured url to reach RTCP. Must start with the protocol. (such as http:// or https://).
     *            Supports having or not having a trailing "/". May be null.
     * 
     * @param helpUrlLocal
     *            The relative URL to the local help
     * @param helpUrlRemote
     *            The full remote URL to help
     * @param xFrameOptions
     *            the value to put in the x-frame-options header
     */
    public ServerStartup(final String rtcpBaseUrl, final String helpUrlLocal, final String helpUrlRemote,
            final String xFrameOptions)
    {
        this.rtcpBaseUrl = rtcpBaseUrl;
        this.helpUrlLocal = helpUrlLocal;
        this.helpUrlRemote = helpUrlRemote;
        this.xFrameOptions = xFrameOptions;
    }

    public void ensureInited(final HttpServletRequest request, final HttpServletResponse response)
    {
        // getAndSet returns the old value, so only the first caller sees false and runs the probe;
        // concurrent callers skip it and rely on getHelpUrl to wait for the result.
        if (!this.inited.getAndSet(true))
        {
            serverStarted();
        }
    }

    private void serverStarted()
    {
        // This runs on the calling request's thread, so that request is held up by the HTTP probe
        // below.
        if (isLocalHelpAvailable(rtcpBaseUrl))
        {
            this.helpUrl.set(helpUrlLocal);
        }
        else
        {
            this.helpUrl.set(helpUrlRemote);
        }
    }

    /**
     * Publishes the configured x-frame-options value as a system property and validates the RTCP base URL
     * 
     * @return True if the RTCP base URL resolves to a valid address for this host, false otherwise
     */
    public boolean init()
    {
        // A null or whitespace-only value leaves the property unset; otherwise the trimmed value
        // is stored, so " DENY " becomes "DENY".
        if ((xFrameOptions != null) && !xFrameOptions.trim().isEmpty())
        {
            System.setProperty("com.zaldarex.server.container.server.xFrameOptions", xFrameOptions.trim());
        }

        return validateRTCPBaseUrl();
    }

    private boolean validateRTCPBaseUrl()
    {
        if (!StringUtils.isBlank(rtcpBaseUrl))
        {
            try
            {
                URI uri = new URI(rtcpBaseUrl);
                String host = uri.getHost();
                // getHost is null for a URI with no authority part, such as one missing "//", and
                // that case falls through to the failure log below.
                if (host != null)
                {
                    HostUtils hostUtils = new HostUtils();
                    if (hostUtils.isHostnameValid(host))
                    {
                        return true;
                    }
                }
            }
            catch (URISyntaxException e)
            {
                logger.log(Level.WARNING, "Could not parse RTCP base URL: " + rtcpBaseUrl, e);
            }
            catch (UnknownHostException e)
            {
                logger.log(Level.WARNING, "Unable to resolve RTCP base URL host: " + rtcpBaseUrl, e);
            }
            catch (SocketException e)
            {
                logger.log(Level.WARNING, "Socket exception trying to resolve RTCP base URL host: " + rtcpBaseUrl, e);
            }
        }

        // Reached for a blank URL, a missing host, a host HostUtils rejects or any caught
        // exception; the problem is logged at SEVERE, but the method still returns normally.
        logger.severe("Configured RTCP base URL: " + rtcpBaseUrl
                + " cannot be resolved to a valid address for this host. This may cause failures in the future");
        return false;
    }

    public String getHelpUrl()
    {
        // Wait until the future has completed if it has not.
        try
        {
            // Returns at once if serverStarted already ran; otherwise it waits up to TIMEOUT, for
            // example when this is called before any request has reached ensureInited.
            return helpUrl.get(TIMEOUT, TimeUnit.MILLISECONDS);
        }
        catch (Exception e)
        {
            logger.log(Level.WARNING, "Exception while waiting for help URL", e);
        }
        // Reached on timeout, interruption or failure; the remote URL matches what serverStarted
        // picks when local help is not found.
        return helpUrlRemote;
    }

    private boolean isLocalHelpAvailable(final String contextRootUri)
    {
        if (StringUtils.isBlank(contextRootUri))
        {
            logger.log(Level.WARNING, "No RTCP base URL specified: " + contextRootUri + ".");
            return false;
        }

        final String uriWithSeparator = contextRootUri.endsWith(URI_PATH_SEPARATOR) ? contextRootUri
                : contextRootUri + URI_PATH_SEPARATOR;

        try
        {
            final URI uri = new URI(uriWithSeparator);
            return isLocalHelpAvailable(uri);
        }
        catch (final URISyntaxException e)
        {
            logger.log(Level.WARNING, "Could not parse RTCP base URL: " + contextRootUri, e);
            return false;
        }
    }

    private boolean isLocalHelpAvailable(final URI contextRootUri)
    {
        if ((helpUrlLocal == null) || helpUrlLocal.isEmpty())
        {
            return false;
        }

        try
        {
            // An absolute helpUrlLocal replaces the base entirely; a relative one is resolved
            // under the base path.
            final URI uri = contextRootUri.resolve(helpUrlLocal);

            // toURL throws IllegalArgumentException for a URI that is not absolute, and that
            // exception is not among those caught here.
            final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.setReadTimeout(TIMEOUT);

            final int responseCode = connection.getResponseCode();
            connection.disconnect();
            // Any status from 200 to 399 counts as available, so a redirect is accepted as well as
            // success, while 404 or 500 selects the remote help.
            if ((responseCode >= 200) && (responseCode < 400))
            {
                logger.log(Level.INFO, "Local help found: " + uri);
                return true;
            }
            else
            {
                logger.log(Level.WARNING, "Local help not found: " + uri + " - response code: " + responseCode);
                return false;
            }
        }
        catch (final MalformedURLException e)
        {
            logger.log(Level.WARNING, "Could not parse local help URL: " + helpUrlLocal, e);
            return false;
        }
        catch (final IOException e)
        {
            logger.log(Level.WARNING, "Could not connect to local help URL: " + helpUrlLocal, e);
            return false;
        }
    }

    @Override
    public void setServletContext(final ServletContext servletContext)
    {
        this.servletContext = servletContext;
    }
}
