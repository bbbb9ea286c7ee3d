/*
 * Serves each GWT dispatch call by authenticating it, giving it a locale and a command context,
 * and checking it against the permission its handler declares before the handler runs. init fills
 * the handler registry and fetches the services from the Spring web context, so it has to run
 * before execute. Within execute the order is fixed: reset and apply the locale, set a
 * default-user context, authenticate, set the real user's context, check the permission through
 * ActionPermissionsService over the registry the dispatcher uses, dispatch, and clear the context
 * in the finally block.
 */
package com.zaldarex.server.container.server.dispatch;

import com.google.gwt.user.server.rpc.jakarta.RemoteServiceServlet;
import com.zaldarex.server.container.server.audit.AuditService;
import com.zaldarex.server.container.server.audit.LoggerName;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.server.security.PermissionsService;
import com.zaldarex.server.container.server.security.PermissionsServiceFactory;
import com.zaldarex.server.container.server.util.VersionUtils;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.UserInitiatedAction;
import com.zaldarex.server.container.shared.audit.AuditAction;
import com.zaldarex.server.container.shared.datamodel.ClientInitialisationDetails;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.SecurityToken;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.dispatch.NotAuthenticatedException;
import com.zaldarex.server.container.shared.dispatch.NotCapableException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.vie.comms.i18n.LocaleThreadLocal;
import com.ibm.icu.util.ULocale;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.customware.gwt.dispatch.client.standard.StandardDispatchService;
import net.customware.gwt.dispatch.server.ActionHandler;
import net.customware.gwt.dispatch.server.DefaultActionHandlerRegistry;
import net.customware.gwt.dispatch.server.Dispatch;
import net.customware.gwt.dispatch.server.InstanceActionHandlerRegistry;
import net.customware.gwt.dispatch.server.SimpleDispatch;
import net.customware.gwt.dispatch.shared.Action;
import net.customware.gwt.dispatch.shared.DispatchException;
import net.customware.gwt.dispatch.shared.Result;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class DispatchServlet extends RemoteServiceServlet implements StandardDispatchService
{
    private static final Logger logger = Logger.getLogger(DispatchServlet.class.getName());

    private static final long serialVersionUID = 1L;

    private final Dispatch dispatch;

    private ContextService contextService;
    private AuthenticationService authService;
    /**
     * Shared with each ActionPermissionsService built in execute, so the permission check looks up
     * the same handler that dispatch.execute will run.
     */
    private final InstanceActionHandlerRegistry registry;

    /**
     * Maps a locale name sent by a client to its converted Locale, and is concurrent because a
     * servlet serves many requests at once. A key is kept only when it is the string form of a
     * platform locale, so the map never holds more entries than there are available locales.
     */
    private final Map<String, Locale> localeCache = new ConcurrentHashMap<String, Locale>();

    /** Locales known to the platform; only their own names are kept in the cache. */
    private static final Set<Locale> AVAILABLE_LOCALES = new HashSet<Locale>(
            Arrays.asList(Locale.getAvailableLocales()));
    private PermissionsServiceFactory permissionServiceFactory;
    private AuditService auditService;

    public DispatchServlet()
    {
        // The registry starts empty; init adds the handlers, and SimpleDispatch finds them through
        // this same instance.
        registry = new DefaultActionHandlerRegistry();
        dispatch = new SimpleDispatch(registry);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void init(final ServletConfig config) throws ServletException
    {
        super.init(config);

        final ServletContext context = getServletContext();
        final WebApplicationContext springContext = WebApplicationContextUtils
                .getWebApplicationContext(context);

        final String[] beanNames = springContext.getBeanDefinitionNames();
        for (final String beanName : beanNames)
        {
            // Every bean whose name ends in .handlers is taken to be a list of handlers, and the
            // unchecked cast fails at runtime if the bean is not a List.
            if (beanName.endsWith(".handlers"))
            {
                final List<ActionHandler<?, ?>> handlers = (List<ActionHandler<?, ?>>) springContext
                        .getBean(beanName);
                for (final ActionHandler<?, ?> handler : handlers)
                {
                    if (handler instanceof PermissionedActionHandler<?, ?>)
                    {
                        registry.addHandler(handler);
                    }
                    else
                    {
                        // Stops initialisation when a handler declares no permission, the same
                        // case that ActionPermissionsService rejects on each call.
                        throw new IllegalArgumentException(
                                "Handler must implement PermissionedActionHandler as it must specify the permissions that it requires: "
                                        + handler);
                    }
                }
            }
        }
        contextService = springContext.getBean(ContextService.class);
        authService = springContext.getBean(AuthenticationService.class);
        permissionServiceFactory = springContext.getBean(PermissionsServiceFactory.class);
        // Audit entries from this servlet go to the Security child logger of the audit service.
        auditService = springContext.getBean(AuditService.class).child(LoggerName.Security);
    }

    @Override
    public Result execute(final Action<?> action) throws DispatchException
    {
        logger.finest("Dispatching action: " + action.getClass().getSimpleName());
        // Drops any locale left on this thread by an earlier call before this action's locale is
        // applied.
        LocaleThreadLocal.unset();
        // A default-user context with no token stays in place until authentication settles the
        // user, so the AuthenticationAction path runs under it; the finally block clears it on
        // every exit.
        contextService.setUpCommandContext(User.getDefaultUser(), null);
        try
        {
            // Every action is treated as the container's Action subtype. Any other type fails here
            // with a ClassCastException, which the RuntimeException handler logs and rethrows.
            @SuppressWarnings("unchecked")
            final com.zaldarex.server.container.shared.action.Action<Result> userAction = (com.zaldarex.server.container.shared.action.Action<Result>) action;

            final SecurityToken token = userAction.getSecurityToken();
            applyLocaleFromAction(userAction);
            final User currentUser;
            if (authService.isUserSecurityEnabled())
            {

                // Only UserInitiatedAction instances pass true as the second argument to
                // isAuthenticated.
                final boolean resetTimeout = action instanceof UserInitiatedAction;
                final AuthenticationResponse authenticationResponse = authService.isAuthenticated(
                        token, resetTimeout);

                if (authenticationResponse.isAuthenticated())
                {
                    currentUser = authenticationResponse.getUser();
                }
                else
                {
                    // First of all, we let the user through if the action
                    // being requested is the authentication action.
                    if (action instanceof AuthenticationAction)
                    {
                        // Give the HTTP session a new id before authenticating
                        if (getThreadLocalRequest() != null && getThreadLocalRequest().getSession(false) != null)
                        {
                            // Gives the session a new id before login, so the id used before
                            // authentication does not carry over. A request without a session has
                            // no id to change.
                            getThreadLocalRequest().changeSessionId();
                        }

                        // Execute the action
                        return dispatch.execute(action);
                    }
                    else
                    {
                        // Apart from AuthenticationAction, which is dispatched above without a
                        // user context update or permission check, an action without a valid token
                        // is refused. The exception carries the version and locale tag from
                        // getClientInitialisationDetails.
                        throw new NotAuthenticatedException(userAction,
                                getClientInitialisationDetails());
                    }
                }
            }
            else
            {
                // With user security off, every action runs as the default user but still goes
                // through the permission check below.
                currentUser = User.DEFAULT_USER;
            }

            // Replaces the default-user context with the resolved user and the action's token
            // before the permission check and dispatch, so the handler runs with the resolved
            // user.
            setContext(action, currentUser);

            // The factory chooses a permissions service for this particular action, and
            // ActionPermissionsService treats a null service as not permitted.
            final PermissionsService permissionService = permissionServiceFactory
                    .getPermissionService(userAction);
            final boolean permitted = new ActionPermissionsService(permissionService, registry)
                    .isPermitted(userAction, currentUser);
            // A refusal is audited under UNAUTHORISED_ACTION with the action's simple class name.
            // The NotCapableException then carries the permissions the service reports.
            if (!permitted)
            {
                auditService.log(Level.WARNING, "dispatchServlet_actionPermissionDenied",
                        AuditAction.UNAUTHORISED_ACTION, userAction.getClass().getSimpleName());
                final Set<Permission> permissions = permissionService.getPermissions();
                throw new NotCapableException(userAction, permissions);
            }
            // Reached only after authentication and the permission check have both passed.
            return dispatch.execute(action);
        }
        catch (final EnvironmentLockedException e)
        {
            // The locked-environment case is caught ahead of the RuntimeException branch, so it is
            // not logged as severe, and it reaches the client as a ServerSideException carrying
            // the lock exception's message.
            throw new ServerSideException("Action failed: " + e.getMessage());
        }
        catch (final RuntimeException e)
        {
            // Other runtime failures are logged with the action's class name and stack trace, then
            // rethrown unchanged.
            logger.log(Level.SEVERE, "Exception running GWT action (" + action.getClass().getName() + ") : "
                    + e.toString(), e);
            throw e;
        }
        finally
        {
            // Runs on every exit, including the AuthenticationAction return and any thrown
            // exception, so the context set at the start of the call is always cleared.
            clearContext();
        }
    }

    /**
     * Static so that ActionPermissionsService can call it too. It reads the locale that execute
     * set on the current thread, so any other caller gets whatever LocaleThreadLocal holds at that
     * moment.
     */
    public static ClientInitialisationDetails getClientInitialisationDetails()
    {
        return new ClientInitialisationDetails(VersionUtils.getVersion(), LocaleThreadLocal.get()
                .toLanguageTag());
    }

    /**
     * Converts the action's locale name with ICU canonicalisation and sets the result for this
     * thread, using the cache to skip the conversion for names seen before.
     */
    private void applyLocaleFromAction(final com.zaldarex.server.container.shared.action.Action<Result> userAction)
    {
        final String localeName = userAction.getLocale();
        Locale locale = localeCache.get(localeName);
        if (locale == null)
        {
            final ULocale uLocale = ULocale.createCanonical(localeName);
            locale = uLocale.toLocale();

            // Only names that convert back to themselves are cached. For example, "en_GB" converts
            // to a Locale that prints as "en_GB", so if the platform lists it, later requests skip
            // ICU. A name whose Locale prints differently is converted again on every call but is
            // still applied.
            if (AVAILABLE_LOCALES.contains(locale) && localeName.equals(locale.toString()))
            {
                localeCache.put(localeName, locale);
            }
        }
        // Set whether or not the locale was cached, so this request always runs in the locale it
        // asked for.
        LocaleThreadLocal.set(locale);
    }

    private void clearContext()
    {
        contextService.clearCommandContext();
    }

    /**
     * Besides setting the thread's command context, the user is stored on the action itself, so
     * its handler can read the current user from the action.
     */
    private void setContext(final Action<?> action, final User user)
    {
        final com.zaldarex.server.container.shared.action.Action<?> userAction = (com.zaldarex.server.container.shared.action.Action<?>) action;
        contextService.setUpCommandContext(user, userAction.getSecurityToken());
        userAction.setCurrentUser(user);
    }
}
