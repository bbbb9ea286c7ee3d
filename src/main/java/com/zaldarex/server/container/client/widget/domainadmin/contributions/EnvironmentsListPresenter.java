/*
 * Presents a domain's environment list and handles environment deletion, acting as both the
 * administration contribution and the view's presenter. setDomain turns the domain's environments
 * into sorted EnvironmentIds for the view, and a null list means "unknown". delete dispatches
 * DeleteEnvironmentAction, and its result first refreshes the list and then branches on the
 * deletion assessment. A deletable environment whose deletion is in progress gets a dialog and a
 * repeating GetEnvironmentsAction poll until it disappears, after which polling is cancelled and
 * the list refreshed. Problems are passed to the view as message lists, and
 * cancelEnvironmentDeletionPoller stops the repeating dispatcher, whose cancel takes no argument.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions;

import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.Hideable;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.IRepeatingDispatcher;
import com.zaldarex.server.container.client.datamodel.Domain;
import com.zaldarex.server.container.client.datamodel.Environment;
import com.zaldarex.server.container.client.event.VisibilityListener;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.shared.action.DeleteEnvironmentAction;
import com.zaldarex.server.container.shared.action.DeleteEnvironmentResult;
import com.zaldarex.server.container.shared.action.GetEnvironmentsAction;
import com.zaldarex.server.container.shared.action.GetEnvironmentsResult;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.container.shared.datamodel.EnvironmentIdComparator;
import com.zaldarex.server.container.shared.datamodel.EnvironmentReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.DeletionStatus;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionAssessment;
import com.zaldarex.server.container.shared.datamodel.environmentdeletion.EnvironmentDeletionProblem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnvironmentsListPresenter implements IEnvironmentsList, IEnvironmentsList.IEnvironmentsListPresenter {

    private final IDispatcher dispatcher;
    private final IRepeatingDispatcher repeatingDispatcher;

    private final IEnvironmentsListView view;
    private final GHMessages ghMessages;

    public EnvironmentsListPresenter(

            IEnvironmentsListView view,
            IClientSessionContext clientSessionContext,
            IRepeatingDispatcher repeatingDispatcher,
            GHMessages ghMessages) {

        this.view = view;
        // One-off calls use the session's dispatcher, while polling uses the separately supplied
        // repeating dispatcher.
        this.dispatcher = clientSessionContext.getDispatcher();
        this.repeatingDispatcher = repeatingDispatcher;
        this.ghMessages = ghMessages;

        // Registers itself so that view actions such as delete and poll cancellation reach this
        // presenter.
        view.setPresenter(this);
    }

    @Override
    public String getName() {
        return ghMessages.environmentsListContribution_environments();
    }

    @Override
    public void setDomain(Domain domain, Set<Permission> domainPermissions) {
        final Set<EnvironmentId> environmentIds;
        // A null environment list is kept as null so the view shows "unknown" rather than "no
        // environments". An empty list gives the latter.
        if (domain.getEnvironments() == null) {
            environmentIds = null;
        } else {
            environmentIds = extractEnvironmentIds(domain);
        }
        setEnvironmentIds(environmentIds);
    }

    private Set<EnvironmentId> extractEnvironmentIds(Domain domain) {
        final Set<EnvironmentId> environmentIds = new HashSet<>();
        for (Environment environment : domain.getEnvironments()) {
            // Each id pairs the domain's logical identifier with the environment name, so
            // duplicate names collapse in the set.
            final EnvironmentId environmentId = new EnvironmentId(domain.getLogicalIdentifier(), environment.getName());
            environmentIds.add(environmentId);
        }
        return environmentIds;
    }

    /**
     * Null input gives null, which setEnvironmentIds shows as "unknown".
     */
    private Set<EnvironmentId> extractEnvironmentIds(Set<EnvironmentReference> environmentReferences) {
        final Set<EnvironmentId> environmentIds = new HashSet<>();
        if (environmentReferences == null) {
            return null;
        }
        for (EnvironmentReference environmentReference : environmentReferences) {
            final EnvironmentId environmentId = environmentReference.getLogicalIdentifier();
            environmentIds.add(environmentId);
        }
        return environmentIds;
    }

    /**
     * Set order is undefined, so the ids are copied and sorted with EnvironmentIdComparator before
     * display.
     */
    private void setEnvironmentIds(Set<EnvironmentId> environmentIds) {
        if (environmentIds == null) {
            view.setEmptyListMessageToUnknown();
            view.setEnvironmentIds(Collections.<EnvironmentId>emptyList());
        } else {
            view.setEmptyListMessageToNoEnvironments();
            ArrayList<EnvironmentId> environmentIdsOrdered = new ArrayList<>(environmentIds);
            Collections.sort(environmentIdsOrdered, new EnvironmentIdComparator());
            view.setEnvironmentIds(environmentIdsOrdered);
        }
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public void addVisibilityListener(VisibilityListener visibilityListener) {
        // Not interested.
    }

    @Override
    public Widget buildWidget(IClientSessionContext iClientSessionContext, IViewContext viewContext) {
        return view.asWidget();
    }

    @Override
    public void focus() {
        view.focus();
    }

    @Override
    public void delete(final EnvironmentId environmentId, final Hideable progressDialog, boolean forceAll) {
        // forceAll is passed through to the server unchanged. On failure the progress dialog is
        // hidden and the exception message is shown.
        dispatcher.execute(new DeleteEnvironmentAction(environmentId, forceAll), new DefaultAsyncCallback<DeleteEnvironmentResult>() {
            @Override
            public void onSuccess(DeleteEnvironmentResult result) {
                onDeleteEnvironmentResultReceived(progressDialog, result, environmentId);
            }

            @Override
            public void onFailure(Throwable caught) {
                progressDialog.hide();
                view.displayError(caught.getMessage());
            }
        });
    }

    private void onDeleteEnvironmentResultReceived(final Hideable progressDialog, DeleteEnvironmentResult result, EnvironmentId environmentId) {
        // In every outcome the list is refreshed from the result and the progress dialog is hidden
        // before deletability is examined.
        setEnvironmentIds(result.environmentIds);
        progressDialog.hide();

        EnvironmentDeletionAssessment.IsDeletable wasDeletable = result.environmentDeletionAssessment.isDeletable();
        // The switch has no default, so any other value does nothing further.
        switch (wasDeletable) {
            case YES:
                checkForDeletionInProgress(result.deletionStatus, environmentId);
                break;
            case NO:
                displayNonOverridableProblems(result);
                break;
            case BY_OVERRIDING_PROBLEMS:
                displayOverridableProblems(result, environmentId);
                break;
        }
    }

    private void checkForDeletionInProgress(DeletionStatus deletionStatus, EnvironmentId environmentId) {
        // Only IN_PROGRESS opens a dialog and starts polling. For other statuses the refreshed
        // list is already the final state.
        if (deletionStatus == DeletionStatus.IN_PROGRESS) {
            DeletionInProgressDialog dialog = view.displayDeletionInProgressDialog(environmentId);
            scheduleEnvironmentDeletionCheck(environmentId, dialog);
        }
    }

    private void scheduleEnvironmentDeletionCheck(final EnvironmentId idOfEnvBeingDeleted, final DeletionInProgressDialog dialog) {
        // Each poll fetches the domain's environments. While the environment is still listed,
        // onSuccess does nothing. A null environment set counts as absent, so it ends polling and
        // leaves the list "unknown".
        repeatingDispatcher.executeRepeating(

                new GetEnvironmentsAction(idOfEnvBeingDeleted.domainId),
                new DefaultAsyncCallback<GetEnvironmentsResult>() {
                    @Override
                    public void onSuccess(GetEnvironmentsResult result) {
                        Set<EnvironmentReference> resultingEnvironments = result.environments;
                        if (!isEnvironmentPresent(idOfEnvBeingDeleted, resultingEnvironments)) {
                            repeatingDispatcher.cancel();

                            dialog.deletionComplete();
                            Set<EnvironmentId> resultingEnvironmentIds = extractEnvironmentIds(resultingEnvironments);
                            setEnvironmentIds(resultingEnvironmentIds);
                        }
                    }
                });
    }

    /**
     * Compares logical identifiers with equals. A null set returns false.
     */
    private boolean isEnvironmentPresent(EnvironmentId environmentId, Set<EnvironmentReference> environments) {
        if (environments == null) {
            return false;
        }
        for (EnvironmentReference environmentReference : environments) {
            if (environmentReference.getLogicalIdentifier().equals(environmentId)) {
                return true;
            }
        }
        return false;
    }

    private void displayNonOverridableProblems(DeleteEnvironmentResult result) {
        List<String> problemMessages = extractProblemMessages(result.environmentDeletionAssessment.getNonOverridableProblems());
        view.displayNonOverridableEnvironmentDeletionProblems(problemMessages);
    }

    private void displayOverridableProblems(DeleteEnvironmentResult result, EnvironmentId environmentId) {
        List<String> problemMessages = extractProblemMessages(result.environmentDeletionAssessment.getOverridableProblems());
        view.displayOverridableEnvironmentDeletionProblems(problemMessages, environmentId);
    }

    /**
     * The message order follows the set's iteration order.
     */
    private List<String> extractProblemMessages(Set<? extends EnvironmentDeletionProblem> problems) {
        List<String> problemMessages = new ArrayList<>();
        for (EnvironmentDeletionProblem problem : problems) {
            problemMessages.add(problem.getMessage());
        }
        return problemMessages;
    }

    @Override
    public void cancelEnvironmentDeletionPoller() {
        // Stops whatever the repeating dispatcher is running, which is any poll started by
        // scheduleEnvironmentDeletionCheck.
        repeatingDispatcher.cancel();
    }
}
