package com.talnoro.utils;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * NumericSet is a TreeSet that is composed of long values, on creation a
 * String description of the set can be passed to the constructor giving a human
 * readable description of the set. For example, "1-4, 6-8,23, 25" which would
 * define exactly the same as a list of Longs with values:
 * 1,2,3,4,6,7,8,23,25.
 * <P>
 * The string can be generated automatically using the toString() method.
 *
 */
public class NumericSet extends TreeSet<Long> {

    /**
     * The last value parsed by the constructor.
     */
    long              m_lastAdded = -1;

    /**
     * Delimiters are returned as tokens, so a '-' marks a range and a ',' marks a single value.
     */
    private static final String s_delims      = ",-";

    /**
     * Create a new blank set.
     */
    public NumericSet() {
        super();
    }

    /**
     * Create a new populated set.
     *
     * @param list
     *            a String describing the long values to add, e.g "1-4, 6-8,23,
     *            25" would define exactly the same as a list of Longs with
     *            values: 1, 2, 3, 4, 6, 7, 8, 23, 25.
     * @throws IllegalArgumentException
     *             If the String does not contain a valid representation of the
     *             List, e.g.:
     *             <ul>
     *             <li> Text in the string that is not 'A-z' or '0-9'.
     *             <li> Non numerical prior to '-' or ',' .
     *             <li> A range with the first value greater than the second.
     *             <li> The pattern of values is not increasing, by nature of
     *             TreeSet order.
     *             </ul>
     */
    public NumericSet(String list) throws IllegalArgumentException {

        StringTokenizer st = new StringTokenizer(list, s_delims, true);

        boolean expectingDelim = false;
        boolean expectingFirstOfRange = true;

        while (st.hasMoreTokens()) {
            String tok = st.nextToken();

            // Whatever token follows a number is taken as a delimiter. A repeated delimiter such
            // as "1,,2" then reaches the number parse below and fails.
            if (expectingDelim) {
                if (tok.equals("-")) {
                    expectingFirstOfRange = false;
                } else {
                    expectingFirstOfRange = true;
                }

                expectingDelim = false;
                continue;
            }

            tok = tok.trim();
            try {
                long l = Long.parseLong(tok);

                // Values must not decrease, so "5,3" throws. An equal value such as "3,3" passes
                // and is absorbed by the set.
                if (l < m_lastAdded) {
                    throw new IllegalArgumentException("Was expecing a value" + " greater than " + m_lastAdded + ", found: " + tok);
                }

                if (expectingFirstOfRange) {
                    // super.add skips the duplicate check in add(Long).
                    super.add(new Long(l));
                } else {

                    // A range adds from one past the previous number up to l. For example, "1-4"
                    // adds 1, then 2, 3 and 4, and "1-4-6" also adds 5 and 6.
                    long val = m_lastAdded + 1;
                    for (; val <= l; val++) {
                        super.add(new Long(val));
                    }
                }

                expectingDelim = true;
                m_lastAdded = l;

            } catch (NumberFormatException ex) {
                // A trailing delimiter is accepted, so "1," yields {1}.
                throw new IllegalArgumentException(tok + " is not a number");
            }

        }
    }
    
    /**
     * Return the list as a string of form defined on constructor, e.g:
     *
     * 1,2,3,6,7,8,23,25 would be "1-3,6-8,23,25".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        // -1 marks the first iteration, which assumes elements are non-negative.
        long previous = -1;
        long lastWritten = -1;

        // Example: {1,2,3,5} gives "1-3,5". The 3 is written only when 5 breaks the run; {1,2}
        // gives "1-2" through the last-item branch.
        Iterator i = iterator();

        while (i.hasNext()) {
            Long l = (Long) i.next();
            long current = l.longValue();

            //First iteration
            if (previous < 0) {
                lastWritten = current;
                sb.append(current);
            } else if (current != previous + 1) { // are we in "range" mode?
                // Current is not adjacent to previous, so ...
                //No range
                if (previous != lastWritten) {
                    sb.append('-');
                    sb.append(previous);
                }

                sb.append(',');
                sb.append(current);
                lastWritten = current;
            } else if (!i.hasNext()) {// last item terminates range
                sb.append('-');
                sb.append(current);
            }

            previous = current;
        }

        return sb.toString();
    }

    /**
     * @throws IllegalArgumentException
     *             If the Long already exists in the set.
     *
     */
    @Override
    public boolean add(Long l) throws IllegalArgumentException {
        // Public adds throw on a duplicate instead of returning false as Set.add does.
        if (!super.add(l)) {
            throw new IllegalArgumentException("Cannot add " + l
                    + " to list, as it is already contains it");
        }

        return true;
    }

    private static boolean isStartOfTag(final String text, final int index) {

        String remaining = text.substring(index);
        return remaining.startsWith("%%");
    }

    private static int getTagLength(final String text, final int index) {

        if (!isStartOfTag(text, index)) {
            return -1;
        }
        // The length covers both %% markers and the body. For example, %%ab%% gives 2 + 4 = 6. A
        // missing closing marker gives -1.
        int length = text.substring(index + 2).indexOf("%%");
        if (length == -1) {
            return length;
        }
        return length + 4;
    }

    /**
     * Returns true if the text contains a valid list definition.
     *
     * @param text
     * @return
     */
    public static boolean isValid(final String text) {

        // Digits and %%tag%% placeholders count as numbers. ',' and '-' are allowed only after
        // one, and spaces are rejected, unlike in the constructor. The text must not end with a
        // delimiter.
        int index = 0;
        boolean mayComplete = false;
        while (index < text.length()) {
            switch (text.charAt(index)) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9': {
                    mayComplete = true;
                    index++;
                    continue;
                }
                case '%': {
                    int tagLength = getTagLength(text, index);
                    if (tagLength == -1) {
                        return false;
                    }
                    mayComplete = true;
                    index += tagLength;
                    continue;
                }
                case ',':
                case '-': {
                    if (!mayComplete) {
                        return false;
                    }
                    mayComplete = false;
                    ++index;
                    continue;
                }
                default: {
                    return false;
                }
            }
        }

        return mayComplete;
    }
}
