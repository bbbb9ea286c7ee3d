/*
 * Extends Pair with a third value and builds its hash and equality on Pair's, so all three values
 * count.
 */
package com.zaldarex.server.container.shared.tuple;

/**
 * Three values; equality and hash go by all three, null matching null.
 */
public class Triple<A, B, C> extends Pair<A, B> {

    private static final long serialVersionUID = 1L;

    private C third;

    Triple() {
        //GWT serialisation
    }

    public Triple(final A first, final B second, final C third) {
        super(first, second);
        this.third = third;
    }

    public C getThird() {
        return third;
    }

    @Override
    public int hashCode() {
        // Example: a Pair hash of 128 and a third value "b" (98) give 31*128 + 98 = 4066.
        return 31 * super.hashCode() + (third == null ? 0 : third.hashCode());
    }

    @Override
    public boolean equals(final Object obj) {
        // The cast runs only after super.equals has confirmed that obj has exactly this class.
        return super.equals(obj) && same(third, ((Triple<?, ?, ?>) obj).third);
    }

    @Override
    public String toString() {
        return "(" + getFirst() + ", " + getSecond() + ", " + third + ")";
    }
}
