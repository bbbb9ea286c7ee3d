/*
 * Copies a zip stream entry by entry into a new zip stream, passing each entry's data through a
 * chain of processors that may substitute its content. Processors run in the order added, each
 * receiving the stream returned by the one before. Fresh entry headers let the output stream
 * compute sizes and CRCs for rewritten content. Neither the input nor the output stream is closed
 * here; the caller owns both.
 */
package com.zaldarex.server.tools.server.zippipe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipPipe {

    private final List<BiFunction<ZipEntry, InputStream, InputStream>> processors = new ArrayList<>();

    void addProcessor(BiFunction<ZipEntry, InputStream, InputStream> processor) {
        this.processors.add(processor);
    }

    public void process(InputStream zip, OutputStream out) throws IOException {

        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zip));
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));

        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {

            InputStream is = zis;
            for (BiFunction<ZipEntry, InputStream, InputStream> processor : processors) {
                is = processor.apply(entry, is);
                // A processor signals failure with null, which aborts the whole copy rather than
                // writing an empty entry.
                if (is == null) {
                    throw new IOException(processor + " failed to process entry: " + entry.getName());
                }
            }

            // The original header's size and CRC describe the old bytes; reusing them for changed
            // content would make the output stream reject the entry when it is closed.
            zos.putNextEntry(clearCrc(entry));
            ByteStreams.copy(is, zos);
            zos.closeEntry();
        }

        // finish writes the central directory without closing the caller's output stream, and
        // flush pushes out the buffered bytes.
        zos.finish();
        zos.flush();
    }

    @SafeVarargs
    public static void process(InputStream zip, OutputStream out, BiFunction<ZipEntry, InputStream, InputStream>... processors) throws IOException {
        ZipPipe pipe = new ZipPipe();
        Arrays.stream(processors).forEach(p -> pipe.addProcessor(p));
        pipe.process(zip, out);
    }

    /**
     * Only name, time, comment and creation and access times are copied; size, compressed size,
     * CRC and method are left unset so they are recomputed.
     */
    private static ZipEntry clearCrc(ZipEntry entry) {
        ZipEntry ret = new ZipEntry(entry.getName());
        if (entry.getTime() != -1) {
            ret.setTime(entry.getTime());
        }
        if (entry.getComment() != null) {
            ret.setComment(entry.getComment());
        }
        if (entry.getCreationTime() != null) {
            ret.setCreationTime(entry.getCreationTime());
        }
        if (entry.getLastAccessTime() != null) {
            ret.setLastAccessTime(entry.getLastAccessTime());
        }
        return ret;
    }
}
