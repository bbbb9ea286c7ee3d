package com.zaldarex.server.proxies.server.observation;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * This class is a map to keep the resource's key fields and value fields.  
 * In addition it keeps the count and lastSeen values, etc.
 *
 */
public class ObservedResource extends HashMap<String, String> {

	private String signature;

	/**
	 * Atomics, because a stored resource may be merged into by several parser calls at once.
	 */
	private final AtomicInteger count = new AtomicInteger();

	private final AtomicLong lastSeen = new AtomicLong();

	public void addCount(final int amount) {
		count.addAndGet(amount);
	}

	public int getCount() {
		return count.get();
	}

	public void setLastSeen(final long s) {
		lastSeen.set(s);
	}

	public long getLastSeen() {
		return lastSeen.get();
	}

	/**
	 * Merges in the count and lastSeen values from a new incoming resource 
	 *   
	 * @param source the new ObservedResource object
	 */
	public void addDataFromResource(final ObservedResource source) {
		// Counts are summed. lastSeen only ever moves forward, and an older timestamp is ignored.
		addCount(source.getCount());
		long otherLastSeen = source.lastSeen.get();
		lastSeen.accumulateAndGet(otherLastSeen, Math::max);
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Each field is quoted and comma-joined in fieldOrder. For example, fields [a, b] with a = x"y
	 * and b absent give "x\"y","". An absent field and an empty value produce the same signature.
	 */
	public String generateSignature(final List<String> fieldOrder) {
		StringBuilder sb = new StringBuilder();
		boolean comma = false;
		String val;
		for (String s : fieldOrder) {
			if (comma) {
				sb.append(",");
			}
			val = this.get(s);
			if (val == null) {
				val = "";
			} else if (val.indexOf('"') >= 0 || val.indexOf('\\') >= 0) {
				// Backslashes are escaped before quotes; the other order would double the
				// backslashes added for the quotes.
				val = val.replaceAll("\\\\", "\\\\\\\\");
				val = val.replaceAll("\\\"", "\\\\\"");
			}
			sb.append("\"").append(val).append("\"");
			comma = true;
		}
		signature = sb.toString();
		return signature;
	}

}
