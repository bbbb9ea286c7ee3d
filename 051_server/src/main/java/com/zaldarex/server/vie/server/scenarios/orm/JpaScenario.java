package com.zaldarex.server.vie.server.scenarios.orm;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * JPQL refers to the entity name JpaScenario, while rows live in the Scenario table. The named
 * queries below must use the entity name.
 */
@Entity(name = "JpaScenario")
@Table(name = "Scenario")
@NamedQueries({
  @NamedQuery(name = "Scenario.findAll", query = "select s from JpaScenario s"),
  @NamedQuery(name = "Scenario.deleteByDomainId", query = "delete from JpaScenario s where s.domainId = :domain_id"),
  @NamedQuery(name = "Scenario.deleteByDomainIdAndEnvName", query = "delete from JpaScenario s where s.domainId = :domain_id and s.environmentName = :env_name"),
  @NamedQuery(name = "Scenario.findByName", query = "select s from JpaScenario s where s.domainId = :domain_id AND s.environmentName = :env_name AND s.name = :name")
})
public class JpaScenario {
  public static final String TABLE_NAME = "Scenario";
  public static final String ENTITY_NAME = "JpaScenario";

  // Each constant must equal a @NamedQuery name above. A mismatch only shows up when
  // createNamedQuery is called.
  public static final String FIND_ALL_QUERY_NAME = "Scenario.findAll";
  public static final String DELETE_BY_DOMAIN_ID_QUERY_NAME = "Scenario.deleteByDomainId";
  public static final String DELETE_BY_DOMAIN_ID_AND_ENV_NAME_QUERY_NAME = "Scenario.deleteByDomainIdAndEnvName";
  public static final String FIND_BY_NAME_QUERY_NAME = "Scenario.findByName";

  JpaScenario() {
    // for openjpa
  }

  // id stays null here. The database assigns it on insert through the IDENTITY strategy.
  public JpaScenario(Long domainId, String environmentName, String name, String owner, String scenario) {
    this.domainId = domainId;
    this.environmentName = environmentName;
    this.name = name;
    this.owner = owner;
    this.scenario = scenario;
  }

  // Only name, owner and scenario are copied. id, domainId and environmentName are kept, so an
  // update never moves a scenario to another domain or environment.
  public void updateFrom(JpaScenario otherScenario) {
    this.name = otherScenario.name;
    this.owner = otherScenario.owner;
    this.scenario = otherScenario.scenario;
  }

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  public Long id;

  public String name;

  public String owner;

  public Long domainId;

  public String environmentName;

  @Lob
  public String scenario;

  // Uses the same fields as equals, leaving out domainId and environmentName. The hash changes
  // once persisting assigns an id, so unsaved instances should not sit in hash sets across a
  // persist.
  @Override
  public int hashCode() {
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
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Instances of a subclass never compare equal.
    if (getClass() != obj.getClass())
      return false;
    JpaScenario other = (JpaScenario) obj;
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
    return "Scenario [id=" + id + ", owner=" + owner + ", name=" + name + ", stubConfiguration=" + scenario + "]";
  }

}
