/*
 * Bundles several throwables into one ServerSideException whose message lists every cause's
 * message, and keeps each cause rewrapped as a ServerSideException in a set that getCauses returns
 * and toString prints.
 */
package com.zaldarex.server.container.shared.dispatch;

import java.util.HashSet;
import java.util.Set;

public class ServerSideExceptions extends ServerSideException {
    private static final long serialVersionUID = 1L;

    private Set<Throwable> causes;

    /**
     * Leaves causes null, so getCauses returns null for an instance built this way.
     */
    ServerSideExceptions() {
        super();
    }

    public ServerSideExceptions(String message, Set<Throwable> exceptions) {
        super(generateMessage(message, exceptions));
        // Sized to the input count; a null exceptions set throws here.
        causes = new HashSet<Throwable>(exceptions.size());
        for (Throwable e : exceptions) {
            causes.add(new ServerSideException(e));
        }
    }

    private static String generateMessage(String message,
        Set<Throwable> exceptions) {
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        sb.append("\nCaused by:");
        boolean first = true;
        // Lines follow the set's iteration order, which a HashSet does not fix.
        for (Throwable e : exceptions) {
            sb.append("\n ");
            sb.append(e.getMessage());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Two causes give a header ending "Caused by 2 exception(s):" followed by two "Caused by:
        // " lines.
        StringBuilder sb =
            new StringBuilder(getMessage() + "\nCaused by " + causes.size()
                + " exception(s):");
        for (Throwable e : causes) {
            sb.append("\nCaused by: ");
            sb.append(e.toString());
        }
        return sb.toString();
    }

    public Set<Throwable> getCauses() {
        return causes;
    }
}
