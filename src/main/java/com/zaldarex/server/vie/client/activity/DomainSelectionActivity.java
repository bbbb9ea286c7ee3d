/*
 * Activity that lets the user pick a domain and then one of its environments before opening the
 * dashboard for that pair. start builds the view with Continue disabled and calls populateData,
 * which shows a progress dialog and fetches all domains and environments asynchronously.
 * processResult lists the domains and auto-selects either the one named in the place or the only
 * one. Selecting a domain fires navigation and place-change events and lists that domain's
 * environments, again auto-selecting a named or single match. Two maps link view row numbers back
 * to domain and environment details, and Continue is enabled only while both selected ids are set.
 * equals and hashCode depend only on the place.
 */
package com.zaldarex.server.vie.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.event.NavigationEvent;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.dialog.ProgressDialog;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsAction;
import com.zaldarex.server.container.shared.action.GetDomainsAndEnvironmentsResult;
import com.zaldarex.server.container.shared.datamodel.DomainDetails;
import com.zaldarex.server.container.shared.datamodel.EnvironmentDetails;
import com.zaldarex.server.vie.client.place.Vie;
import com.zaldarex.server.vie.client.view.DomainSelectionView;
import com.zaldarex.server.vie.client.view.IDomainSelectionView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainSelectionActivity extends AbstractActivity implements
        IDomainSelectionView.Presenter {

    private Vie place;
    private final IClientSessionContext clientSessionContext;
    private IDomainSelectionView domainSelectionView;

    /**
     * -1 means nothing is selected; otherwise each id holds a view row number returned by
     * addDomain or addEnvironment, which is then used as a key in the row maps.
     */
    private int selectedDomainId = -1;
    private int selectedEnvironmentId = -1;
    private final Map<Integer, DomainDetails> domainRowToIdMapping;
    private final Map<Integer, EnvironmentDetails> rowToEnvironmentMapping;
    /**
     * Replaced wholesale by each server result; showEnvironments looks up the DomainDetails
     * objects from that same result, so keys and lookups match.
     */
    private Map<DomainDetails, List<EnvironmentDetails>> environmentMap;

    public DomainSelectionActivity(Vie place,
            IClientSessionContext clientSessionContext) {
        this.clientSessionContext = clientSessionContext;
        this.place = place;

        domainRowToIdMapping = new HashMap<Integer, DomainDetails>();
        rowToEnvironmentMapping = new HashMap<Integer, EnvironmentDetails>();
        environmentMap = new HashMap<DomainDetails, List<EnvironmentDetails>>();
    }

    @Override
    public void start(AcceptsOneWidget panel, EventBus eventBus) {
        domainSelectionView = new DomainSelectionView();
        domainSelectionView.setPresenter(this);
        // Continue starts disabled and is only enabled by checkAndEnableContinue once a domain and
        // an environment are both chosen.
        domainSelectionView.setContinueAllowed(false);
        panel.setWidget(domainSelectionView);
        populateData();
    }

    private void populateData() {

        // Two deferred commands are used: the first centres the dialog, and the second sends the
        // request in a later event-loop turn, so the dialog can be painted before the call goes
        // out.
        final ProgressDialog dialog = new ProgressDialog("Loading...");
        final Scheduler.ScheduledCommand cmd = new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                clientSessionContext.getDispatcher().execute(
                        new GetDomainsAndEnvironmentsAction(),
                        new DefaultAsyncCallback<GetDomainsAndEnvironmentsResult>() {

                            @Override
                            public void onSuccess(GetDomainsAndEnvironmentsResult result) {
                                // The dialog is hidden on both success and failure, so it never
                                // stays open after the request ends.
                                dialog.hide();
                                // The map is stored before processResult runs, because
                                // auto-selecting a domain there calls showEnvironments, which
                                // reads this map.
                                environmentMap = result.getEnvironments();
                                processResult(result);
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                dialog.hide();
                                super.onFailure(caught);
                            }

                        });
            }
        };

        Scheduler.ScheduledCommand dspCmd = new Scheduler.ScheduledCommand() {

            @Override
            public void execute() {
                dialog.center();
                Scheduler.get().scheduleDeferred(cmd);
            }
        };

        Scheduler.get().scheduleDeferred(dspCmd);

    }

    protected void processResult(GetDomainsAndEnvironmentsResult result) {
        for (DomainDetails domain : result.getDomains()) {
            Integer row = domainSelectionView.addDomain(domain.name, domain.description);
            domainRowToIdMapping.put(row, domain);

            // With no domain in the place, a domain is selected only when it is the sole one (1
            // domain: its row is selected; 3 domains: none is). Otherwise the row whose name
            // equals the place's domain is selected.
            if (place.getDomain() == null || place.getDomain().equals("")) {
                if (result.getDomains().size() == 1) {
                    domainSelectionView.selectDomain(row);
                    setDomainSelected(row);
                }
            } else {
                if (domain.name.equals(place.getDomain())) {
                    domainSelectionView.selectDomain(row);
                    setDomainSelected(row);
                }
            }
        }
        // This check runs after the loop, so the message appears only when the server returned no
        // domains at all.
        if (result.getDomains().size() == 0) {
            domainSelectionView.displayNoDomainsMessage();
        }
    }

    @Override
    public void setDomainSelected(int row) {
        // Choosing a domain resets the environment to -1, so Continue is disabled until an
        // environment of the new domain is picked.
        selectedDomainId = row;

        selectedEnvironmentId = -1;
        checkAndEnableContinue();
        final DomainDetails domain = domainRowToIdMapping.get(row);

        // A row with no mapped domain only resets the selection, and no events are fired.
        if (domain != null) {
            NavigationEvent event = new NavigationEvent(new NavigationItem[] {
                    new NavigationItem(NavigationItem.Category.Domain, domain.name, new Vie(domain.name)) });
            clientSessionContext.getEventBus().fireEvent(event);

            // The place is replaced before showEnvironments runs, so environment matching there
            // uses this new place's environment name, not the one from the place the activity
            // started with.
            this.place = new Vie(domain.name);
            PlaceChangeEvent placeChanged = new PlaceChangeEvent(this.place);
            clientSessionContext.getEventBus().fireEvent(placeChanged);

            showEnvironments(domain);
        }
    }

    protected void showEnvironments(DomainDetails domainDetails) {
        List<EnvironmentDetails> envs = environmentMap.get(domainDetails);
        // Old environment rows are cleared first, so the list only ever shows the current domain's
        // environments.
        domainSelectionView.clearEnvironments();
        if (envs != null && !envs.isEmpty()) {
            for (EnvironmentDetails env : envs) {
                Integer row = domainSelectionView.addEnvironment(domainDetails, env);
                rowToEnvironmentMapping.put(row, env);

                if (place.getEnvironment() == null
                        || place.getEnvironment().equals("")) {
                    // A sole environment is selected in the view and recorded as the selected id;
                    // for example, a domain with one environment makes Continue available straight
                    // away.
                    if (envs.size() == 1) {
                        domainSelectionView.selectEnvironment(row);
                        selectedEnvironmentId = row;
                        checkAndEnableContinue();
                    }
                } else {
                    if (env.name.equals(place.getEnvironment())) {
                        domainSelectionView.selectEnvironment(row);
                        checkAndEnableContinue();
                    }
                }

            }
        } else {
            domainSelectionView.displayNoEnvironmentsMessage();
        }
    }

    private void checkAndEnableContinue() {
        // Both ids must differ from -1; one unset id is enough to keep Continue disabled.
        if (selectedDomainId == -1 || selectedEnvironmentId == -1) {
            domainSelectionView.setContinueAllowed(false);
        } else {
            domainSelectionView.setContinueAllowed(true);
        }
    }

    @Override
    public void setEnvSelected(int selectedRow, boolean value) {

        // value false means the row was deselected, which clears the environment selection
        // whatever row is passed.
        if (!value) {
            selectedEnvironmentId = -1;
        } else {
            selectedEnvironmentId = selectedRow;
        }

        checkAndEnableContinue();

    }

    public void editDomains() {
        clientSessionContext.getPlaceController().goTo(Administration.DOMAIN);
    }

    @Override
    public void viewDashboardClicked() {
        // Requires both ids to map to rows: a -1 id finds no entry, and reading name from the null
        // result would throw. Continue is only enabled when both are set.
        clientSessionContext.getPlaceController().goTo(
                new Vie(domainRowToIdMapping.get(selectedDomainId).name,
                        rowToEnvironmentMapping.get(selectedEnvironmentId).name));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-based hash over the place alone, matching equals: activities for equal
        // places are equal and hash alike.
        result = prime * result + ((place == null) ? 0 : place.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DomainSelectionActivity other = (DomainSelectionActivity) obj;
        if (place == null) {
            if (other.place != null)
                return false;
        } else if (!place.equals(other.place))
            return false;
        return true;
    }

}
