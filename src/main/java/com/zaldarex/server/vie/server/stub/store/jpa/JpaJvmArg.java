/*
 * An embeddable JPA value that holds two strings, a stub id and a JVM argument, and implements
 * OpenJPA's PersistenceCapable contract by hand, as JpaInput does. The static initializer
 * registers jvmArg as field 0 and stubId as field 1, and every index switch relies on that order.
 * With no StateManager attached, the static accessors touch the fields directly. Once a manager is
 * attached, reads are reported with accessingField and writes are handed over with
 * settingStringField.
 */
package com.zaldarex.server.vie.server.stub.store.jpa;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

@Embeddable
public class JpaJvmArg implements org.apache.openjpa.enhance.PersistenceCapable{

	@Column(name = "STUB_ID")
	public String stubId;
	
	/**
	 * Managed field index 0, capped at 2048 characters in the column.
	 */
	@Column(name = "ARG", length = 2048 )
	public String jvmArg;

	/**
	 * This class never assigns it, so it stays 0 and the local and absolute field indices
	 * coincide.
	 */
	private static int pcInheritedFieldCount;
	private static String[] pcFieldNames;
	private static Class[] pcFieldTypes;
	private static byte[] pcFieldFlags;
	private static Class pcPCSuperclass;
	/**
	 * Null until pcNewInstance or pcReplaceStateManager attaches a manager.
	 */
	protected transient org.apache.openjpa.enhance.StateManager pcStateManager;
	static Class stringClass;
	static Class jpaJvmArgClass;
	private transient Object pcDetachedState;

	public int pcGetEnhancementContractVersion() {
		return 196634845;
	}

	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError so it can be used inside the static
	 * initializer's expressions.
	 */
	static Class classForName(final String s) {
		Class forName = null;
		try {
			forName = Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
		return forName;
	}

	public JpaJvmArg() {
		super();
	}

	protected void pcClearFields() {
		this.jvmArg = null;
		this.stubId = null;
	}

	/**
	 * Clears the fields when b is true, attaches the manager, and calls the empty key copy, so the
	 * id o has no effect.
	 */
	public PersistenceCapable pcNewInstance(final org.apache.openjpa.enhance.StateManager stateManager, final Object o, final boolean b) {
		final JpaJvmArg arg = new JpaJvmArg();
		if (b) {
			arg.pcClearFields();
		}
		arg.pcStateManager = stateManager;
		arg.pcCopyKeyFieldsFromObjectId(o);
		return arg;
	}

	public PersistenceCapable pcNewInstance(final org.apache.openjpa.enhance.StateManager stateManager, final boolean b) {
		final JpaJvmArg arg = new JpaJvmArg();
		if (b) {
			arg.pcClearFields();
		}
		arg.pcStateManager = stateManager;
		return arg;
	}

	// Registers the field metadata of this class with OpenJPA
	static {
		// The order here fixes the indices: jvmArg is 0 and stubId is 1.
		JpaJvmArg.pcFieldNames = new String[] { "jvmArg", "stubId" };
		// The first entry fills the stringClass cache, and the second entry reuses it.
		JpaJvmArg.pcFieldTypes = new Class[] { (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")), (stringClass != null) ? stringClass : (stringClass = classForName("java.lang.String")) };
		JpaJvmArg.pcFieldFlags = new byte[] { 26, 26 };
		PCRegistry.register((jpaJvmArgClass != null) ? jpaJvmArgClass : (jpaJvmArgClass = classForName("com.zaldarex.server.vie.server.stub.store.jpa.JpaJvmArg")), JpaJvmArg.pcFieldNames, JpaJvmArg.pcFieldTypes, JpaJvmArg.pcFieldFlags, JpaJvmArg.pcPCSuperclass, null, new JpaJvmArg());
	}

	protected static int pcGetManagedFieldCount() {
		return 2;
	}

	/**
	 * Index 0 stores the manager's value in jvmArg and 1 in stubId; any other index throws
	 * IllegalArgumentException.
	 */
	public void pcReplaceField(final int n) {
		switch (n - JpaJvmArg.pcInheritedFieldCount) {
		case 0: {
			this.jvmArg = this.pcStateManager.replaceStringField((PersistenceCapable) this, n);
			return;
		}
		case 1: {
			this.stubId = this.pcStateManager.replaceStringField((PersistenceCapable) this, n);
			return;
		}
		default: {
			throw new IllegalArgumentException();
		}
		}

	}

	public void pcReplaceFields(final int[] array) {
		int i = 0;
		while (i < array.length) {
			this.pcReplaceField(array[i]);
			++i;
		}
	}

	/**
	 * Supplies the current field value to the manager by the same index mapping.
	 */
	public void pcProvideField(final int n) {
		switch (n - JpaJvmArg.pcInheritedFieldCount) {
		case 0: {
			this.pcStateManager.providedStringField((PersistenceCapable) this, n, this.jvmArg);
			return;
		}
		case 1: {
			this.pcStateManager.providedStringField((PersistenceCapable) this, n, this.stubId);
			return;
		}
		default: {
			throw new IllegalArgumentException();
		}
		}
	}

	public void pcProvideFields(final int[] array) {
		int i = 0;
		while (i < array.length) {
			this.pcProvideField(array[i]);
			++i;
		}
	}

	protected void pcCopyField(final JpaJvmArg arg, final int n) {
		switch (n - JpaJvmArg.pcInheritedFieldCount) {
		case 0: {
			this.jvmArg = arg.jvmArg;
			return;
		}
		case 1: {
			this.stubId = arg.stubId;
			return;
		}
		default: {
			throw new IllegalArgumentException();
		}
		}
	}

	/**
	 * Both instances must share one non-null manager; mismatched managers throw
	 * IllegalArgumentException, and two null managers throw IllegalStateException.
	 */
	public void pcCopyFields(final Object o, final int[] array) {
		final JpaJvmArg arg = (JpaJvmArg) o;
		if (arg.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (this.pcStateManager == null) {
			throw new IllegalStateException();
		}
		int i = 0;
		while (i < array.length) {
			this.pcCopyField(arg, array[i]);
			++i;
		}
	}

	public Object pcGetGenericContext() {
		if (this.pcStateManager == null) {
			return null;
		}
		return this.pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (this.pcStateManager == null) {
			return null;
		}
		return this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.isDeleted();
	}

	/**
	 * Runs RedefinitionHelper.dirtyCheck before reading isDirty, using one local reference for
	 * both calls.
	 */
	public boolean pcIsDirty() {
		if (this.pcStateManager == null) {
			return false;
		}
		final org.apache.openjpa.enhance.StateManager pcStateManager = this.pcStateManager;
		RedefinitionHelper.dirtyCheck(pcStateManager);
		return pcStateManager.isDirty();
	}

	public boolean pcIsNew() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.serializing();
	}

	public void pcDirty(final String s) {
		if (this.pcStateManager == null) {
			return;
		}
		this.pcStateManager.dirty(s);
	}

	public org.apache.openjpa.enhance.StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		if (this.pcStateManager == null) {
			return null;
		}
		return this.pcStateManager.getVersion();
	}

	/**
	 * An existing manager chooses what replaces it; an unmanaged instance simply takes the
	 * argument.
	 */
	public void pcReplaceStateManager(final org.apache.openjpa.enhance.StateManager stateManager) throws SecurityException {
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
		} else {
			this.pcStateManager = stateManager;
		}
	}

	/**
	 * These key and object-id hooks are empty or return null because no key fields are registered.
	 */
	public void pcCopyKeyFieldsToObjectId(final FieldSupplier fieldSupplier, final Object o) {
	}

	public void pcCopyKeyFieldsToObjectId(final Object o) {
	}

	public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fieldConsumer, final Object o) {
	}

	public void pcCopyKeyFieldsFromObjectId(final Object o) {
	}

	public Object pcNewObjectIdInstance() {
		return null;
	}

	public Object pcNewObjectIdInstance(final Object o) {
		return null;
	}

	public static final String pcGetjvmArg(final JpaJvmArg arg) {
		if (arg.pcStateManager == null) {
			return arg.jvmArg;
		}
		arg.pcStateManager.accessingField(JpaJvmArg.pcInheritedFieldCount + 0);
		return arg.jvmArg;
	}

	/**
	 * When managed, the field is not written here; the manager receives the old and new values for
	 * index 0.
	 */
	public static final void pcSetjvmArg(final JpaJvmArg arg, final String jvmArg) {
		if (arg.pcStateManager == null) {
			arg.jvmArg = jvmArg;
			return;
		}
		arg.pcStateManager.settingStringField((PersistenceCapable) arg, JpaJvmArg.pcInheritedFieldCount + 0, arg.jvmArg, jvmArg, 0);
	}

	public static final String pcGetstubId(final JpaJvmArg arg) {
		if (arg.pcStateManager == null) {
			return arg.stubId;
		}
		arg.pcStateManager.accessingField(JpaJvmArg.pcInheritedFieldCount + 1);
		return arg.stubId;
	}

	public static final void pcSetstubId(final JpaJvmArg arg, final String stubId) {
		if (arg.pcStateManager == null) {
			arg.stubId = stubId;
			return;
		}
		arg.pcStateManager.settingStringField((PersistenceCapable) arg, JpaJvmArg.pcInheritedFieldCount + 1, arg.stubId, stubId, 0);
	}

	/**
	 * Gives the manager's answer when managed, TRUE for a detached-state token other than
	 * DESERIALIZED, and otherwise null, because pcisDetachedStateDefinitive returns false.
	 */
	public Boolean pcIsDetached() {
		if (this.pcStateManager != null) {
			return this.pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
		}
		if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
			return Boolean.TRUE;
		}
		return this.pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
	}

	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return this.pcDetachedState;
	}

	public void pcSetDetachedState(final Object pcDetachedState) {
		this.pcDetachedState = pcDetachedState;
	}

}
