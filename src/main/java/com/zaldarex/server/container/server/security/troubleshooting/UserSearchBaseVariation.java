/*
 * Value object that carries one suggested user search base and turns it into a message for the
 * user. Equality and hash code depend only on that string, and two null bases count as equal.
 */
package com.zaldarex.server.container.server.security.troubleshooting;

import java.text.MessageFormat;

public class UserSearchBaseVariation {

	private final String suggestedSearchBase;

	public UserSearchBaseVariation(String suggestedSearchBase) {
		this.suggestedSearchBase = suggestedSearchBase;
	}

	public String getMessage() {
		// MessageFormat substitutes the base for {0}; the pattern contains no apostrophes, which
		// MessageFormat would treat as quoting.
		return MessageFormat.format("The user was found under a different user search base. Try changing the userSearchBase property to the value {0}", suggestedSearchBase);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null base hashes to 31; a non-null one hashes to 31 plus its string hash.
		result = prime * result + ((suggestedSearchBase == null) ? 0 : suggestedSearchBase.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserSearchBaseVariation other = (UserSearchBaseVariation) obj;
		if (suggestedSearchBase == null) {
			if (other.suggestedSearchBase != null)
				return false;
		} else if (!suggestedSearchBase.equals(other.suggestedSearchBase))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "UserSearchBaseVariation [suggestedSearchBase=" + suggestedSearchBase + "]";
	}
}
