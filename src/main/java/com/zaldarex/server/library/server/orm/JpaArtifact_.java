/*
 * JPA static metamodel for JpaArtifact: the persistence provider fills these static fields when
 * the persistence unit starts, so criteria queries can refer to JpaArtifact attributes with
 * checked names and value types. Each field's type argument gives the attribute's Java type, e.g.
 * timestamp and domainId are Long. The fields are null until the provider has initialised them.
 */
package com.zaldarex.server.library.server.orm;

import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JpaArtifact.class)
public class JpaArtifact_
{
    public static volatile SingularAttribute<JpaArtifact, String> contentFile;
    public static volatile SingularAttribute<JpaArtifact, String> createdUser;
    public static volatile SingularAttribute<JpaArtifact, String> description;
    public static volatile SingularAttribute<JpaArtifact, String> diskFile;
    public static volatile SingularAttribute<JpaArtifact, String> domain;
    public static volatile SingularAttribute<JpaArtifact, Long> domainId;
    public static volatile SingularAttribute<JpaArtifact, Long> id;
    public static volatile SingularAttribute<JpaArtifact, String> labels;
    public static volatile SingularAttribute<JpaArtifact, String> name;
    public static volatile SingularAttribute<JpaArtifact, String> shortDescription;
    public static volatile SingularAttribute<JpaArtifact, Long> sizeOnDisk;
    public static volatile SingularAttribute<JpaArtifact, String> sourceEnvName;
    public static volatile SingularAttribute<JpaArtifact, Long> timestamp;
    public static volatile SingularAttribute<JpaArtifact, String> type;

}
