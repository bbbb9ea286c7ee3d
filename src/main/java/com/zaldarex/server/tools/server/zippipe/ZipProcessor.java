/*
 * Base for zip processors that transform only the entries a predicate accepts and hand every other
 * entry's stream back unchanged. An IOException from doProcess is logged and turned into null,
 * which ZipPipe treats as a failed entry.
 */
package com.zaldarex.server.tools.server.zippipe;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

public abstract class ZipProcessor implements BiFunction<ZipEntry, InputStream, InputStream> {

    private final Predicate<ZipEntry> predicate;

    ZipProcessor(Predicate<ZipEntry> predicate) {
        this.predicate = predicate;
    }

    @Override
    public InputStream apply(ZipEntry entry, InputStream is) {
        if (predicate.test(entry)) {
            try {
                return doProcess(is);
            } catch (IOException ioe) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "Failed to process ZipEntry data", ioe);
                return null;
            }
        }
        return is;
    }

    /**
     * Receives the stream positioned at the current entry's data; the returned stream replaces
     * that data in the output zip.
     */
    protected abstract InputStream doProcess(InputStream is) throws IOException;
}
