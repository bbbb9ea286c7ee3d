/*
 * Connects the results database connection list view to the server. Each user action becomes one
 * dispatcher request, and each answer either refreshes the list through load or shows messages in
 * the view. The view holds the current selection, which duplicate and delete read back from it;
 * the presenter keeps no list of its own. Create and duplicate only open the form. Test and save
 * receive the edited descriptor from the view, so the server sees changes only when one of those
 * two requests is sent.
 */
package com.zaldarex.server.container.client.widget.resultsdb;

import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.shared.action.AlterDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.AlterDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.action.DeleteDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.DeleteDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsAction;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsResult;
import com.zaldarex.server.container.shared.action.TestDatabaseDescriptorAction;
import com.zaldarex.server.container.shared.action.TestDatabaseDescriptorResult;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists, creates, duplicates, tests, saves and deletes the results database connections.
 */
public class ResultsDatabaseDescriptorsPresenter implements IResultsDatabaseDescriptorsAdmin,
        IResultsDatabaseDescriptors.IResultsDatabaseDescriptorsPresenter {

    private final ResultsDatabaseDescriptorsView view;
    private final IClientSessionContext clientSessionContext;

    public ResultsDatabaseDescriptorsPresenter(final ResultsDatabaseDescriptorsView view,
            final IClientSessionContext clientSessionContext) {
        this.view = view;
        this.clientSessionContext = clientSessionContext;
        // Registers this presenter so the view's buttons and form can call back into it; this has
        // to happen before the view raises any event.
        view.setPresenter(this);
    }

    @Override
    public Widget asWidget() {
        return view.asWidget();
    }

    @Override
    public void loadResultsDatabaseDescriptors() {
        // A null id rebuilds the list without choosing a selection.
        load(null);
    }

    /**
     * Reloads the list, then selects the descriptor with the given id, if any.
     */
    private void load(final Long selectedId) {
        // Each call wraps every wire descriptor afresh, so descriptors shown earlier are replaced
        // rather than updated. When several descriptors share the id, the loop keeps the last one.
        // When none matches, the view gets the list but no explicit selection.
        clientSessionContext.getDispatcher().execute(new GetDatabaseDescriptorsAction(),
            new DefaultAsyncCallback<GetDatabaseDescriptorsResult>() {
                @Override
                public void onSuccess(final GetDatabaseDescriptorsResult result) {
                    final List<ResultsDatabaseDescriptor> descriptors = new ArrayList<ResultsDatabaseDescriptor>();
                    ResultsDatabaseDescriptor selected = null;
                    for (final WireResultsDatabaseDescriptor wire : result.getResultsDatabaseDescriptors()) {
                        final ResultsDatabaseDescriptor descriptor = new ResultsDatabaseDescriptorImpl(wire);
                        descriptors.add(descriptor);
                        // Example: after saving a descriptor whose id is 7, load(7) selects the
                        // entry whose getId equals 7. The null check keeps a plain reload from
                        // matching anything.
                        if (selectedId != null && selectedId.equals(descriptor.getId())) {
                            selected = descriptor;
                        }
                    }
                    view.setResultsDatabaseDescriptors(descriptors);
                    if (selected != null) {
                        view.setSelected(selected);
                    }
                }
            });
    }

    @Override
    public void onRequestCreateNewResultsDatabaseDescriptor() {
        view.displayNewDatabaseForm(new MutableResultsDatabaseDescriptor(NewResultsDatabaseDescriptor.INSTANCE));
    }

    /**
     * A new connection with the selected one's driver, URL and user name.
     */
    @Override
    public void onRequestDuplicateResultsDatabaseDescriptor() {
        final ResultsDatabaseDescriptor selected = view.getSelected();
        final MutableResultsDatabaseDescriptor copy = new MutableResultsDatabaseDescriptor(NewResultsDatabaseDescriptor.INSTANCE);
        // With nothing selected the form opens as an empty new descriptor. No password is taken
        // from the selection in either case.
        if (selected != null) {
            copy.setDriver(selected.getDriver());
            copy.setUrl(selected.getUrl());
            copy.setUsername(selected.getUsername());
        }
        view.displayNewDatabaseForm(copy);
    }

    @Override
    public void onRequestDeleteResultsDatabaseDescriptor() {
        final ResultsDatabaseDescriptor selected = view.getSelected();
        // Nothing is sent when no row is selected.
        if (selected == null) {
            return;
        }
        // The selected descriptor is wrapped in a mutable one only to obtain its wire form. On
        // success the list reloads with no selection, since the deleted entry is gone. A refusal
        // leaves the list as it is and shows the server's messages.
        clientSessionContext.getDispatcher().execute(
            new DeleteDatabaseDescriptorAction(new MutableResultsDatabaseDescriptor(selected).toWire()),
            new DefaultAsyncCallback<DeleteDatabaseDescriptorResult>() {
                @Override
                public void onSuccess(final DeleteDatabaseDescriptorResult result) {
                    if (result.isDeleted()) {
                        loadResultsDatabaseDescriptors();
                    } else {
                        view.showErrors(result.getMessages());
                    }
                }
            });
    }

    @Override
    public void onRequestTestResultsDatabaseDescriptor(final MutableResultsDatabaseDescriptor details) {
        // Only reports the outcome: nothing is saved and the list is not reloaded, so a connection
        // can be tried before it is stored.
        clientSessionContext.getDispatcher().execute(new TestDatabaseDescriptorAction(details.toWire()),
            new DefaultAsyncCallback<TestDatabaseDescriptorResult>() {
                @Override
                public void onSuccess(final TestDatabaseDescriptorResult result) {
                    view.showTestConnectionResult(result.isSuccess(), result.getErrorMessage());
                }
            });
    }

    @Override
    public void onRequestSaveResultsDatabaseDescriptor(final MutableResultsDatabaseDescriptor details) {
        // On success the list reloads and reselects the saved descriptor by the id the server
        // returns, so a newly created one becomes selected. If the result carries no descriptor,
        // the list reloads without a selection. On failure the server's error messages are shown
        // and nothing is reloaded.
        clientSessionContext.getDispatcher().execute(new AlterDatabaseDescriptorAction(details.toWire()),
            new DefaultAsyncCallback<AlterDatabaseDescriptorResult>() {
                @Override
                public void onSuccess(final AlterDatabaseDescriptorResult result) {
                    if (result.isSuccess()) {
                        load(result.getDescriptor() == null ? null : result.getDescriptor().getId());
                    } else {
                        view.showErrors(result.getErrorMessages());
                    }
                }
            });
    }
}
