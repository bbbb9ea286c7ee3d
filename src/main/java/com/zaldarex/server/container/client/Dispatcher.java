/*
 * Wraps an asynchronous action dispatcher so each outgoing action carries the current user and
 * session token, and each reply passes through a callback wrapper. Successful replies to
 * user-initiated actions reset the session timeout before reaching the caller. A not-capable
 * failure recalculates capabilities and fires an event instead. A not-authenticated failure queues
 * the action in a static list and starts a single login, after which queued actions are re-sent
 * with the fresh token. Other failures go straight to the caller.
 */
package com.zaldarex.server.container.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.zaldarex.server.container.client.dispatch.ActionCallbackPair;
import com.zaldarex.server.container.client.event.NotCapableEvent;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.sessioncontext.StaticClientSessionContext;
import com.zaldarex.server.container.shared.action.Action;
import com.zaldarex.server.container.shared.action.LogoutAction;
import com.zaldarex.server.container.shared.action.LogoutResult;
import com.zaldarex.server.container.shared.action.UserInitiatedAction;
import com.zaldarex.server.container.shared.dispatch.NotAuthenticatedException;
import com.zaldarex.server.container.shared.dispatch.NotCapableException;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.client.DispatchAsync;
import net.customware.gwt.dispatch.client.standard.StandardDispatchAsync;
import net.customware.gwt.dispatch.shared.Result;

public class Dispatcher implements IDispatcher {

    private final DispatchAsync wrapped;

    private final IClientSessionContext clientSessionContext;
    /**
     * Static, so all dispatchers share it: it is true from the first login request until loggedin
     * runs, which keeps simultaneous authentication failures from starting more than one login.
     */
    private static boolean authenticating = false;
    /**
     * Actions and callbacks waiting for login; static so that whichever wrapper receives loggedin
     * re-sends the ones queued by any wrapper.
     */
    private static final List<ActionCallbackPair<? extends Result>> pending = new ArrayList<ActionCallbackPair<? extends Result>>();

    public Dispatcher(StandardDispatchAsync standardDispatchAsync) {
        this(standardDispatchAsync, StaticClientSessionContext.INSTANCE);
    }

    public Dispatcher(DispatchAsync wrapped, IClientSessionContext clientSessionContext) {
        this.wrapped = wrapped;
        this.clientSessionContext = clientSessionContext;
    }

    @Override
    public <A extends Action<R>, R extends Result> void execute (A action, AsyncCallback<R> callback) {
        action.setCurrentUser( Client.getUser() );
        action.setToken(Client.getClientSessionContext().getCookies().getToken());
        boolean shouldResetTimeout =  action instanceof UserInitiatedAction ;
        // The caller's callback is handed to the wrapped dispatcher only inside this wrapper, so
        // authentication and capability failures can be intercepted first.
        AsyncCallback<R> callbackWrapper = new CallbackWrapper<R>(callback, clientSessionContext, shouldResetTimeout);
        wrapped.execute (action, callbackWrapper);
    }

    private static final class CallbackWrapper<R extends Result> implements AsyncCallback<R>, Client.LoginCallback {

        private final AsyncCallback<R> callback;
        private final IClientSessionContext clientSessionContext;
        private final boolean updateTokenOnSuccess;

        private CallbackWrapper(AsyncCallback<R> callback, IClientSessionContext clientSessionContext , boolean doReset) {
            this.callback = callback;
            this.clientSessionContext = clientSessionContext;
            this.updateTokenOnSuccess = doReset;
        }

        @Override
        public void onSuccess(R result) {
           
         
            if(updateTokenOnSuccess) {
                Client.resetTimeout(clientSessionContext.getCookies().getToken());
            }
            callback.onSuccess(result);
        }

        @Override
        public void onFailure(Throwable caught) {
            // Not-capable failures never reach the caller's callback.
            if (caught instanceof NotCapableException) {
                clientSessionContext.getCapabilities().recalculate();
                clientSessionContext.getEventBus().fireEvent(new NotCapableEvent());
            } else if (caught instanceof NotAuthenticatedException) {
                Action<R> action = ((NotAuthenticatedException) caught).getAction();
                forceAuthentication(action);
            } else {
                callback.onFailure(caught);
            }
        }

        private void forceAuthentication(Action<R> action) {
            // A logout rejected for lack of authentication is reported to the caller as success
            // and not queued, though a login is still started if none is running.
            if (action instanceof LogoutAction) {
                //Failed to logout because we were already logged out i.e. session expired.
                callback.onSuccess((R) new LogoutResult());
            }
            else {
                pending.add(new ActionCallbackPair<R>(action, callback));
            }
            if (!authenticating) {
                authenticating = true;
                Client.login(this);
            }
        }

        @Override
        public void loggedin() {
            // Runs on the wrapper that started the login; the flag is cleared only after the queue
            // is replayed and emptied.
            for (ActionCallbackPair<? extends Result> pair : pending) {
                redispatch(pair);
            }
            pending.clear();
            authenticating = false;
        }

        private <S extends Result> void redispatch(ActionCallbackPair<S> pair) {
            //No need to set the current user here as that is handled in execute.
            pair.getFirst().setToken(clientSessionContext.getCookies().getToken());
            // Goes through the context's dispatcher, so the action is wrapped again and can queue
            // for another login if it is rejected once more.
            clientSessionContext.getDispatcher().execute(pair.getFirst(), pair.getSecond());
        }
    }
}
