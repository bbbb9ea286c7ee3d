package com.zaldarex.server.container.server.audit;

import com.zaldarex.server.container.server.audit.orm.HibernateAuditEntry;
import com.zaldarex.server.container.server.datamodel.Domain;
import com.zaldarex.server.container.server.datamodel.Environment;

import java.util.List;
import java.util.logging.Level;

/**
 * <p>
 * This service is responsible for the logging of actions which change the state
 * of the model. <br/>
 * Some methods are overloaded to enable logging of more information and enabling handling {@link Domain} and {@link Environment}.
 * </p>
 */
public interface AuditService {

    /**
     * @param logger Sets the logging mechanism which the audit log prepares the logging of data's to database.
     */
    void setLogger(AuditService logger);

    /**
     * log a simple message with a level and an action without a specific Domain.
     *
     * @param level   The severity of the message that should be logged.
     * @param action  The name of the action that was executed.
     * @param message The additional message that gives more info about the action.
     */
    boolean log(Level level, String action, String message);

    /**
     * log a simple message with a level and an action without a specific Domain.
     *
     * @param fromAgent returns if the action was taken by a Agent.
     * @param level     The severity of the message that should be logged.
     * @param action    The name of the action that was executed.
     * @param message   The additional message that gives more info about the action.
     */
    boolean log(boolean fromAgent, Level level, String action,
                String message);

    /**
     * log a message with a level and an action, with a specific Domain.
     *
     * @param level       The severity of the message that should be logged.
     * @param action      The name of the action that was executed.
     * @param message     The additional message that gives more info about the action.
     * @param domain      The Domain that is associated with the action.
     * @param environment The environment that is associated with the action.
     */
    boolean log(Level level, String action, String message, Domain domain,
                Environment environment);

    /**
     * log a message with a level and an action from an Agent, with a specific Domain.
     *
     * @param fromAgent   returns if the action was taken by a Agent.
     * @param level       The severity of the message that should be logged.
     * @param action      The name of the action that was executed.
     * @param message     The additional message that gives more info about the action.
     * @param domain      The Domain that is associated with the action.
     * @param environment The environment that is associated with the action.
     */
    boolean log(boolean fromAgent, Level level, String action,
                String message, Domain domain, Environment environment);

    /**
     * create child AuditService.
     *
     * @param name the name of the child log.
     * @return the new AuditService.
     */
    AuditService child(String name);

    /**
     * Delete all Log records.
     */
    void clearLog();

    /**
     * get all log information associated to a specific query.
     *
     * @param query AuditLogEntryQuery for filtering the data.
     */
    List<HibernateAuditEntry> getAuditLogEntries(AuditLogEntryQuery query);

    /**
     * get the amount of log information associated to a specific query.
     *
     * @param query AuditLogEntryQuery for filtering the data.
     * @return the amount of log entries
     */
    int getAuditLogEntryCount(AuditLogEntryQuery query);

    /**
     * @return All Actions stored in the list.
     */
    List<String> getActions();

    /**
     * @return All Users in the list.
     */
    List<String> getUsers();
}
