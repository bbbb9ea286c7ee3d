/*
 * Static helpers for joining strings, mapping and filtering through Function, building sets, and
 * comparing contents in any order. The two-argument transform and filter overloads create a result
 * collection and delegate to the three-argument forms. Those forms add into a collection the
 * caller supplies and return it.
 */
package com.zaldarex.server.container.shared.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CollectionUtils {

	/**
	 * A null or empty collection gives "". For example, [a, b, c] with ", " gives "a, b, c", and a
	 * null element is appended as "null".
	 */
	public static String join(final Collection<String> collection, final String glue) {
		final StringBuilder builder = new StringBuilder();
		if (collection != null && collection.size() > 0) {
			final Iterator<String> iterator = collection.iterator();
			builder.append(iterator.next());
			while (iterator.hasNext()) {
				builder.append(glue);
				builder.append(iterator.next());
			}
		}
		return builder.toString();
	}

	public static <FromType, ToType> List<ToType> transform(final List<? extends FromType> from, final Function<FromType, ToType> function) {
		// Sized to the input so the list never grows. Items keep the input's order.
		final ArrayList<ToType> to = new ArrayList<ToType>(from.size());
		return transform(from, function, to);
	}

	/**
	 * Adds to whatever "to" already holds, so a non-empty target is appended to, not replaced. The
	 * same target is returned.
	 */
	public static <FromType, ToType, ToTypeCollection extends Collection<ToType>> ToTypeCollection transform(
			final Collection<? extends FromType> from, final Function<FromType, ToType> function, final ToTypeCollection to) {
		for (final FromType fromItem : from) {
			to.add(function.apply(fromItem));
		}
		return to;
	}

	public static <FromType, ToType> Set<ToType> transform(final Set<FromType> from, final Function<FromType, ToType> function) {
		// Mapped values that are equal merge, so the result can be smaller than the input.
		final Set<ToType> to = new HashSet<ToType>();
		return transform(from, function, to);
	}

	public static <ItemType> Collection<ItemType> filter(final Collection<ItemType> from, final Function<? super ItemType, Boolean> predicate) {
		final ArrayList<ItemType> to = new ArrayList<ItemType>(from.size());
		return filter(from, predicate, to);
	}

	public static <ItemType, ItemTypeCollection extends Collection<ItemType>> ItemTypeCollection filter(
			final Collection<ItemType> from, final Function<? super ItemType, Boolean> predicate, final ItemTypeCollection to) {
		for (final ItemType fromItem : from) {
			// The Boolean is unboxed, so a predicate returning null throws a NullPointerException.
			if (predicate.apply(fromItem)) {
				to.add(fromItem);
			}
		}
		return to;
	}

	/**
	 * The items in a new HashSet, duplicates merged.
	 */
	@SafeVarargs
	public static <ItemType> Set<ItemType> asSet(final ItemType... items) {
		return new HashSet<ItemType>(Arrays.asList(items));
	}

	/**
	 * True when both are null, or both hold the same items the same number of times in any order.
	 */
	public static <ItemType> boolean equalsIgnoringOrder(final Collection<ItemType> first, final Collection<ItemType> second) {
		// Two nulls are equal; a single null compares unequal.
		if (first == null || second == null) {
			return first == second;
		}
		// Removing from a copy of second consumes each match once, so duplicate counts matter. For
		// example, [a, a, b] against [a, b, b] fails at the second a. Each remove scans the list,
		// so the cost grows with the product of the sizes.
		final List<ItemType> remaining = new ArrayList<ItemType>(second);
		for (final ItemType item : first) {
			if (!remaining.remove(item)) {
				return false;
			}
		}
		return remaining.isEmpty();
	}
}
