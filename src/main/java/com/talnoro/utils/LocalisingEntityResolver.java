/*
 * SAX entity resolver that swaps a system id for a locale-specific variant of the same resource
 * when one exists. localise builds candidates by inserting the full locale, then its language part
 * alone, before the extension, and checks each candidate with an existence test chosen from the
 * id's URI scheme. When no candidate or original is found, resolveEntity returns null so the
 * parser fetches the entity itself.
 */
package com.talnoro.utils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class LocalisingEntityResolver implements EntityResolver {

    /**
     * Schemes other than file and jar fall to DEFAULT, which reports nothing as existing, so such
     * ids are never localised.
     */
    enum ExistenceTest {

        FILE {
            @Override
            boolean apply(final String resource) {
                try {
                    return new File(new URI(resource)).exists();
                } catch (final URISyntaxException e) {
                    return false;
                }
            }
        },
        JAR {
            @Override
            boolean apply(final String resource) {
                final String[] paths = resource.split("!");
                // For "jar:file:/x.jar!/dtd/a_fr.dtd" the entry "/dtd/a_fr.dtd" is looked up on
                // this class's loader, whichever jar the id names.
                return paths.length == 2 && LocalisingEntityResolver.class.getResource(paths[1]) != null;
            }
        },
        DEFAULT {
            @Override
            boolean apply(final String resource) {
                return false;
            }
        };

        abstract boolean apply(String resource);

        static ExistenceTest from(final String systemId) throws URISyntaxException {
            final String scheme = new URI(systemId).getScheme();
            // The constant names are compared to the scheme ignoring case, so "FILE" matches
            // "file".
            if (FILE.toString().equalsIgnoreCase(scheme)) {
                return FILE;
            }
            if (JAR.toString().equalsIgnoreCase(scheme)) {
                return JAR;
            }
            return DEFAULT;
        }
    }

    private final String locale;

    public LocalisingEntityResolver(final Locale locale) {
        // Locale.toString gives forms such as "fr_CA", or just "fr" with no country.
        this.locale = locale.toString();
    }

    @Override
    public InputSource resolveEntity(final String publicId, final String systemId) throws SAXException, IOException {
        final String localised = localise(systemId);
        if (localised != null) {
            return new InputSource(localised);
        }
        return null; // requests a normal download...
    }

    public String localise(final String systemId) {
        try {
            final ExistenceTest exists = ExistenceTest.from(systemId);

            String baseName = FileUtilities.trimExtension(systemId);
            String extension = FileUtilities.getExtension(systemId);

            // For "file:/x/schema.xsd" and fr_CA this tries "file:/x/schema_fr_CA.xsd", then
            // "file:/x/schema_fr.xsd", then the original id.
            String localName = baseName + "_" + locale + "." + extension;
            if (exists.apply(localName)) {
                return localName;
            }

            if (locale.contains("_")) {
                localName = baseName + "_" + locale.split("_")[0] + "." + extension;
                if (exists.apply(localName)) {
                    return localName;
                }
            }

            // The original id is returned only if it exists too; otherwise null leads to the
            // normal download.
            return exists.apply(systemId) ? systemId : null;
        } catch (final URISyntaxException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            return null;
        }
    }
}
