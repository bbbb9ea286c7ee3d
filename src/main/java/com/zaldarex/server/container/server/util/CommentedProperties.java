/*
 * Captures the comment lines above each key so they can be written back above that key. load
 * copies the reader's text, scans it line by line, and holds '#' or '!' lines as pending until the
 * next entry's key claims them; it then lets Properties parse the full text. store writes an
 * optional header, then visits the keys in sorted order and writes each key's saved comments
 * followed by the entry, escaped by a one-entry Properties.
 */
package com.zaldarex.server.container.server.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Properties that keep the comment lines standing above each key when loaded from a reader and write
 * them back above the same key on store, so hand-written notes in a configuration file survive a
 * save.
 */
public class CommentedProperties extends Properties {

    private static final long serialVersionUID = 1L;

    /**
     * Blank lines and comments after the last entry are not kept. A key that appears twice keeps
     * the comments of its later occurrence.
     */
    private final Map<String, List<String>> comments = new LinkedHashMap<String, List<String>>();

    /**
     * Only an odd run of trailing backslashes continues the line. With "a=b\" the entry continues,
     * while with "a=b\\" the pair is an escaped backslash.
     */
    private static boolean endsWithContinuation(final String line) {
        int count = 0;
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
            count++;
        }
        return count % 2 == 1;
    }

    @Override
    public synchronized void load(final Reader reader) throws IOException {
        // The whole input is buffered so it can be scanned here and parsed again by super.load.
        final StringWriter copy = new StringWriter();
        final char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1;) {
            copy.write(buffer, 0, n);
        }
        final String text = copy.toString();
        List<String> pending = new ArrayList<String>();
        boolean continued = false;
        final BufferedReader lines = new BufferedReader(new StringReader(text));
        for (String line; (line = lines.readLine()) != null;) {
            final String trimmed = line.trim();
            if (continued) {
                // Continuation lines belong to the entry above, so they neither collect comments
                // nor start a new key.
                continued = endsWithContinuation(trimmed);
            } else if (trimmed.startsWith("#") || trimmed.startsWith("!")) {
                pending.add(trimmed);
            } else if (!trimmed.isEmpty()) {
                final Properties one = new Properties();
                // Parsing the line with a throwaway Properties yields its key with escapes
                // resolved, matching what super.load stores.
                one.load(new StringReader(line));
                for (final String key : one.stringPropertyNames()) {
                    comments.put(key, pending);
                }
                pending = new ArrayList<String>();
                continued = endsWithContinuation(trimmed);
            }
        }
        super.load(new StringReader(text));
    }

    @Override
    public void store(final Writer writer, final String comment) throws IOException {
        if (comment != null) {
            writer.write("#" + comment + System.lineSeparator());
        }
        // Keys are written alphabetically rather than in file order. A key without a recorded
        // comment is written alone.
        for (final String key : new TreeSet<String>(stringPropertyNames())) {
            final List<String> keyComments = comments.get(key);
            if (keyComments != null) {
                for (final String line : keyComments) {
                    writer.write(line + System.lineSeparator());
                }
            }
            final Properties one = new Properties();
            one.setProperty(key, getProperty(key));
            final StringWriter entry = new StringWriter();
            // A bare Properties store begins with a date comment line, which the '#' filter drops
            // along with empty lines. \R splits on any line ending.
            one.store(entry, null);
            for (final String line : entry.toString().split("\\R")) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    writer.write(line + System.lineSeparator());
                }
            }
        }
        writer.flush();
    }
}
