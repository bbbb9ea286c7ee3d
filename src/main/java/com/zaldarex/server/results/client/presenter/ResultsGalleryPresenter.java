/*
 * Runs the results gallery screen. start seeds the view's search type, name filter and time range
 * from the place, falling back to stored preferences or defaults. It then fetches database
 * descriptors asynchronously and picks one by place name, first path element or stored id.
 * refreshAppModelItems copies the view's filters into this presenter's fields, builds the tree
 * model from them and saves the database and type to preferences. onSelectionChange reads those
 * same fields to feed the executions presenter, rebuild the place and fire navigation events, so
 * it relies on database having been assigned by a prior refresh.
 */
package com.zaldarex.server.results.client.presenter;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.user.cellview.client.TreeNode;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.web.bindery.event.shared.EventBus;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.IDispatcher;
import com.zaldarex.server.container.client.Preferences;
import com.zaldarex.server.container.client.event.NavigationEvent;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.widget.resultsdb.ResultsDatabaseDescriptor;
import com.zaldarex.server.container.client.widget.resultsdb.ResultsDatabaseDescriptorImpl;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsAction;
import com.zaldarex.server.container.shared.action.GetDatabaseDescriptorsResult;
import com.zaldarex.server.container.shared.datamodel.WireResultsDatabaseDescriptor;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.results.client.datamodel.ResultsGalleryDataProvider;
import com.zaldarex.server.results.client.datamodel.tree.AppModelItemTreeModel;
import com.zaldarex.server.results.client.datamodel.tree.TreeExpander;
import com.zaldarex.server.results.client.place.Results;
import com.zaldarex.server.results.client.view.IResultsGalleryView;
import com.zaldarex.server.results.client.view.IResultsGalleryView.AppModelItem;
import com.zaldarex.server.results.shared.datamodel.ResultsSearchType;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ResultsGalleryPresenter implements IResultsGalleryView.Presenter, SelectionChangeEvent.Handler, TreeExpander<AppModelItem> {

    /**
     * Preference keys in the GLOBAL scope: the database is stored as its id in decimal form, the
     * search type as its enum name.
     */
    private static final String DATABASE_PROPERTY_NAME = "resultsDatabase";
    private static final String SEARCH_TYPE_PROPERTY_NAME = "resultsSearchType";

    private final IResultsGalleryView view;
    private final IDispatcher dispatcher;
    private final ResultsGalleryDataProvider resultsDataProvider;
    private final ExecutionsPresenter executionsPresenter;
    private final EventBus eventBus;
    private Results place;
    private final IClientSessionContext clientSessionContext;
    private final Preferences preferences;

    /**
     * Filter values copied from the view in refreshAppModelItems; a later selection uses the
     * values from the last refresh, not whatever the view currently shows.
     */
    private ResultsDatabaseDescriptor database;
    private long startTime;
    private long endTime;
    private ResultsSearchType type;
    private String searchString;


    public ResultsGalleryPresenter(IResultsGalleryView view, IClientSessionContext clientSessionContext,
                                   Preferences preferences, ResultsGalleryDataProvider resultsDataProvider,
                                   ExecutionsPresenter executionsPresenter, Results place) {

        this.view = view;
        this.clientSessionContext = clientSessionContext;
        this.preferences = preferences;
        this.dispatcher = clientSessionContext.getDispatcher();
        this.eventBus = clientSessionContext.getEventBus();
        this.resultsDataProvider = resultsDataProvider;
        this.executionsPresenter = executionsPresenter;
        this.place = place;
    }

    /**
     * Each field follows the same order: the place's value wins, then (for the type only) the
     * stored preference, then a built-in default.
     */
    public void start() {

        // Registered before the database load starts, so a selection made once the view is
        // populated reaches onSelectionChange.
        view.getSelectionModel().addSelectionChangeHandler(this);

        if (place.getSearchType() != null) {
            view.setType(place.getSearchType());
        } else {

            final ResultsSearchType type = getSearchTypeFromPreferences();
            if (type != null) {
                view.setType(type);
            } else {
                view.setType(ResultsSearchType.SUITE); //set default

            }
        }

        if (place.getNameSubstring() != null) {
            view.setSearchString(place.getNameSubstring());
        }


        // default to the current day when the place gives no range
        Date now = new Date();
        // The deprecated year/month/day constructor drops the time of day, e.g. 14:30 local time
        // becomes 00:00 of the same day.
        final Date startOfDay = new Date(now.getYear(), now.getMonth(), now.getDate());

        if (place.getFrom() == null) {
            view.setStartTime(startOfDay.getTime());
        } else {
            view.setStartTime(place.getFrom());
        }
        if (place.getTo() == null) {
            // addDaysToDate changes startOfDay in place; this is safe because the start time was
            // already read by getTime, giving a default range from midnight today to midnight
            // tomorrow.
            CalendarUtil.addDaysToDate(startOfDay, 1);
            view.setEndTime(startOfDay.getTime());
        } else {
            view.setEndTime(place.getTo());
        }

        loadDatabases();

    }

    /**
     * Returns null both when nothing is stored and when the stored name is not a constant (valueOf
     * throws), so start falls back to SUITE.
     */
    private ResultsSearchType getSearchTypeFromPreferences() {
        ResultsSearchType type = null;
        final String searchTypeName = preferences.get(Preferences.GLOBAL, SEARCH_TYPE_PROPERTY_NAME);
        if (searchTypeName != null) {
            try {
                type = ResultsSearchType.valueOf(searchTypeName);
            } catch (Exception e) {
                // ignore any invalid values
            }
        }
        return type;
    }

    private void loadDatabases() {
        dispatcher.execute(new GetDatabaseDescriptorsAction(),
                new DefaultAsyncCallback<GetDatabaseDescriptorsResult>() {
                    @Override
                    public void onSuccess(GetDatabaseDescriptorsResult result) {
                        final List<ResultsDatabaseDescriptor> convertedDescriptors = convert(result.getResultsDatabaseDescriptors());
                        view.setDatabases(convertedDescriptors);

                        // An empty place name counts as none, and the first element of the
                        // executable entity path is tried instead, since that path starts with the
                        // database name.
                        String databaseName = place.getDatabaseName();
                        if (databaseName == null || "".equals(databaseName)) {
                            databaseName = null;
                            if (!place.getExecutableEntityPath().isEmpty()) {
                                databaseName = place.getExecutableEntityPath().get(0);
                            }
                        }

                        // Once a name is chosen, only a matching name is accepted: there is no
                        // fallback to the stored id, and the tree refreshes only on a match.
                        if (databaseName != null) {
                            boolean foundDescriptor = false;
                            for (ResultsDatabaseDescriptor descriptor : convertedDescriptors) {
                                if (descriptor.getName().equals(databaseName)) {
                                    view.setDatabase(descriptor);
                                    refreshAppModelItems();
                                    foundDescriptor = true;
                                    break;
                                }
                            }
                            if (!foundDescriptor) {
                                // Calls the callback's own failure path directly, so a missing
                                // name is reported the same way as a failed server call.
                                onFailure(new ServerSideException("Could not find database descriptor \"" + databaseName +
                                        "\". Please export the database connection details from the project of that name, or " +
                                        "navigate from the main 'Results' page."));
                            }
                            return; // don't continue after onFailure
                        }

                        // Reached only when the place names no database; it preselects the stored
                        // database in the view but does not refresh the tree.
                        final String databaseIdString = preferences.get(Preferences.GLOBAL, DATABASE_PROPERTY_NAME);
                        if (databaseIdString != null) {
                            Long databaseId = null;
                            try {
                                // A stored value that is not a number leaves databaseId null, so
                                // no database is preselected.
                                databaseId = Long.valueOf(databaseIdString);
                            } catch (NumberFormatException ex) {
                                //failed to parse the string - don't worry about it
                            }
                            if (databaseId != null) {
                                for (ResultsDatabaseDescriptor descriptor : convertedDescriptors) {
                                    if (descriptor.getId().equals(databaseId)) {
                                        view.setDatabase(descriptor);
                                        break;
                                    }
                                }
                            }
                        }

                    }
                }
        );
    }

    private List<ResultsDatabaseDescriptor> convert(List<WireResultsDatabaseDescriptor> wireDescriptors) {
        List<ResultsDatabaseDescriptor> descriptors = CollectionUtils.transform(wireDescriptors, new Function<WireResultsDatabaseDescriptor, ResultsDatabaseDescriptor>() {
            @Override
            public ResultsDatabaseDescriptor apply(WireResultsDatabaseDescriptor input) {
                return new ResultsDatabaseDescriptorImpl(input);
            }
        });
        return descriptors;
    }

    @Override
    public void onSelectionChange(SelectionChangeEvent event) {

        final AppModelItem appModelItem = view.getSelectionModel().getSelectedObject();
        // Uses the snapshot fields, so the executions list matches the time range the tree was
        // built with.
        executionsPresenter.setExecutionsDataProvider(resultsDataProvider.createExecutionsDataProvider(startTime, endTime, appModelItem));


        // A null selection gives an empty path; database must be set here because its name is read
        // without a null check.
        place = new Results(database.getName(), type, createPath(appModelItem), searchString, startTime, endTime);

        executionsPresenter.setPlace(place);

        // Both events carry the same new place, so navigation listeners and the place history see
        // the same state.
        eventBus.fireEvent(new NavigationEvent(place));
        eventBus.fireEvent(new PlaceChangeEvent(place));

        if (appModelItem != null) {
            expandTreeTo(appModelItem);
        }

    }

    /**
     * Walks upward through the parents and inserts each name at the front, e.g. C with parent B
     * with parent A yields [A, B, C].
     */
    private List<String> createPath(AppModelItem item) {
        // Build the path from the root down to the given item
        List<String> path = new LinkedList<>();
        while (item != null) {
            path.add(0, item.getName());
            item = item.getParent();
        }
        return path;
    }

    @Override
    public void refreshAppModelItems() {
        // Snapshot taken here is what onSelectionChange later reads.
        this.database = view.getDatabase();
        this.startTime = view.getStartTime();
        this.endTime = view.getEndTime();
        this.type = view.getType();
        this.searchString = view.getSearchString();

        AppModelItemTreeModel treeModel = resultsDataProvider.getAppModelItemTreeModel(
                convert(database),
                startTime, endTime, type,
                searchString, this);

        // Reopens the path of the current place, which is the initial place or the one built by
        // the last selection.
        treeModel.setExpandedPath(place.getExecutableEntityPath());
        view.setAppModelItemTreeModel(treeModel);
        // Only non-null choices are saved, so clearing a field keeps the previous preference.
        if (database != null) {
            preferences.set(Preferences.GLOBAL, DATABASE_PROPERTY_NAME, String.valueOf(database.getId()));
        }
        if (type != null) {
            preferences.set(Preferences.GLOBAL, SEARCH_TYPE_PROPERTY_NAME, type.name());
        }
    }

    /**
     * Null passes through as null so the tree model can be built before a database is chosen.
     */
    private WireResultsDatabaseDescriptor convert(ResultsDatabaseDescriptor descriptor) {
        if (descriptor == null) return null;
        return new WireResultsDatabaseDescriptor(descriptor.getId(), descriptor.getName(), descriptor.getType(), descriptor.getDriver(), descriptor.getUrl(), descriptor.getUsername(), false, null);
    }


    public Results getPlace() {
        return place;
    }


    /**
     * Also reached through the tree model, which receives this presenter as its TreeExpander; item
     * must be non-null because getParent is called on it.
     */
    @Override
    public void expandTreeTo(final AppModelItem item) {
        // Built root-first by pushing each parent to the front, e.g. item C under B under A gives
        // [A, B, C].
        final LinkedList<AppModelItem> stack = new LinkedList<>();

        stack.addFirst(item);

        AppModelItem currentItem = item;
        while (currentItem.getParent() != null) {
            currentItem = currentItem.getParent();
            stack.addFirst(currentItem);
        }

        // Deferred until the current event handling finishes, so the walk starts from the root
        // node the view holds at that point.
        clientSessionContext.getScheduler().scheduleFinally(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                TreeNode root = view.getRootTreeNode();
                expandTree(root, stack);
            }
        });
    }

    /**
     * Consumes the stack one level per call: it pops the head, opens the first child equal to it
     * and recurses into that child. If no child matches, the walk stops and the remaining items
     * are left unopened.
     */
    private void expandTree(TreeNode currentNode, LinkedList<AppModelItem> stack) {
        if (!stack.isEmpty()) {     //walk down the tree until we get to the end of the list of items to expand
            AppModelItem nextItem = stack.removeFirst();
            for (int i = 0; i < currentNode.getChildCount(); i++) {
                if (currentNode.getChildValue(i).equals(nextItem)) {
                    //found the node that needs to be expanded.
                    TreeNode childNode = currentNode.setChildOpen(i, true);
                    expandTree(childNode, stack);
                    break;
                }
            }
        }
    }


}
