/*
 * Carries a domain name as a user action typed to CreateDomainResult, with equality and hashing
 * based only on that name.
 */
package com.zaldarex.server.container.shared.action;

@SuppressWarnings("javadoc")
public class CreateDomainAction extends BaseUserAction<CreateDomainResult> {
	private String domainName;

	@SuppressWarnings("unused") // GWT serialization
	CreateDomainAction() {
	}

	public CreateDomainAction(final String domainName) {
		setDomainName(domainName);
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(final String domainName) {
		this.domainName = domainName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null name contributes 0, so the result is 31 * 1 + 0 = 31; otherwise it is 31 plus the
		// name's hash.
		result = prime * result
				+ (getDomainName() == null ? 0 : getDomainName().hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so a subclass instance never equals a CreateDomainAction even
		// when the names match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CreateDomainAction other = (CreateDomainAction) obj;
		if (getDomainName() == null) {
			if (other.getDomainName() != null) {
				return false;
			}
		} else if (!getDomainName().equals(other.getDomainName())) {
			return false;
		}
		return true;
	}

}
