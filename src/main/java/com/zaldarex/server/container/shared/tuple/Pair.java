/*
 * Holds two values of any types, fixed after construction because the fields are private and have
 * no setters. The two values are compared field by field. Triple extends this class and reuses its
 * helper and its checks.
 */
package com.zaldarex.server.container.shared.tuple;

import java.io.Serializable;

/**
 * Two values; equality and hash go by both, null matching null.
 */
public class Pair<A, B> implements Serializable {

    private static final long serialVersionUID = 1L;

    private A first;
    private B second;

    Pair() {
        //GWT serialisation
    }

    public Pair(final A first, final B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    /**
     * Equality that tolerates null, shared with Triple: same(null, null) is true and same(null, x)
     * is false.
     */
    static boolean same(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires exactly the same class rather than instanceof, so a Pair never equals a Triple
        // with the same first two values, and Triple.equals can cast once this returns true.
        return obj != null && obj.getClass() == getClass() && same(first, ((Pair<?, ?>) obj).first) && same(second, ((Pair<?, ?>) obj).second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
