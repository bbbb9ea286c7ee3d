/*
 * Defines the persistent form of a stored scenario: one row per scenario, keyed by a generated id
 * and scoped by domain id and environment name, with the scenario text kept in a large-object
 * column. Named queries find all scenarios, find one by domain, environment and name, or
 * bulk-delete by domain or by domain and environment. The class also carries OpenJPA's
 * persistence-capable contract by hand. While an instance is attached, a state manager receives
 * every field read and write through the static pcGet and pcSet accessors and the numbered
 * pcReplaceField and pcProvideField switches. While it is detached or new, those accessors read
 * and write the fields directly.
 */
package com.zaldarex.server.vie.server.scenarios.orm;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.LongId;

/**
 * JPQL refers to the entity name JpaScenario, while rows live in the Scenario table. The named
 * queries below must use the entity name.
 */
@Entity(name = "JpaScenario")
@Table(name = "Scenario")
@NamedQueries({
  // Callers must bind the parameters named domain_id, env_name and name exactly as written here.
  // deleteByDomainId removes a domain's scenarios in every environment, while
  // deleteByDomainIdAndEnvName limits the delete to one environment.
  @NamedQuery(name = "Scenario.findAll", query = "select s from JpaScenario s"),
  @NamedQuery(name = "Scenario.deleteByDomainId", query = "delete from JpaScenario s where s.domainId = :domain_id"),
  @NamedQuery(name = "Scenario.deleteByDomainIdAndEnvName", query = "delete from JpaScenario s where s.domainId = :domain_id and s.environmentName = :env_name"),
  @NamedQuery(name = "Scenario.findByName", query = "select s from JpaScenario s where s.domainId = :domain_id AND s.environmentName = :env_name AND s.name = :name")
})
public class JpaScenario implements PersistenceCapable {
  // These two values repeat the @Table and @Entity names above and must be changed together with
  // them.
  public static final String TABLE_NAME = "Scenario";
  public static final String ENTITY_NAME = "JpaScenario";

  // Each constant must equal a @NamedQuery name above. A mismatch only shows up when
  // createNamedQuery is called.
  public static final String FIND_ALL_QUERY_NAME = "Scenario.findAll";
  public static final String DELETE_BY_DOMAIN_ID_QUERY_NAME = "Scenario.deleteByDomainId";
  public static final String DELETE_BY_DOMAIN_ID_AND_ENV_NAME_QUERY_NAME = "Scenario.deleteByDomainIdAndEnvName";
  public static final String FIND_BY_NAME_QUERY_NAME = "Scenario.findByName";

  // Kept without arguments because pcNewInstance and the template instance registered in the
  // static block both create instances through it.
  JpaScenario() {
    // for openjpa
  }

  // id stays null here. The database assigns it on insert through the IDENTITY strategy.
  public JpaScenario(Long domainId, String environmentName, String name, String owner, String scenario) {
    // Assigning fields directly matches what the pcSet accessors do here, because a freshly
    // constructed instance has no state manager yet.
    this.domainId = domainId;
    this.environmentName = environmentName;
    this.name = name;
    this.owner = owner;
    this.scenario = scenario;
  }

  // generatorVersion names the form of the stored scenario XML.
  public JpaScenario(Long domainId, String environmentName, String name, String owner, String scenario,
      String generatorVersion) {
    this(domainId, environmentName, name, owner, scenario);
    this.generatorVersion = generatorVersion;
  }

  // Only name, owner, scenario and generatorVersion are copied. id, domainId and environmentName
  // are kept, so an update never moves a scenario to another domain or environment.
  public void updateFrom(JpaScenario otherScenario) {
    // The values go through the pcSet accessors so that a managed target reports each change to
    // its state manager. A plain assignment would bypass settingStringField, and the change could
    // go unnoticed.
    pcSetname(this, otherScenario.name);
    pcSetowner(this, otherScenario.owner);
    pcSetscenario(this, otherScenario.scenario);
    pcSetgeneratorVersion(this, otherScenario.generatorVersion);
  }

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  public Long id;

  public String name;

  public String owner;

  public Long domainId;

  public String environmentName;

  // Stored as a large object, so the scenario text is not bound by an ordinary string column
  // length.
  @Lob
  public String scenario;

  // Left null by the five-argument constructor.
  public String generatorVersion;

  // Uses the same fields as equals, leaving out domainId and environmentName. The hash changes
  // once persisting assigns an id, so unsaved instances should not sit in hash sets across a
  // persist.
  @Override
  public int hashCode() {
    // Folds four fields with multiplier 31. For example, when id, name, owner and scenario are all
    // null, the result goes 1, 31, 961, 29791, 923521. generatorVersion is left out as well.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((id == null) ? 0 : id.hashCode());
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + ((owner == null) ? 0 : owner.hashCode());
    result = prime * result + ((scenario == null) ? 0 : scenario.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // generatorVersion is not compared, so two scenarios that differ only in it are equal.
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Instances of a subclass never compare equal.
    if (getClass() != obj.getClass())
      return false;
    JpaScenario other = (JpaScenario) obj;
    // Two unsaved instances both have a null id, so they are equal when name, owner and scenario
    // match.
    if (id == null) {
      if (other.id != null)
        return false;
    } else if (!id.equals(other.id))
      return false;
    if (name == null) {
      if (other.name != null)
        return false;
    } else if (!name.equals(other.name))
      return false;
    if (owner == null) {
      if (other.owner != null)
        return false;
    } else if (!owner.equals(other.owner))
      return false;
    if (scenario == null) {
      if (other.scenario != null)
        return false;
    } else if (!scenario.equals(other.scenario))
      return false;
    return true;
  }

  @Override
  public String toString() {
    // Prints the scenario text under the label stubConfiguration, and leaves out domainId,
    // environmentName and generatorVersion.
    return "Scenario [id=" + id + ", owner=" + owner + ", name=" + name + ", stubConfiguration=" + scenario + "]";
  }


    // ---- OpenJPA enhancement: field numbers follow the alphabetical order of pcFieldNames. ----

    protected transient StateManager pcStateManager;
    // Holds the detached state, which pcIsDetached compares against the interface's DESERIALIZED
    // marker.
    private transient Object pcDetachedState;
    // Nothing shown assigns this, so it stays 0 and absolute field numbers equal the local indexes
    // 0 to 6 used in the switches below.
    private static int pcInheritedFieldCount;
    // Index order here must match pcFieldTypes, pcFieldFlags, every switch case and the offsets in
    // the accessors. For example, index 3 is id and index 6 is scenario.
    private static final String[] pcFieldNames = { "domainId", "environmentName", "generatorVersion", "id", "name", "owner", "scenario" };
    private static final Class<?>[] pcFieldTypes = { Long.class, String.class, String.class, Long.class, String.class, String.class, String.class };
    private static final byte[] pcFieldFlags = { 26, 26, 26, 26, 26, 26, 26 };

    static {
        // Runs once when the class loads, registering the field metadata, the alias that matches
        // the entity name, and a template instance with the registry.
        PCRegistry.register(JpaScenario.class, pcFieldNames, pcFieldTypes, pcFieldFlags, null, "JpaScenario", new JpaScenario());
    }

    protected static int pcGetManagedFieldCount() {
        // Must equal the length of pcFieldNames.
        return 7;
    }

    @Override
    public int pcGetEnhancementContractVersion() { return 196634845; }
    protected void pcClearFields() { domainId = null; environmentName = null; generatorVersion = null; id = null; name = null; owner = null; scenario = null; }
    // The instance is created first, optionally cleared, then bound to the manager. Only after
    // that is the id copied out of the object id, which must be a LongId.
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) { JpaScenario result = new JpaScenario(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; result.pcCopyKeyFieldsFromObjectId(objectId); return result; }
    @Override
    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) { JpaScenario result = new JpaScenario(); if (clearFields) { result.pcClearFields(); } result.pcStateManager = stateManager; return result; }
    @Override
    public Object pcNewObjectIdInstance() { return new LongId(JpaScenario.class, id); }
    @Override
    public Object pcNewObjectIdInstance(Object key) { return key instanceof String ? new LongId(JpaScenario.class, (String) key) : new LongId(JpaScenario.class, (Long) key); }
    @Override
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object objectId) { throw new InternalException(); }
    @Override
    public void pcCopyKeyFieldsToObjectId(Object objectId) { throw new InternalException(); }
    @Override
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object objectId) { consumer.storeObjectField(3 + pcInheritedFieldCount, Long.valueOf(((LongId) objectId).getId())); }
    public void pcCopyKeyFieldsFromObjectId(Object objectId) { id = Long.valueOf(((LongId) objectId).getId()); }
    @Override
    public Object pcGetGenericContext() { return pcStateManager == null ? null : pcStateManager.getGenericContext(); }
    @Override
    public Object pcFetchObjectId() { return pcStateManager == null ? null : pcStateManager.fetchObjectId(); }
    @Override
    public boolean pcIsDeleted() { return pcStateManager == null ? false : pcStateManager.isDeleted(); }
    @Override
    public boolean pcIsDirty() { if (pcStateManager == null) return false; StateManager stateManager = pcStateManager; RedefinitionHelper.dirtyCheck(stateManager); return stateManager.isDirty(); }
    @Override
    public boolean pcIsNew() { return pcStateManager == null ? false : pcStateManager.isNew(); }
    @Override
    public boolean pcIsPersistent() { return pcStateManager == null ? false : pcStateManager.isPersistent(); }
    @Override
    public boolean pcIsTransactional() { return pcStateManager == null ? false : pcStateManager.isTransactional(); }
    public boolean pcSerializing() { return pcStateManager == null ? false : pcStateManager.serializing(); }
    @Override
    public void pcDirty(String fieldName) { if (pcStateManager == null) return; pcStateManager.dirty(fieldName); }
    @Override
    public StateManager pcGetStateManager() { return pcStateManager; }
    @Override
    public Object pcGetVersion() { return pcStateManager == null ? null : pcStateManager.getVersion(); }
    @Override
    public void pcReplaceStateManager(StateManager stateManager) throws SecurityException { if (pcStateManager != null) { pcStateManager = pcStateManager.replaceStateManager(stateManager); } else { pcStateManager = stateManager; } }
    @Override
    public Boolean pcIsDetached() { if (pcStateManager != null) { return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE; } if (pcDetachedState != null && pcDetachedState != DESERIALIZED) { return Boolean.TRUE; } return null; }
    @Override
    public Object pcGetDetachedState() { return pcDetachedState; }
    @Override
    public void pcSetDetachedState(Object detachedState) { pcDetachedState = detachedState; }

    @Override
    public void pcReplaceField(int n) {
        // Maps a field number onto a field. For example, n = 4 sets name from the manager's value.
        // Numbers outside 0 to 6 throw IllegalArgumentException.
        switch (n - pcInheritedFieldCount) {
            // Long fields use the object variant with a cast, and String fields use the string
            // variant.
            case 0: domainId = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 1: environmentName = pcStateManager.replaceStringField(this, n); break;
            case 2: generatorVersion = pcStateManager.replaceStringField(this, n); break;
            case 3: id = (Long) pcStateManager.replaceObjectField(this, n); break;
            case 4: name = pcStateManager.replaceStringField(this, n); break;
            case 5: owner = pcStateManager.replaceStringField(this, n); break;
            case 6: scenario = pcStateManager.replaceStringField(this, n); break;
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcReplaceFields(int[] fieldNumbers) { for (int n : fieldNumbers) { pcReplaceField(n); } }

    @Override
    public void pcProvideField(int n) {
        // Works in the opposite direction to pcReplaceField, handing each current value to the
        // manager under the same numbering.
        switch (n - pcInheritedFieldCount) {
            case 0: pcStateManager.providedObjectField(this, n, domainId); break;
            case 1: pcStateManager.providedStringField(this, n, environmentName); break;
            case 2: pcStateManager.providedStringField(this, n, generatorVersion); break;
            case 3: pcStateManager.providedObjectField(this, n, id); break;
            case 4: pcStateManager.providedStringField(this, n, name); break;
            case 5: pcStateManager.providedStringField(this, n, owner); break;
            case 6: pcStateManager.providedStringField(this, n, scenario); break;
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcProvideFields(int[] fieldNumbers) { for (int n : fieldNumbers) { pcProvideField(n); } }

    // Assigns the source's value directly, without telling any state manager.
    protected void pcCopyField(JpaScenario source, int n) {
        switch (n - pcInheritedFieldCount) {
            case 0: domainId = source.domainId; break;
            case 1: environmentName = source.environmentName; break;
            case 2: generatorVersion = source.generatorVersion; break;
            case 3: id = source.id; break;
            case 4: name = source.name; break;
            case 5: owner = source.owner; break;
            case 6: scenario = source.scenario; break;
            default: throw new IllegalArgumentException();
        }
    }

    @Override
    public void pcCopyFields(Object pcSourceObject, int[] fieldNumbers) {
        JpaScenario source = (JpaScenario) pcSourceObject;
        // The mismatch check comes first. Two unmanaged instances therefore pass it, since both
        // managers are null, and then fail on the next line with IllegalStateException.
        if (source.pcStateManager != pcStateManager) { throw new IllegalArgumentException(); }
        if (pcStateManager == null) { throw new IllegalStateException(); }
        for (int n : fieldNumbers) { pcCopyField(source, n); }
    }

    // Each getter tells an attached manager which field is being read before returning it, which
    // gives the manager a chance to load the field. With no manager, the raw field is returned.
    public static final Long pcGetdomainId(JpaScenario target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        }
        return target.domainId;
    }

    // Each setter writes directly only while unmanaged. Otherwise it passes the old and new values
    // to the manager and leaves this field for the manager to update.
    public static final void pcSetdomainId(JpaScenario target, Long value) {
        if (target.pcStateManager == null) {
            target.domainId = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 0, target.domainId, value, 0);
    }

    // Reads field 1, environmentName, under the same rules as pcGetdomainId.
    public static final String pcGetenvironmentName(JpaScenario target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        }
        return target.environmentName;
    }

    // Field 1 setter. updateFrom never calls it, so an update cannot change the environment.
    public static final void pcSetenvironmentName(JpaScenario target, String value) {
        if (target.pcStateManager == null) {
            target.environmentName = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 1, target.environmentName, value, 0);
    }

    // Reads field 2, generatorVersion.
    public static final String pcGetgeneratorVersion(JpaScenario target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        }
        return target.generatorVersion;
    }

    // Field 2 setter, called from updateFrom.
    public static final void pcSetgeneratorVersion(JpaScenario target, String value) {
        if (target.pcStateManager == null) {
            target.generatorVersion = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 2, target.generatorVersion, value, 0);
    }

    // Reads field 3, id, the same number pcCopyKeyFieldsFromObjectId fills from the object id.
    public static final Long pcGetid(JpaScenario target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        }
        return target.id;
    }

    // Even the generated key passes through the manager when one is attached.
    public static final void pcSetid(JpaScenario target, Long value) {
        if (target.pcStateManager == null) {
            target.id = value;
            return;
        }
        target.pcStateManager.settingObjectField(target, pcInheritedFieldCount + 3, target.id, value, 0);
    }

    // Reads field 4, name.
    public static final String pcGetname(JpaScenario target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        }
        return target.name;
    }

    // Field 4 setter, called from updateFrom.
    public static final void pcSetname(JpaScenario target, String value) {
        if (target.pcStateManager == null) {
            target.name = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 4, target.name, value, 0);
    }

    // Reads field 5, owner.
    public static final String pcGetowner(JpaScenario target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        }
        return target.owner;
    }

    // Field 5 setter, called from updateFrom.
    public static final void pcSetowner(JpaScenario target, String value) {
        if (target.pcStateManager == null) {
            target.owner = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 5, target.owner, value, 0);
    }

    // Reads field 6, the large-object scenario text.
    public static final String pcGetscenario(JpaScenario target) {
        if (target.pcStateManager != null) {
            target.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        }
        return target.scenario;
    }

    // Field 6 setter, called from updateFrom.
    public static final void pcSetscenario(JpaScenario target, String value) {
        if (target.pcStateManager == null) {
            target.scenario = value;
            return;
        }
        target.pcStateManager.settingStringField(target, pcInheritedFieldCount + 6, target.scenario, value, 0);
    }

}
