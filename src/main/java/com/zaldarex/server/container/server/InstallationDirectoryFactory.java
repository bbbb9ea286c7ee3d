package com.zaldarex.server.container.server;

import com.zaldarex.server.container.server.util.StringUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Resolves the installation directory. Every failure path logs and falls back to the current
 * working directory instead of throwing.
 */
public class InstallationDirectoryFactory
{

    private static final Logger logger = Logger.getLogger(InstallationDirectoryFactory.class.getName());

    private static final String RTCP_INSTALL_DIR_JNDI_ENTRY = "rtcpInstallDir";

    /**
     * Gets the installation directory from JNDI, or from the supplied override parameter
     * 
     * @param installationDirectoryOverride
     *            If not empty, this should override the installation directory returned
     * @return The installation directory
     */
    public static File getDirectory(final String installationDirectoryOverride)
    {
        // Use JNDI unless an override has been specified
        if (StringUtils.isBlank(installationDirectoryOverride))
        {
            String rtcpInstallDir = null;
            try
            {
                // Any NamingException here, including when no JNDI context is configured, leads to
                // the fallback below.
                rtcpInstallDir = (String) new InitialContext().lookup(RTCP_INSTALL_DIR_JNDI_ENTRY);
            }
            catch (final NamingException e)
            {
                // Could not use JNDI, so default
                return defaultDir("Could not determine installation directory using JNDI", e);
            }
            final File dir = new File(rtcpInstallDir);

            // The JNDI value gets the same readability check as an override.
            return defaultDirIfNotReadable(dir, "Could not read installation directory");
        }
        else
        {
            final File dir = new File(installationDirectoryOverride);
            return defaultDirIfNotReadable(dir, "Could not read override installation directory");
        }
    }

    private static File defaultDirIfNotReadable(final File dir, final String message)
    {
        // A directory that exists but cannot be read is treated the same as a missing one.
        return dir.canRead() ? dir : defaultDir(message);
    }

    private static File defaultDir(final String message)
    {
        return defaultDir(message, null);
    }

    private static File defaultDir(final String message, final Throwable t)
    {
        logger.log(Level.SEVERE, message, t);
        logger.warning("Defaulting to current directory");
        // This is relative to the process working directory, so the result depends on where the
        // server was launched.
        return new File(".");
    }
}
