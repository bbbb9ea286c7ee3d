/*
 * Pairs a test for entry names ending in registration.xml with a rewrite that decodes the entry as
 * UTF-8, passes it to RegistrationServerReplacer, and returns the re-encoded text as a new stream.
 */
package com.zaldarex.server.tools.server.zippipe;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;
import java.util.zip.ZipEntry;

public class ZipProcessors {
    public static BiFunction<ZipEntry, InputStream, InputStream> createServerReplacer(String server, String protocol) {
        // The null check keeps a nameless entry from failing the endsWith test.
        return new ZipProcessor(e -> e.getName() != null && e.getName().endsWith("registration.xml")) {
            @Override
            protected InputStream doProcess(InputStream is) throws IOException {
                // The whole entry is read into memory before replacing.
                String xml = new String(ByteStreams.toByteArray(is), StandardCharsets.UTF_8);
                xml = new RegistrationServerReplacer(server, protocol).replace(xml);
                return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            }
            @Override
            public String toString() {
                return "ServerReplacer-" + super.toString();
            }
        };
    }
}
