/*
 * GWT RPC endpoint that authenticates each incoming dispatch action, checks the user's capability
 * for the handler's module, and runs the action through a `SimpleDispatch`. `init` registers every
 * handler from Spring list beans whose names end in ".handlers", then fetches the context,
 * authentication and capability services that `execute` relies on. `execute` resolves the user,
 * sets the per-command context, maps the handler to a module code, and tests that module's
 * capability path against the user's root capability. It then dispatches, and it clears the
 * context in a finally block.
 */
package com.zaldarex.server.container.server.dispatch;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.zaldarex.server.container.server.capability.CapabilityService;
import com.zaldarex.server.container.server.context.ContextService;
import com.zaldarex.server.container.server.security.AuthenticationResponse;
import com.zaldarex.server.container.server.security.AuthenticationService;
import com.zaldarex.server.container.shared.action.AuthenticationAction;
import com.zaldarex.server.container.shared.action.UserInitiatedAction;
import com.zaldarex.server.container.shared.capability.RootCapability;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.dispatch.DefaultModuleCode;
import com.zaldarex.server.container.shared.dispatch.ModuleCode;
import com.zaldarex.server.container.shared.dispatch.NotAuthenticatedException;
import com.zaldarex.server.container.shared.dispatch.NotCapableException;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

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

public class DispatchServlet extends RemoteServiceServlet implements StandardDispatchService {
    private static final Logger logger = Logger.getLogger(DispatchServlet.class.getName());
	private static final long serialVersionUID = 1L;
	private final Dispatch dispatch;
	private ContextService contextService;
	private AuthenticationService authService;
	private CapabilityService capabilityService;

	/**
	 * The dispatch built in the constructor holds this same registry, so handlers added in `init`
	 * are found by it.
	 */
	private final InstanceActionHandlerRegistry registry = new DefaultActionHandlerRegistry();

	public DispatchServlet() {
		dispatch = new SimpleDispatch(registry);
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		ServletContext context = this.getServletContext();
		WebApplicationContext springContext = WebApplicationContextUtils
				.getWebApplicationContext(context);

		String[] beanNames = springContext.getBeanDefinitionNames();

		// A bean with this suffix must be a list of handlers; any other bean type fails the cast
		// and `init` throws.
		for (String beanName : beanNames) {
			// Collect any action handlers, and register them with the dispatcher
			if (beanName.endsWith(".handlers")) {
				@SuppressWarnings("unchecked")
                List<ActionHandler<?, ?>> handlers = (List<ActionHandler<?, ?>>) springContext
						.getBean(beanName);
				for (ActionHandler<?, ?> handler : handlers) {
					registry.addHandler(handler);
				}
			}
		}
		contextService = springContext.getBean(ContextService.class);
		authService = springContext.getBean(AuthenticationService.class);
		capabilityService = springContext.getBean(CapabilityService.class);
	}

	@Override
    public Result execute(Action<?> action) throws DispatchException {
        logger.finest("Dispatching action: " + action.getClass().getSimpleName());
	    @SuppressWarnings("unchecked")
        com.zaldarex.server.container.shared.action.Action<Result> userAction = (com.zaldarex.server.container.shared.action.Action<Result>) action;
    
	    String token = userAction.getToken();
	    User currentUser;
	    if(authService.isSecurityEnabled()) {
	        
    	    // Only user-initiated actions reset the session timeout; other actions are checked
    	    // without extending it.
    	    boolean resetTimeout = action instanceof UserInitiatedAction;
    		AuthenticationResponse authenticationResponse = authService.isAuthenticated(token, resetTimeout);
    	    if(!authenticationResponse.isAuthenticated()){        
    	        // An unauthenticated `AuthenticationAction` is dispatched directly, skipping the
    	        // context setup, the capability check and the context clearing; any other
    	        // unauthenticated action is rejected.
    	        if(action instanceof AuthenticationAction){
    	            return (Result) dispatch.execute(action);
    	        }
    	        throw new NotAuthenticatedException(userAction);
    	    }
    	    currentUser = authenticationResponse.getUser();
    	    
	    }else{
	        // With security off, every action runs as the default user.
	        currentUser = User.DEFAULT_USER;
	    }
	    
	    
		try{
		    
		    // Set inside the try so the finally block clears the context even when a later step
		    // throws.
		    setContext(action, currentUser);
	
			// check capability here
			ActionHandler<?, ?> handler = registry.findHandler(action);
			ModuleCode moduleCode;
			// A handler that is not a module handler, or no handler at all, falls back to the
			// default module code.
			if(handler instanceof ModuleActionHandler) {
				ModuleActionHandler<?, ?> moduleHandler = (ModuleActionHandler<?, ?>) handler;
				moduleCode = moduleHandler.getModuleCode();
			}else{
				moduleCode = DefaultModuleCode.INSTANCE;
			}
	
			String capabilityPath = moduleCode.getCapabilityPath();
	
			boolean valid;
			// A null user is never capable.
			if(currentUser == null){
				valid = false;
			}else{
				try{
					RootCapability root = capabilityService.get(currentUser);
					valid = root.has(capabilityPath);
				}catch(NullPointerException e){
	                if(action instanceof AuthenticationAction){
	                    throw new ServerSideException("GH Server capability metadata has become corrupt. Please restart the server.");
	                }
					throw new NotAuthenticatedException(userAction);
				}
				
			}
	
			if(!valid) {
				throw new NotCapableException(userAction);
			}
	
			return dispatch.execute(action);
		} catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Exception running GWT action ("  +action.getClass().getName() +") : " + e.toString(), e);
            throw e;
        }finally{
		    // Runs on every path after `setContext`, so a servlet thread never carries the
		    // previous caller's command context.
		    clearContext();
		}
	}

	private void clearContext() {
		contextService.clearCommandContext();
	}

	/**
	 * The parameter named token holds the resolved `User`; it is written both into the command
	 * context and onto the action.
	 */
	private void setContext(Action<?> action, User token) {
		@SuppressWarnings("unchecked")
        com.zaldarex.server.container.shared.action.Action<?> userAction = (com.zaldarex.server.container.shared.action.Action<?>) action;

		contextService.setUpCommandContext(token);
		userAction.setCurrentUser(token);
	}

}
