/*
 * Rewrites the scheme and host of the first line-leading server base-url element in registration
 * XML. Group 1 of the pattern captures the scheme, and group 2 captures the host with an optional
 * port up to the next slash.
 */
package com.zaldarex.server.tools.server.zippipe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationServerReplacer {
    private final Pattern serverPattern = Pattern.compile("^\\s*<server base-url=\\\"(.+?)://(.+?:{0,1}\\d*?)/", Pattern.MULTILINE);

    private final String server;
    private final String protocol;

    public RegistrationServerReplacer(String server, String protocol) {
        // may have port
        this.server = server;
        this.protocol = protocol;
    }

    public RegistrationServerReplacer(String server) {
        this(server, null);
    }

    public String replace(String input) {
        Matcher m = serverPattern.matcher(input);
        if (m.find()) {
            StringBuilder sb = new StringBuilder(input);

            int adj = 0;
            if (protocol != null) {
                // Replacing the scheme shifts later offsets: "http" replaced by "https" gives adj
                // = 5 - 4 = 1, so group 2 is moved one character right.
                adj = (protocol.length() - m.end(1) + m.start(1));
                sb.replace(m.start(1), m.end(1), protocol);
            }

            return sb.replace(m.start(2) + adj, m.end(2) + adj, server).toString();
        }
        // Input with no matching element is returned unchanged.
        return input;
    }
}
