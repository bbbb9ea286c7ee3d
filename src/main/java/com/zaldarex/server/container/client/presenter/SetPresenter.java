/*
 * Drives a licence screen: start registers this presenter with the view and fetches licence
 * details through the session dispatcher, pushing limits, counts and an expiry text into the view.
 * saveKey sends a new key, and a null message in its result means success, which alerts the user,
 * recalculates capabilities and fetches the details again. A non-null message or a SetException
 * becomes an ErrorEvent on the session event bus, and other failures go to the default callback.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.core.client.GWT;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.event.ErrorEvent;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.ILicenceView;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.view.LicenceMessages;
import com.zaldarex.server.container.shared.action.GetAction;
import com.zaldarex.server.container.shared.action.GetResult;
import com.zaldarex.server.container.shared.action.SetAction;
import com.zaldarex.server.container.shared.action.SetResult;
import com.zaldarex.server.container.shared.dispatch.SetException;

public class SetPresenter implements ILicenceView.Presenter {
    private final IClientSessionContext clientSessionContext;
    private final IViewContext viewOperations;
    private final ILicenceView view;
    private final LicenceMessages messages;

    public SetPresenter(final IClientSessionContext clientSessionContext, final IViewContext viewOperations,
            final ILicenceView view) {
        this.clientSessionContext = clientSessionContext;
        this.viewOperations = viewOperations;
        this.view = view;
        // Message texts come from GWT deferred binding, so the expiry and alert wording depends on
        // the generated LicenceMessages implementation.
        messages = GWT.create(LicenceMessages.class);
    }

    public void start() {
        // Registering first lets the view call saveKey even before the asynchronous fetch below
        // returns.
        view.setPresenter(this);
        updateDetails();
    }

    private void updateDetails() {
        clientSessionContext.getDispatcher().execute(new GetAction(), new DefaultAsyncCallback<GetResult>() {
            @Override
            public void onSuccess(final GetResult result) {
                view.hasLicense(result.hasLicence());
                // Without a licence only the flag is passed, and the limits and expiry already in
                // the view are left untouched.
                if (result.hasLicence()) {
                    view.setDomainLimit(result.getDomainLimit());
                    view.setDomainCount(result.getDomainCount());
                    view.setAgentLimit(result.getAgentLimit());
                    Integer expiry = result.getExpiry();
                    String expiryString;
                    // A null expiry is shown as more than a month; otherwise, for example, 5 gives
                    // lessThan text, then "5", then days text.
                    if (expiry == null) {
                        expiryString = messages.moreThanMonth();
                    } else {
                        expiryString = messages.lessThan() + expiry + messages.days();
                    }
                    view.setExpiry(expiryString);
                }

            }
        });
    }

    @Override
    public void saveKey(final String key) {
        clientSessionContext.getDispatcher().execute(new SetAction(key),
                new DefaultAsyncCallback<SetResult>() {
                    @Override
                    public void onFailure(final Throwable caught) {
                        // A SetException's message goes to the user as an error event; any other
                        // throwable uses the inherited handling.
                        if (caught instanceof SetException) {
                            clientSessionContext.getEventBus().fireEvent(new ErrorEvent(caught.getMessage()));
                        } else {
                            super.onFailure(caught);
                        }
                    }

                    @Override
                    public void onSuccess(final SetResult result) {
                        // A null message marks success, and capabilities are recalculated before
                        // the refetch so both reflect the new key.
                        if (result.getMessage() == null) {
                            viewOperations.alert(messages.alertDialogCaption(), messages.alertDialogText());
                            clientSessionContext.getCapabilities().recalculate();
                            updateDetails();
                        } else {
                            clientSessionContext.getEventBus().fireEvent(
                                    new ErrorEvent(result.getMessage()));
                        }
                    }

                });
    }
}
