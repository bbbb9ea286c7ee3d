/*
 * JPA static metamodel for ProxyRule, with one static attribute per persistent field carrying that
 * field's Java type, for type-safe Criteria queries. The persistence provider assigns these fields
 * at startup.
 */
package com.zaldarex.server.proxies;

import com.zaldarex.vie.comms.proxy.Proxy;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ProxyRule.class)
public class ProxyRule_ {
  /**
   * The volatile modifier makes the values the provider assigns visible to every thread that reads
   * them later.
   */
  public static volatile SingularAttribute<ProxyRule, byte[]> activityBuffer;
  public static volatile SingularAttribute<ProxyRule, byte[]> conditionBuffer;
  public static volatile SingularAttribute<ProxyRule, String> domain;
  public static volatile SingularAttribute<ProxyRule, String> environment;
  public static volatile SingularAttribute<ProxyRule, Boolean> heartbeated;
  public static volatile SingularAttribute<ProxyRule, String> id;
  public static volatile SingularAttribute<ProxyRule, byte[]> originatorBuffer;
  public static volatile SingularAttribute<ProxyRule, Proxy.ProxyType> proxyType;
  public static volatile SingularAttribute<ProxyRule, ProxyRule.State> state;
  public static volatile SingularAttribute<ProxyRule, String> stateDetails;
}
