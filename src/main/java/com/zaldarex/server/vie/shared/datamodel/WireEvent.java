/*
 * Mutable event of a stub definition, naming it by uuid and name and holding its pass-through
 * settings, with a public no-argument constructor and setters so it can be filled field by field.
 */
package com.zaldarex.server.vie.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import java.util.Objects;

/**
 * An event of a stub definition.
 */
public class WireEvent implements IsSerializable {

	private String uuid;
	private String name;
	private WirePassThrough passThrough;

	public WireEvent() {
		// for serialisation
	}

	public WireEvent(final String uuid, final String name, final WirePassThrough passThrough) {
		this.uuid = uuid;
		this.name = name;
		this.passThrough = passThrough;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(final String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public WirePassThrough getPassThrough() {
		return passThrough;
	}

	public void setPassThrough(final WirePassThrough passThrough) {
		this.passThrough = passThrough;
	}

	@Override
	public int hashCode() {
		// Every field, the mutable pass-through included, feeds the hash, so changing an event
		// after adding it to a hash set or using it as a map key leaves it in the wrong bucket;
		// remove it, change it, then add it again.
		return Objects.hash(uuid, name, passThrough);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final WireEvent other = (WireEvent) obj;
		return Objects.equals(uuid, other.uuid)
				&& Objects.equals(name, other.name)
				&& Objects.equals(passThrough, other.passThrough);
	}

	@Override
	public String toString() {
		return "WireEvent [uuid=" + uuid + ", name=" + name + ", passThrough=" + passThrough + "]";
	}
}
