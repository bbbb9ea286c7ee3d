/*
 * Persists one audit log record through JPA, with OpenJPA's PersistenceCapable contract
 * implemented directly in the class. Each mapped getter and setter carries its column mapping and,
 * when a StateManager is attached, reports the read or write to it; with no StateManager it
 * touches the field directly. Every persistent property has a fixed number, its position in
 * pcFieldNames plus pcInheritedFieldCount, and the getters, setters and the pcReplaceField,
 * pcProvideField and pcCopyField switches must all use the same numbers. A static block registers
 * the metadata arrays with PCRegistry when the class loads. Up to five message inserts are spread
 * over the columns VALUE1 to VALUE5.
 */
package com.zaldarex.server.container.server.audit.orm;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.SequenceGenerator;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.jdbc.Index;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * An audit log entry that contains all displayable information for the log
 * entry.
 */
@SuppressWarnings("serial")
@Entity
@Table(name = HibernateAuditEntry.TABLE_NAME)
@NamedQueries({
		// findAllUsers returns each distinct user value stored in the table once. deleteAll is a
		// JPQL bulk delete, so it runs in the database without loading the entities.
		@NamedQuery(name = HibernateAuditEntry.FIND_ALL_USERS_QUERY_NAME, query = "select distinct h.user from HibernateAuditEntry h"),
		@NamedQuery(name = HibernateAuditEntry.DELETE_ALL_QUERY_NAME, query = "delete from HibernateAuditEntry h") })
public class HibernateAuditEntry implements PersistenceCapable {
	/**
	 * The name of the table.
	 */
	public static final String TABLE_NAME = "AUDITLOGRECORD";

	/**
	 * The name of the class.
	 */
	public static final String CLASS_NAME = "HibernateAuditEntry";

	/**
	 * The name of the timestamp field.
	 */
	static final String TIMESTAMP_FIELD = "millis";

	/**
	 * The name of the user field.
	 */
	static final String USER_FIELD = "user";

	/**
	 * The name of the query that finds all distinct users for audit log
	 * entries.
	 */
	public static final String FIND_ALL_USERS_QUERY_NAME = CLASS_NAME + ".findAllUsers";

	/**
	 * The name of the query that deletes all audit log entries.
	 */
	public static final String DELETE_ALL_QUERY_NAME = CLASS_NAME + ".deleteAll";

	// Primary key filled from the sequence; it stays 0 until assigned, and pcIsDetached reads a
	// non-zero value as a sign that the instance was persisted before.
	private long id;

	private String loggerName;

	// Event time as a long; TIMESTAMP_FIELD names this property.
	private long millis;

	// Name of the user the entry belongs to; USER_FIELD names this property and the findAllUsers
	// query selects it.
	private String user;

	private String domain;

	private String environment;

	private String action;

	private String level;

	private String message;

	private String messageKey;

	// value1 to value5 hold the message inserts by position; getInserts and setInserts convert
	// between them and an array.
	private String value1;

	private String value2;

	private String value3;

	private String value4;

	private String value5;

	// The mapping annotations sit on the getter, so JPA uses property access for this entity and
	// every mapped property is declared on its getter.
	@SequenceGenerator(name = "AUDITLOGRECORDSEQUENCE", sequenceName = TABLE_NAME + "_SEQUENCE")
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "AUDITLOGRECORDSEQUENCE")
	@Column(name = "ID")
	public long getId() {
		// With no StateManager the entity is unmanaged, so the raw field is read directly.
		if (pcStateManager == null) {
			return pcgetId();
		}
		// Field number 3 is the position of "id" in pcFieldNames; accessingField lets the
		// StateManager load the value before the raw read.
		pcStateManager.accessingField(pcInheritedFieldCount + 3);
		return pcgetId();
	}

	public void setId(long id) {
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		// A managed entity does not write its own field: the StateManager gets the old and new
		// value so it can track the change and performs the write itself.
		pcStateManager.settingLongField(this, pcInheritedFieldCount + 3, pcgetId(), id, 0);
	}

	// Field number 5 is loggerName; the same read and write pattern as id applies.
	@Column(name = "LOGGERNAME")
	public String getLoggerName() {
		if (pcStateManager == null) {
			return pcgetLoggerName();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 5);
		return pcgetLoggerName();
	}

	public void setLoggerName(String loggerName) {
		if (pcStateManager == null) {
			pcsetLoggerName(loggerName);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 5, pcgetLoggerName(), loggerName, 0);
	}

	// The OpenJPA Index annotation names a database index on MILLIS; field number 8.
	@Column(name = "MILLIS")
	@Index(name = "millisIndex")
	public long getMillis() {
		if (pcStateManager == null) {
			return pcgetMillis();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 8);
		return pcgetMillis();
	}

	public void setMillis(long millis) {
		if (pcStateManager == null) {
			pcsetMillis(millis);
			return;
		}
		pcStateManager.settingLongField(this, pcInheritedFieldCount + 8, pcgetMillis(), millis, 0);
	}

	// Field number 1 is domain.
	@Column(name = "DOMAIN")
	public String getDomain() {
		if (pcStateManager == null) {
			return pcgetDomain();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetDomain();
	}

	public void setDomain(String domain) {
		if (pcStateManager == null) {
			pcsetDomain(domain);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetDomain(), domain, 0);
	}

	// Field number 2 is environment.
	@Column(name = "ENVIRONMENT")
	public String getEnvironment() {
		if (pcStateManager == null) {
			return pcgetEnvironment();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 2);
		return pcgetEnvironment();
	}

	public void setEnvironment(String environment) {
		if (pcStateManager == null) {
			pcsetEnvironment(environment);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, pcgetEnvironment(), environment, 0);
	}

	// Stored in column USER_NAME with its own index; field number 9.
	@Column(name = "USER_NAME")
	@JoinColumn(name = "USER_NAME")
	@Index(name = "userIndex")
	public String getUser() {
		if (pcStateManager == null) {
			return pcgetUser();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 9);
		return pcgetUser();
	}

	public void setUser(String user) {
		if (pcStateManager == null) {
			pcsetUser(user);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 9, pcgetUser(), user, 0);
	}

	// Field number 0 is action, which is indexed.
	@Column(name = "ACTION")
	@Index(name = "actionIndex")
	public String getAction() {
		if (pcStateManager == null) {
			return pcgetAction();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetAction();
	}

	public void setAction(String action) {
		if (pcStateManager == null) {
			pcsetAction(action);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetAction(), action, 0);
	}

	// Field number 4 is level.
	@Column(name = "LEVEL")
	public String getLevel() {
		if (pcStateManager == null) {
			return pcgetLevel();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 4);
		return pcgetLevel();
	}

	public void setLevel(String level) {
		if (pcStateManager == null) {
			pcsetLevel(level);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 4, pcgetLevel(), level, 0);
	}

	// Lob maps the message text to a large-object column; field number 6.
	@Lob
	@Column(name = "MESSAGE")
	public String getMessage() {
		if (pcStateManager == null) {
			return pcgetMessage();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 6);
		return pcgetMessage();
	}

	public void setMessage(String message) {
		if (pcStateManager == null) {
			pcsetMessage(message);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 6, pcgetMessage(), message, 0);
	}

	// Transient keeps this getter and setter pair from being mapped as a column. Non-null values
	// are collected in slot order, and nulls are skipped, so positions close up: value1 "a",
	// value2 null and value3 "c" give ["a", "c"].
	@Transient
	public String[] getInserts() {
		// The values are read through the public getters, so a managed entity loads them through
		// the StateManager first.
		List<String> inserts = new LinkedList<>();
		if (getValue1() != null)
			inserts.add(getValue1());
		if (getValue2() != null)
			inserts.add(getValue2());
		if (getValue3() != null)
			inserts.add(getValue3());
		if (getValue4() != null)
			inserts.add(getValue4());
		if (getValue5() != null)
			inserts.add(getValue5());
		// When every slot is null the result is an empty array, never null.
		if (inserts.size() == 0) {
			return new String[0];
		}
		return inserts.toArray(new String[inserts.size()]);
	}

	// Field number 10 is value1; value2 to value5 follow as 11 to 14.
	@Column(name = "VALUE1")
	public String getValue1() {
		if (pcStateManager == null) {
			return pcgetValue1();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 10);
		return pcgetValue1();
	}

	public void setValue1(String value1) {
		if (pcStateManager == null) {
			pcsetValue1(value1);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 10, pcgetValue1(), value1, 0);
	}

	@Column(name = "VALUE2")
	public String getValue2() {
		if (pcStateManager == null) {
			return pcgetValue2();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 11);
		return pcgetValue2();
	}

	public void setValue2(String value2) {
		if (pcStateManager == null) {
			pcsetValue2(value2);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 11, pcgetValue2(), value2, 0);
	}

	@Column(name = "VALUE3")
	public String getValue3() {
		if (pcStateManager == null) {
			return pcgetValue3();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 12);
		return pcgetValue3();
	}

	public void setValue3(String value3) {
		if (pcStateManager == null) {
			pcsetValue3(value3);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 12, pcgetValue3(), value3, 0);
	}

	@Column(name = "VALUE4")
	public String getValue4() {
		if (pcStateManager == null) {
			return pcgetValue4();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 13);
		return pcgetValue4();
	}

	public void setValue4(String value4) {
		if (pcStateManager == null) {
			pcsetValue4(value4);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 13, pcgetValue4(), value4, 0);
	}

	@Column(name = "VALUE5")
	public String getValue5() {
		if (pcStateManager == null) {
			return pcgetValue5();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 14);
		return pcgetValue5();
	}

	public void setValue5(String value5) {
		if (pcStateManager == null) {
			pcsetValue5(value5);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 14, pcgetValue5(), value5, 0);
	}

	// Writes element k into slot k+1 through the public setters, so a managed entity records each
	// change. Slots past the array's length keep their old values: setInserts(["x", "y"]) on an
	// entry whose value3 is "z" leaves value3 alone, and getInserts then returns [x, y, z].
	public void setInserts(String[] inserts) {
		// A null or empty array returns at once and leaves every slot as it was.
		if (inserts == null || inserts.length == 0) {
			return;
		} else if (inserts.length > 5) {
			throw new IllegalStateException("Unable to process a string with more than 5 inserts");
		} else {
			for (int k = 0; k < inserts.length; k++) {
				switch (k) {
					case 0:
						setValue1(inserts[k]);
						break;
					case 1:
						setValue2(inserts[k]);
						break;
					case 2:
						setValue3(inserts[k]);
						break;
					case 3:
						setValue4(inserts[k]);
						break;
					case 4:
						setValue5(inserts[k]);
						break;
					default:
						throw new IllegalStateException("Unable to process a string with more than 5 inserts");

				}
			}
		}
	}

	// Field number 7 is messageKey.
	@Column(name = "MESSAGEKEY")
	public String getMessageKey() {
		if (pcStateManager == null) {
			return pcgetMessageKey();
		}
		pcStateManager.accessingField(pcInheritedFieldCount + 7);
		return pcgetMessageKey();
	}

	public void setMessageKey(String messageKey) {
		if (pcStateManager == null) {
			pcsetMessageKey(messageKey);
			return;
		}
		pcStateManager.settingStringField(this, pcInheritedFieldCount + 7, pcgetMessageKey(), messageKey, 0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the standard 31-multiplier scheme over the same nine properties that equals
		// compares. messageKey and the five insert values are not included.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getAction() == null) ? 0 : getAction().hashCode());
		result = prime * result + ((getDomain() == null) ? 0 : getDomain().hashCode());
		result = prime * result + ((getEnvironment() == null) ? 0 : getEnvironment().hashCode());
		// Folds the long into an int by XOR-ing its high and low words. id 5 gives 5; a value of
		// 2^32+1 gives 0x100000000 after the XOR, which truncates to 0.
		result = prime * result + (int) (getId() ^ (getId() >>> 32));
		result = prime * result + ((getLevel() == null) ? 0 : getLevel().hashCode());
		result = prime * result + ((getLoggerName() == null) ? 0 : getLoggerName().hashCode());
		result = prime * result + ((getMessage() == null) ? 0 : getMessage().hashCode());
		result = prime * result + (int) (getMillis() ^ (getMillis() >>> 32));
		result = prime * result + ((getUser() == null) ? 0 : getUser().hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Compares action, domain, environment, id, level, loggerName, message, millis and user
		// through the getters, so a managed entity loads each one first.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so an instance of a subclass is never equal to an
		// instance of this class.
		if (getClass() != obj.getClass())
			return false;
		HibernateAuditEntry other = (HibernateAuditEntry) obj;
		if (getAction() == null) {
			if (other.getAction() != null)
				return false;
		} else if (!getAction().equals(other.getAction()))
			return false;
		if (getDomain() == null) {
			if (other.getDomain() != null)
				return false;
		} else if (!getDomain().equals(other.getDomain()))
			return false;
		if (getEnvironment() == null) {
			if (other.getEnvironment() != null)
				return false;
		} else if (!getEnvironment().equals(other.getEnvironment()))
			return false;
		if (getId() != other.getId())
			return false;
		if (getLevel() == null) {
			if (other.getLevel() != null)
				return false;
		} else if (!getLevel().equals(other.getLevel()))
			return false;
		if (getLoggerName() == null) {
			if (other.getLoggerName() != null)
				return false;
		} else if (!getLoggerName().equals(other.getLoggerName()))
			return false;
		if (getMessage() == null) {
			if (other.getMessage() != null)
				return false;
		} else if (!getMessage().equals(other.getMessage()))
			return false;
		if (getMillis() != other.getMillis())
			return false;
		if (getUser() == null) {
			if (other.getUser() != null)
				return false;
		} else if (!getUser().equals(other.getUser()))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Builds the text from the getters; messageKey is printed under the label messageId, and
		// the inserts come from getInserts, so null slots are left out.
		return "HibernateAuditEntry [id=" + getId() + ", loggerName=" + getLoggerName() + ", millis=" + getMillis() + ", user=" + getUser() + ", domain="
				+ getDomain() + ", environment=" + getEnvironment() + ", action=" + getAction() + ", level=" + getLevel() + ", message=" + getMessage()
				+ ", messageId=" + getMessageKey() + ", inserts=" + Arrays.toString(getInserts()) + "]";
	}

	// OpenJPA enhancement metadata and state management
	private static int pcInheritedFieldCount;

	// The managed field names in alphabetical order; the index of each name is the field number
	// used throughout the class, so the order must not change without renumbering every switch and
	// accessor.
	private static String[] pcFieldNames = new String[] { "action", "domain", "environment", "id", "level", "loggerName", "message", "messageKey",
			"millis", "user", "value1", "value2", "value3", "value4", "value5" };

	// The types run parallel to pcFieldNames, and the id and millis entries are long. stringClass
	// is resolved on first use because this initializer runs before the field's own declaration
	// further down.
	private static Class[] pcFieldTypes = new Class[] { (HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass
			: (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			long.class,
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			long.class,
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))),
			(HibernateAuditEntry.stringClass != null ? HibernateAuditEntry.stringClass : (HibernateAuditEntry.stringClass = HibernateAuditEntry.loadClass("java.lang.String"))) };

	// Holds one flag byte per field, in the same order as pcFieldNames; all fifteen have the same
	// value.
	private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26 };

	// Null means there is no persistent superclass to register.
	private static Class pcPCSuperclass = null;

	// Null while the entity is unmanaged. Every accessor checks it before deciding whether to go
	// through OpenJPA.
	protected transient StateManager pcStateManager;

	static {
		// Runs after the metadata arrays above are initialized, because static initializers run in
		// textual order. It registers the class, its alias and a prototype instance, which the
		// pcNewInstance methods can use to create more instances.
		PCRegistry.register(HibernateAuditEntry.hibernateAuditEntryClass != null ? HibernateAuditEntry.hibernateAuditEntryClass
				: (HibernateAuditEntry.hibernateAuditEntryClass = HibernateAuditEntry.loadClass("com.zaldarex.server.container.server.audit.orm.HibernateAuditEntry")),
				HibernateAuditEntry.pcFieldNames, HibernateAuditEntry.pcFieldTypes, HibernateAuditEntry.pcFieldFlags, HibernateAuditEntry.pcPCSuperclass,
				"HibernateAuditEntry", new HibernateAuditEntry());
	}

	// Reports the fixed contract version that this class's pc methods implement.
	public int pcGetEnhancementContractVersion() {
		return 196634845;
	}

	// Declared without an initializer, so the value already stored by the pcFieldTypes initializer
	// is not reset to null when class initialization reaches this line.
	static Class stringClass;

	// Also has no initializer, so the value cached by the static block survives; adding one would
	// clear it after registration.
	static Class hibernateAuditEntryClass;

	// Turns a missing class into NoClassDefFoundError, which is an Error, so it can be thrown from
	// static initializers without a checked exception.
	static Class loadClass(final String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// Resets all fifteen fields to null, or to 0L for id and millis, through the raw setters, so
	// no StateManager sees the change.
	protected void pcClearFields() {
		pcsetAction(null);
		pcsetDomain(null);
		pcsetEnvironment(null);
		pcsetId(0L);
		pcsetLevel(null);
		pcsetLoggerName(null);
		pcsetMessage(null);
		pcsetMessageKey(null);
		pcsetMillis(0L);
		pcsetUser(null);
		pcsetValue1(null);
		pcsetValue2(null);
		pcsetValue3(null);
		pcsetValue4(null);
		pcsetValue5(null);
	}

	// Creates an instance for the given StateManager and fills its key from the object id. oid
	// must be a LongId, or the cast in pcCopyKeyFieldsFromObjectId fails.
	public PersistenceCapable pcNewInstance(final StateManager pcStateManager, final Object oid, final boolean clearFields) {
		final HibernateAuditEntry hibernateAuditEntry = new HibernateAuditEntry();
		if (clearFields) {
			hibernateAuditEntry.pcClearFields();
		}
		// The StateManager is attached before the key is copied; the copy uses the raw setter and
		// does not report to it.
		hibernateAuditEntry.pcStateManager = pcStateManager;
		hibernateAuditEntry.pcCopyKeyFieldsFromObjectId(oid);
		return hibernateAuditEntry;
	}

	// Same as the overload above but leaves id at its default.
	public PersistenceCapable pcNewInstance(final StateManager pcStateManager, final boolean clearFields) {
		final HibernateAuditEntry hibernateAuditEntry = new HibernateAuditEntry();
		if (clearFields) {
			hibernateAuditEntry.pcClearFields();
		}
		hibernateAuditEntry.pcStateManager = pcStateManager;
		return hibernateAuditEntry;
	}

	// Must equal the length of pcFieldNames and the number of cases in each field switch.
	protected static int pcGetManagedFieldCount() {
		return 15;
	}

	// Stores into one field the value that the StateManager supplies for that field number.
	public void pcReplaceField(final int field) {
		// Converts the absolute field number into an index in this class's own field list; a
		// negative result belongs to no field here.
		final int relativeField = field - pcInheritedFieldCount;
		if (relativeField < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeField) {
			case 0: {
				pcsetAction(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 1: {
				pcsetDomain(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 2: {
				pcsetEnvironment(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 3: {
				pcsetId(pcStateManager.replaceLongField(this, field));
				break;
			}
			case 4: {
				pcsetLevel(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 5: {
				pcsetLoggerName(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 6: {
				pcsetMessage(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 7: {
				pcsetMessageKey(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 8: {
				pcsetMillis(pcStateManager.replaceLongField(this, field));
				break;
			}
			case 9: {
				pcsetUser(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 10: {
				pcsetValue1(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 11: {
				pcsetValue2(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 12: {
				pcsetValue3(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 13: {
				pcsetValue4(pcStateManager.replaceStringField(this, field));
				break;
			}
			case 14: {
				pcsetValue5(pcStateManager.replaceStringField(this, field));
				break;
			}
			// A field number past 14 is also rejected with IllegalArgumentException.
			default: {
				throw new IllegalArgumentException();
			}
		}
	}

	// Replaces the fields one at a time in array order; a bad number stops the loop with an
	// exception, after the earlier fields are already replaced.
	public void pcReplaceFields(final int[] fields) {
		for (int i = 0; i < fields.length; ++i) {
			pcReplaceField(fields[i]);
		}
	}

	// The reverse of pcReplaceField: passes the current raw value of one field to the
	// StateManager.
	public void pcProvideField(final int field) {
		final int relativeField = field - pcInheritedFieldCount;
		if (relativeField < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeField) {
			case 0: {
				pcStateManager.providedStringField(this, field, pcgetAction());
				break;
			}
			case 1: {
				pcStateManager.providedStringField(this, field, pcgetDomain());
				break;
			}
			case 2: {
				pcStateManager.providedStringField(this, field, pcgetEnvironment());
				break;
			}
			case 3: {
				pcStateManager.providedLongField(this, field, pcgetId());
				break;
			}
			case 4: {
				pcStateManager.providedStringField(this, field, pcgetLevel());
				break;
			}
			case 5: {
				pcStateManager.providedStringField(this, field, pcgetLoggerName());
				break;
			}
			case 6: {
				pcStateManager.providedStringField(this, field, pcgetMessage());
				break;
			}
			case 7: {
				pcStateManager.providedStringField(this, field, pcgetMessageKey());
				break;
			}
			case 8: {
				pcStateManager.providedLongField(this, field, pcgetMillis());
				break;
			}
			case 9: {
				pcStateManager.providedStringField(this, field, pcgetUser());
				break;
			}
			case 10: {
				pcStateManager.providedStringField(this, field, pcgetValue1());
				break;
			}
			case 11: {
				pcStateManager.providedStringField(this, field, pcgetValue2());
				break;
			}
			case 12: {
				pcStateManager.providedStringField(this, field, pcgetValue3());
				break;
			}
			case 13: {
				pcStateManager.providedStringField(this, field, pcgetValue4());
				break;
			}
			case 14: {
				pcStateManager.providedStringField(this, field, pcgetValue5());
				break;
			}
			default: {
				throw new IllegalArgumentException();
			}
		}
	}

	// Provides the fields in array order; an invalid number throws after the earlier ones were
	// already provided.
	public void pcProvideFields(final int[] fields) {
		for (int i = 0; i < fields.length; ++i) {
			pcProvideField(fields[i]);
		}
	}

	// Copies one raw field value from the other instance into this one without notifying the
	// StateManager.
	protected void pcCopyField(final HibernateAuditEntry hibernateAuditEntry, final int field) {
		final int relativeField = field - pcInheritedFieldCount;
		if (relativeField < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeField) {
			case 0: {
				pcsetAction(hibernateAuditEntry.pcgetAction());
				break;
			}
			case 1: {
				pcsetDomain(hibernateAuditEntry.pcgetDomain());
				break;
			}
			case 2: {
				pcsetEnvironment(hibernateAuditEntry.pcgetEnvironment());
				break;
			}
			case 3: {
				pcsetId(hibernateAuditEntry.pcgetId());
				break;
			}
			case 4: {
				pcsetLevel(hibernateAuditEntry.pcgetLevel());
				break;
			}
			case 5: {
				pcsetLoggerName(hibernateAuditEntry.pcgetLoggerName());
				break;
			}
			case 6: {
				pcsetMessage(hibernateAuditEntry.pcgetMessage());
				break;
			}
			case 7: {
				pcsetMessageKey(hibernateAuditEntry.pcgetMessageKey());
				break;
			}
			case 8: {
				pcsetMillis(hibernateAuditEntry.pcgetMillis());
				break;
			}
			case 9: {
				pcsetUser(hibernateAuditEntry.pcgetUser());
				break;
			}
			case 10: {
				pcsetValue1(hibernateAuditEntry.pcgetValue1());
				break;
			}
			case 11: {
				pcsetValue2(hibernateAuditEntry.pcgetValue2());
				break;
			}
			case 12: {
				pcsetValue3(hibernateAuditEntry.pcgetValue3());
				break;
			}
			case 13: {
				pcsetValue4(hibernateAuditEntry.pcgetValue4());
				break;
			}
			case 14: {
				pcsetValue5(hibernateAuditEntry.pcgetValue5());
				break;
			}
			default: {
				throw new IllegalArgumentException();
			}
		}
	}

	// The argument must be a HibernateAuditEntry, or the cast throws ClassCastException.
	public void pcCopyFields(final Object o, final int[] fields) {
		final HibernateAuditEntry hibernateAuditEntry = (HibernateAuditEntry) o;
		// Copying is only allowed between instances managed by the same StateManager.
		if (hibernateAuditEntry.pcStateManager != pcStateManager) {
			throw new IllegalArgumentException();
		}
		// This check runs second: if both StateManagers are null the first check passes and this
		// one throws IllegalStateException.
		if (pcStateManager == null) {
			throw new IllegalStateException();
		}
		for (int i = 0; i < fields.length; ++i) {
			pcCopyField(hibernateAuditEntry, fields[i]);
		}
	}

	// This method and the status queries below return null or false for an unmanaged entity, and
	// otherwise ask the StateManager.
	public Object pcGetGenericContext() {
		if (pcStateManager == null) {
			return null;
		}
		return pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (pcStateManager == null) {
			return null;
		}
		return pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isDeleted();
	}

	// The StateManager is read once into a local, so the dirty check and the isDirty call use the
	// same object.
	public boolean pcIsDirty() {
		if (pcStateManager == null) {
			return false;
		}
		final StateManager pcStateManager = this.pcStateManager;
		// Runs OpenJPA's dirty check for the StateManager before asking whether it is dirty.
		RedefinitionHelper.dirtyCheck(pcStateManager);
		return pcStateManager.isDirty();
	}

	public boolean pcIsNew() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (pcStateManager == null) {
			return false;
		}
		return pcStateManager.serializing();
	}

	// For an unmanaged entity the call does nothing.
	public void pcDirty(final String fieldName) {
		if (pcStateManager == null) {
			return;
		}
		pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	public Object pcGetVersion() {
		if (pcStateManager == null) {
			return null;
		}
		return pcStateManager.getVersion();
	}

	// When a StateManager is already attached it decides which StateManager takes over, so the new
	// one is installed only through it; otherwise the argument is set directly.
	public void pcReplaceStateManager(final StateManager pcStateManager) throws SecurityException {
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(pcStateManager);
		} else {
			this.pcStateManager = pcStateManager;
		}
	}

	// Both overloads throw InternalException unconditionally, so the key is only ever copied from
	// an object id into the entity and never the other way.
	public void pcCopyKeyFieldsToObjectId(final FieldSupplier fieldSupplier, final Object o) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(final Object o) {
		throw new InternalException();
	}

	// The id is handed to the consumer at field number 3, the id slot; o must be a LongId.
	public void pcCopyKeyFieldsFromObjectId(final FieldConsumer fieldConsumer, final Object o) {
		final LongId longId = (LongId) o;
		fieldConsumer.storeLongField(3 + pcInheritedFieldCount, longId.getId());
	}

	// Writes the id from the LongId straight into the field, without involving the StateManager.
	public void pcCopyKeyFieldsFromObjectId(final Object o) {
		pcsetId(((LongId) o).getId());
	}

	// Builds a LongId for this class from a String; any other argument type fails the cast.
	public Object pcNewObjectIdInstance(final Object o) {
		return new LongId(HibernateAuditEntry.hibernateAuditEntryClass != null ? HibernateAuditEntry.hibernateAuditEntryClass
				: (HibernateAuditEntry.hibernateAuditEntryClass = HibernateAuditEntry.loadClass("com.zaldarex.server.container.server.audit.orm.HibernateAuditEntry")),
				(String) o);
	}

	// Builds the object id from the current raw id, without calling accessingField first.
	public Object pcNewObjectIdInstance() {
		return new LongId(HibernateAuditEntry.hibernateAuditEntryClass != null ? HibernateAuditEntry.hibernateAuditEntryClass
				: (HibernateAuditEntry.hibernateAuditEntryClass = HibernateAuditEntry.loadClass("com.zaldarex.server.container.server.audit.orm.HibernateAuditEntry")),
				pcgetId());
	}

	// Transient so that Java serialization leaves it out; pcIsDetached reads it through
	// pcGetDetachedState.
	private transient Object pcDetachedState;

	// The raw pcget and pcset accessors read or write the fields without any StateManager call.
	// The public accessors and the OpenJPA callbacks use them to reach the stored values.
	protected String pcgetAction() {
		return action;
	}

	protected void pcsetAction(final String action) {
		this.action = action;
	}

	protected String pcgetDomain() {
		return domain;
	}

	protected void pcsetDomain(final String domain) {
		this.domain = domain;
	}

	protected String pcgetEnvironment() {
		return environment;
	}

	protected void pcsetEnvironment(final String environment) {
		this.environment = environment;
	}

	protected long pcgetId() {
		return id;
	}

	protected void pcsetId(final long id) {
		this.id = id;
	}

	protected String pcgetLevel() {
		return level;
	}

	protected void pcsetLevel(final String level) {
		this.level = level;
	}

	protected String pcgetLoggerName() {
		return loggerName;
	}

	protected void pcsetLoggerName(final String loggerName) {
		this.loggerName = loggerName;
	}

	protected String pcgetMessage() {
		return message;
	}

	protected void pcsetMessage(final String message) {
		this.message = message;
	}

	protected String pcgetMessageKey() {
		return messageKey;
	}

	protected void pcsetMessageKey(final String messageKey) {
		this.messageKey = messageKey;
	}

	protected long pcgetMillis() {
		return millis;
	}

	protected void pcsetMillis(final long millis) {
		this.millis = millis;
	}

	protected String pcgetUser() {
		return user;
	}

	protected void pcsetUser(final String user) {
		this.user = user;
	}

	protected String pcgetValue1() {
		return value1;
	}

	protected void pcsetValue1(final String value1) {
		this.value1 = value1;
	}

	protected String pcgetValue2() {
		return value2;
	}

	protected void pcsetValue2(final String value2) {
		this.value2 = value2;
	}

	protected String pcgetValue3() {
		return value3;
	}

	protected void pcsetValue3(final String value3) {
		this.value3 = value3;
	}

	protected String pcgetValue4() {
		return value4;
	}

	protected void pcsetValue4(final String value4) {
		this.value4 = value4;
	}

	protected String pcgetValue5() {
		return value5;
	}

	protected void pcsetValue5(final String value5) {
		this.value5 = value5;
	}

	// Answers TRUE, FALSE, or null when the state cannot be decided. Checks run in order: the
	// StateManager's view, then a detached-state object, then a non-zero id.
	public Boolean pcIsDetached() {
		if (pcStateManager != null) {
			if (pcStateManager.isDetached()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		} else if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
			return Boolean.TRUE;
		} else if (pcgetId() != 0L) {
			return Boolean.TRUE;
		} else if (!pcisDetachedStateDefinitive()) {
			return null;
		} else {
			return Boolean.FALSE;
		}
	}

	// Returns false, which makes pcIsDetached return null rather than FALSE when nothing else
	// decides.
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	// Stores whatever object OpenJPA passes in, including null, with no checks.
	public void pcSetDetachedState(final Object pcDetachedState) {
		this.pcDetachedState = pcDetachedState;
	}
}
