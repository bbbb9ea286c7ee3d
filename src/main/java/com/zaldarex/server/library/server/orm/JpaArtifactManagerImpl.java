/*
 * Stores, looks up, updates and deletes JpaArtifact rows through JPA, each call creating its own
 * EntityManager from the factory passed to the constructor. Every public method follows the same
 * sequence: open an EntityManager, begin a resource-local transaction, run a find, persist, JPQL
 * query or named query, commit, and close the EntityManager in finally. On a RuntimeException or
 * Error the transaction is rolled back if it is still active, and the same exception is rethrown.
 * The two search methods build JPQL text at runtime with numbered parameters, while lookup, update
 * and delete use named queries keyed by domain id and artifact id.
 */
package com.zaldarex.server.library.server.orm;

import com.zaldarex.server.container.shared.datamodel.DomainId;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.TypedQuery;

import java.util.List;
import java.util.logging.Logger;

public class JpaArtifactManagerImpl implements JpaArtifactManager
{
    private static final Logger logger = Logger
            .getLogger(JpaArtifactManagerImpl.class.getName());

    /**
     * The factory is the only state shared between calls; no EntityManager is kept, so nothing
     * loaded in one call is still managed in the next.
     */
    private final EntityManagerFactory sessionFactory;

    /**
     * Keywords looked for inside the searchFields text of findByFields.
     */
    private static final String NAME = "name";
    private static final String DESCRIPTIONS = "descriptions";
    private static final String LABELS = "labels";
    private static final String USER = "user";

    public JpaArtifactManagerImpl(final EntityManagerFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public void save(final List<JpaArtifact> artifacts)
    {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try
        {
            tx = session.getTransaction();
            tx.begin();

            // Artifacts are checked one at a time inside a single transaction: an id already in
            // the database is logged and skipped rather than failing the batch, and all new
            // artifacts are committed together.
            for (JpaArtifact artifact : artifacts)
            {
                Long id = JpaArtifact.pcGetid(artifact);
                Object dbArtifact = session.find(JpaArtifact.class, id);
                if (dbArtifact != null)
                {
                    logger.severe("Artifact already found in database, of class: " + dbArtifact.getClass().getName()); //$NON-NLS-1$
                }
                else
                {
                    session.persist(artifact);
                }
            }
            tx.commit();
        }
        catch (RuntimeException | Error ex)
        {
            // The isActive guard matters because the failure may come from begin() or commit()
            // itself, after which the transaction may not be active, and rolling back an inactive
            // transaction throws and would hide the original exception.
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }
            throw ex;
        }
        finally
        {
            session.close();
        }
    }

    @Override
    public List<JpaArtifact> findByLabels(final DomainId domainId, final String type, final String matchRequired,
            final String labels)
    {
        EntityManager session = getSession();
        List<JpaArtifact> artifacts = null;
        // Splits on each single space or comma, so "red,blue" gives two labels, but "red, blue"
        // gives three, the middle one empty; an empty label becomes the pattern "%%", which
        // matches any non-null labels value.
        String[] searchLabels = labels.split("[\\s,]"); //$NON-NLS-1$

        EntityTransaction tx = null;
        try
        {
            tx = session.getTransaction();
            tx.begin();

            // The first label always fills :search0, because String.split returns at least one
            // element even for an empty string.
            String queryStr = "SELECT s FROM JpaArtifact s WHERE s.domainId = :domain_id AND s.type = :art_type AND (s.labels LIKE :search0"; //$NON-NLS-1$
            // Only "any" joins the extra labels with OR; any other value, including "all", joins
            // them with AND, e.g. "a b c" with "all" gives (s.labels LIKE :search0 AND s.labels
            // LIKE :search1 AND s.labels LIKE :search2).
            if (matchRequired.equals("any")) //$NON-NLS-1$
            {
                for (int i = 1; i < searchLabels.length; i++)
                {
                    queryStr += " OR s.labels LIKE :search" + String.valueOf(i); //$NON-NLS-1$
                }
            }
            else
            {
                for (int i = 1; i < searchLabels.length; i++)
                {
                    queryStr += " AND s.labels LIKE :search" + String.valueOf(i); //$NON-NLS-1$
                }
            }
            queryStr += ")"; //$NON-NLS-1$

            TypedQuery<JpaArtifact> query = session.createQuery(queryStr, JpaArtifact.class);
            query.setParameter("domain_id", domainId.id); //$NON-NLS-1$
            query.setParameter("art_type", type); //$NON-NLS-1$
            for (int i = 0; i < searchLabels.length; i++)
            {
                // Each label is wrapped in % so it matches as a substring anywhere in the labels
                // column; labels are passed as given, without the lowercasing findByFields
                // applies.
                query.setParameter("search" + String.valueOf(i), "%" + searchLabels[i] + "%"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            artifacts = query.getResultList();
            tx.commit();
        }
        catch (RuntimeException | Error ex)
        {
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }
            throw ex;
        }
        finally
        {
            session.close();
        }

        return artifacts;
    }

    @Override
    public List<JpaArtifact> findByFields(final DomainId domainId, final String type, final String matchRequired,
            final String searchFields, final String searchTerm, final long fromTime, final long toTime)
    {
        EntityManager session = getSession();
        List<JpaArtifact> artifacts = null;
        // Terms are lowercased here to match the LOWER(...) columns in the query, which makes the
        // field search case-insensitive.
        String[] searchTerms = searchTerm.toLowerCase().split("[\\s,]"); //$NON-NLS-1$
        for (int i = 0; i < searchTerms.length; i++)
        {
            // Each run of asterisks becomes a single % wildcard, e.g. "**foo" becomes "%foo",
            // which the next step turns into "%foo%".
            searchTerms[i] = searchTerms[i].replaceAll("\\*+", "%"); //$NON-NLS-1$ //$NON-NLS-2$
            // A wildcard at only one end is mirrored to the other end; otherwise the wildcards are used as given:
            if (searchTerms[i].startsWith("%") && !searchTerms[i].endsWith("%")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                searchTerms[i] += "%"; //$NON-NLS-1$
            }
            else if (!searchTerms[i].startsWith("%") && searchTerms[i].endsWith("%")) //$NON-NLS-1$ //$NON-NLS-2$
            {
                searchTerms[i] = "%" + searchTerms[i]; //$NON-NLS-1$
            }
        }

        EntityTransaction tx = null;
        try
        {
            tx = session.getTransaction();
            tx.begin();

            // These flags record which parameter families were written into the query, so that
            // only parameters actually present are bound; JPA throws IllegalArgumentException when
            // a parameter name is not in the query.
            boolean searchName = false;
            boolean searchDescriptions = false;
            boolean searchLabels = false;
            boolean searchUser = false;

            String queryStr = "SELECT s FROM JpaArtifact s WHERE s.domainId = :domain_id AND s.type = :art_type AND (s.timestamp BETWEEN :from_time AND :to_time) AND ("; //$NON-NLS-1$
            // For each term, each requested field adds its own LIKE clause ending in " OR ", and
            // matchRequired plays no part, so a row matching any term in any field is returned;
            // e.g. fields "name,labels" and terms "foo bar" give LOWER(s.name) LIKE :search0 OR
            // LOWER(s.labels) LIKE :label_search0 OR LOWER(s.name) LIKE :search1 OR
            // LOWER(s.labels) LIKE :label_search1.
            for (int i = 0; i < searchTerms.length; i++)
            {
                // A plain substring test on searchFields, so the keywords may be separated by any
                // characters; "descriptions" covers both shortDescription and description.
                if (searchFields.contains(NAME.subSequence(0, NAME.length())))
                {
                    searchName = true;
                    queryStr += "LOWER(s.name) LIKE :search" + String.valueOf(i) + " OR "; //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (searchFields.contains(DESCRIPTIONS.subSequence(0, DESCRIPTIONS.length())))
                {
                    searchDescriptions = true;
                    queryStr += "LOWER(s.shortDescription) LIKE :search" + String.valueOf(i) + " OR LOWER(s.description) LIKE :search" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            String.valueOf(i) + " OR "; //$NON-NLS-1$
                }
                if (searchFields.contains(LABELS.subSequence(0, LABELS.length())))
                {
                    searchLabels = true;
                    queryStr += "LOWER(s.labels) LIKE :label_search" + String.valueOf(i) + " OR "; //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (searchFields.contains(USER.subSequence(0, USER.length())))
                {
                    searchUser = true;
                    queryStr += "LOWER(s.createdUser) LIKE :search" + String.valueOf(i) + " OR "; //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            // When no keyword matched, nothing follows the opening " AND (", so those 6 characters
            // are cut off and only the domain, type and time filters remain.
            if (queryStr.endsWith(" AND ("))
            {
                queryStr = queryStr.substring(0, queryStr.length() - 6);
            }
            // Otherwise the trailing " OR " (4 characters) is removed and the group opened before
            // the loop is closed.
            if (queryStr.endsWith(" OR "))
            {
                queryStr = queryStr.substring(0, queryStr.length() - 4) + ")";
            }

            TypedQuery<JpaArtifact> query = session.createQuery(queryStr, JpaArtifact.class);
            query.setParameter("domain_id", domainId.id); //$NON-NLS-1$
            query.setParameter("art_type", type); //$NON-NLS-1$
            // BETWEEN includes both ends, so rows stamped exactly fromTime or toTime are returned.
            query.setParameter("from_time", fromTime); //$NON-NLS-1$
            query.setParameter("to_time", toTime); //$NON-NLS-1$
            for (int i = 0; i < searchTerms.length; i++)
            {
                // Name, short description and created user all use the same query parameter since they use the same search term:
                if (searchName || searchDescriptions || searchUser)
                {
                    // The term gets another % on each side, so "%foo%" is bound as "%%foo%%",
                    // which matches the same rows as "%foo%".
                    query.setParameter("search" + String.valueOf(i), "%" + searchTerms[i] + "%"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
                // Labels have their own query parameter
                if (searchLabels)
                {
                    query.setParameter("label_search" + String.valueOf(i), "%" + searchTerms[i] + "%"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                }
            }
            artifacts = query.getResultList();
            tx.commit();
        }
        catch (RuntimeException | Error ex)
        {
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }
            throw ex;
        }
        finally
        {
            session.close();
        }

        return artifacts;
    }

    @Override
    public JpaArtifact getJpaArtifact(final DomainId domainId, final Long id)
    {
        EntityManager session = getSession();
        JpaArtifact jpaArtifact = null;
        EntityTransaction tx = null;
        try
        {
            tx = session.getTransaction();
            tx.begin();

            TypedQuery<JpaArtifact> query = session.createNamedQuery("ARTIFACT.getArtifact", JpaArtifact.class); //$NON-NLS-1$
            query.setParameter("domain_id", domainId.id); //$NON-NLS-1$
            query.setParameter("artifact_id", id); //$NON-NLS-1$
            // getSingleResult throws NoResultException when nothing matches, so a missing artifact
            // reaches the caller as that exception after rollback, not as null.
            jpaArtifact = query.getSingleResult();
            tx.commit();
        }
        catch (RuntimeException | Error ex)
        {
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }
            throw ex;
        }
        finally
        {
            session.close();
        }
        return jpaArtifact;
    }

    @Override
    public List<JpaArtifact> getArtifactsByDomain(final DomainId domainId)
    {
        EntityManager session = getSession();
        List<JpaArtifact> jpaArtifacts = null;
        EntityTransaction tx = null;
        try
        {
            tx = session.getTransaction();
            tx.begin();

            // The named query ARTIFACT.getLabels is run with only domain_id bound to return the
            // artifacts of that domain.
            TypedQuery<JpaArtifact> query = session.createNamedQuery("ARTIFACT.getLabels", JpaArtifact.class); //$NON-NLS-1$
            query.setParameter("domain_id", domainId.id); //$NON-NLS-1$
            jpaArtifacts = query.getResultList();
            tx.commit();
        }
        catch (RuntimeException | Error ex)
        {
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }
            throw ex;
        }
        finally
        {
            session.close();
        }
        return jpaArtifacts;
    }

    @Override
    public List<JpaArtifact> getAllArtifacts()
    {
        EntityManager session = getSession();
        List<JpaArtifact> jpaArtifacts = null;
        EntityTransaction tx = null;
        try
        {
            tx = session.getTransaction();
            tx.begin();

            // No parameter is bound, so this named query returns artifacts from every domain.
            TypedQuery<JpaArtifact> query = session.createNamedQuery("ARTIFACT.getLabelsNoDomain", JpaArtifact.class); //$NON-NLS-1$
            jpaArtifacts = query.getResultList();
            tx.commit();
        }
        catch (RuntimeException | Error ex)
        {
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }
            throw ex;
        }
        finally
        {
            session.close();
        }
        return jpaArtifacts;
    }

    @Override
    public void updateJpaArtifact(final JpaArtifact jpaArtifact)
    {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try
        {
            tx = session.getTransaction();
            tx.begin();

            // A bulk update through a named query: only name, short description, description and
            // labels are bound as new values, keyed by domain and id, so type and creation time
            // are left as stored.
            TypedQuery<JpaArtifact> query = session.createNamedQuery("ARTIFACT.updateArtifact", JpaArtifact.class); //$NON-NLS-1$
            query.setParameter("artifact_name", jpaArtifact.getName()); //$NON-NLS-1$
            query.setParameter("short_desc", jpaArtifact.getShortDescription()); //$NON-NLS-1$
            query.setParameter("full_desc", jpaArtifact.getDescription()); //$NON-NLS-1$
            query.setParameter("artifact_labels", jpaArtifact.getLabels()); //$NON-NLS-1$
            // The domain id comes from the artifact itself, unlike the search methods, which take
            // it from a DomainId argument.
            query.setParameter("domain_id", jpaArtifact.getDomainId()); //$NON-NLS-1$
            query.setParameter("artifact_id", jpaArtifact.getId()); //$NON-NLS-1$
            query.executeUpdate();
            tx.commit();
        }
        catch (RuntimeException | Error ex)
        {
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }
            throw ex;
        }
        finally
        {
            session.close();
        }
    }

    @Override
    public void deleteJpaArtifact(final JpaArtifact jpaArtifact)
    {
        EntityManager session = getSession();
        EntityTransaction tx = null;
        try
        {
            tx = session.getTransaction();
            tx.begin();

            // Only the artifact's domain id and id are bound; the row count returned by
            // executeUpdate is discarded.
            TypedQuery<JpaArtifact> query = session.createNamedQuery("ARTIFACT.deleteArtifact", JpaArtifact.class); //$NON-NLS-1$
            query.setParameter("domain_id", jpaArtifact.getDomainId()); //$NON-NLS-1$
            query.setParameter("artifact_id", jpaArtifact.getId()); //$NON-NLS-1$
            query.executeUpdate();
            tx.commit();
        }
        catch (RuntimeException | Error ex)
        {
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }
            throw ex;
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Creates a new EntityManager on every call; the caller owns it and must close it, which each
     * method here does in its finally block.
     */
    private EntityManager getSession()
    {
        return sessionFactory.createEntityManager();
    }
}
