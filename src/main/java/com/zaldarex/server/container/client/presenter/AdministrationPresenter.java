/*
 * Drives the administration screen: it builds audit, activity and diagnostic log panels for
 * whichever view permissions the session holds, and answers their refresh and filter callbacks. It
 * also handles user creation, profile saving, password changes and tab selection. Server work goes
 * through the session's dispatcher. The activity and diagnostic logs are also polled by two
 * RepeatingDispatchers, each of which reuses one query action object that manual refreshes modify
 * as well. The constructor wires the panels and view, start() registers event handlers and begins
 * the requests and polls, and stop() cancels the polls and removes those handlers. Permission or
 * user changes trigger a deferred forced reload of the current place.
 */
package com.zaldarex.server.container.client.presenter;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.place.shared.PlaceChangeEvent;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.web.bindery.event.shared.EventBus;
import com.google.web.bindery.event.shared.HandlerRegistration;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.RepeatingDispatcher;
import com.zaldarex.server.container.client.event.NavigationChangeHandler;
import com.zaldarex.server.container.client.event.NavigationEvent;
import com.zaldarex.server.container.client.event.NavigationItem;
import com.zaldarex.server.container.client.event.UserSetEvent;
import com.zaldarex.server.container.client.event.UserSetHandler;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.security.PermissionsChangedEvent;
import com.zaldarex.server.container.client.security.PermissionsChangedHandler;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.IAdministrationView;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.widget.ActivityLogPanel;
import com.zaldarex.server.container.client.widget.ActivityLogPanelListener;
import com.zaldarex.server.container.client.widget.AuditLogPanel;
import com.zaldarex.server.container.client.widget.AuditLogPanelListener;
import com.zaldarex.server.container.client.widget.DiagnosticLogPanel;
import com.zaldarex.server.container.client.widget.DiagnosticLogPanelListener;
import com.zaldarex.server.container.client.widget.LogColumn;
import com.zaldarex.server.container.client.widget.RtcpColumn.ColumnWidth;
import com.zaldarex.server.container.shared.action.AlterUserProfileAction;
import com.zaldarex.server.container.shared.action.AlterUserProfileResult;
import com.zaldarex.server.container.shared.action.BaseActivityLogQueryAction;
import com.zaldarex.server.container.shared.action.BaseAuditLogQueryAction;
import com.zaldarex.server.container.shared.action.BaseDiagnosticLogQueryAction;
import com.zaldarex.server.container.shared.action.ChangePasswordAction;
import com.zaldarex.server.container.shared.action.ChangePasswordResult;
import com.zaldarex.server.container.shared.action.ClearAuditLogAction;
import com.zaldarex.server.container.shared.action.ClearAuditLogResult;
import com.zaldarex.server.container.shared.action.CreateUserAction;
import com.zaldarex.server.container.shared.action.CreateUserResult;
import com.zaldarex.server.container.shared.action.GetActivityLogAction;
import com.zaldarex.server.container.shared.action.GetActivityLogExpiryAction;
import com.zaldarex.server.container.shared.action.GetActivityLogExpiryResult;
import com.zaldarex.server.container.shared.action.GetActivityLogResult;
import com.zaldarex.server.container.shared.action.GetAuditLogAction;
import com.zaldarex.server.container.shared.action.GetAuditLogResult;
import com.zaldarex.server.container.shared.action.GetAuditLogSummaryAction;
import com.zaldarex.server.container.shared.action.GetAuditLogSummaryResult;
import com.zaldarex.server.container.shared.action.GetDiagnosticLogAction;
import com.zaldarex.server.container.shared.action.GetDiagnosticLogResult;
import com.zaldarex.server.container.shared.action.GetUserProfileAction;
import com.zaldarex.server.container.shared.action.GetUserProfileResult;
import com.zaldarex.server.container.shared.action.SetActivityLogExpiryAction;
import com.zaldarex.server.container.shared.action.SetActivityLogExpiryResult;
import com.zaldarex.server.container.shared.action.UserExistsAction;
import com.zaldarex.server.container.shared.action.UserExistsResult;
import com.zaldarex.server.container.shared.datamodel.DomainReference;
import com.zaldarex.server.container.shared.datamodel.Permission;
import com.zaldarex.server.container.shared.datamodel.UserProfileDetails;
import com.zaldarex.server.container.shared.datamodel.WireActivityLogField;
import com.zaldarex.server.container.shared.datamodel.WireAuditLogField;
import com.zaldarex.server.container.shared.datamodel.WireDiagnosticLogField;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.ArrayList;
import java.util.List;

import net.customware.gwt.dispatch.shared.Result;

/**
 * Acts as the view's presenter and as the listener for all three log panels, so each panel's
 * refresh and filter-change requests come back into the methods below.
 */
public class AdministrationPresenter implements IAdministrationView.Presenter,
        AuditLogPanelListener<WireAuditLogField>,
        ActivityLogPanelListener<String>,
        DiagnosticLogPanelListener<String>,
        PermissionsChangedHandler,
        UserSetHandler,
        NavigationChangeHandler {
    /**
     * Not final: updateNavigationOnTabChange replaces it, and reload() builds its forced-reload
     * place from whatever value it holds at that moment.
     */
    private Administration place;
    private final IAdministrationView view;

    /**
     * Each of the three panels is null when the session lacked the matching view permission at
     * construction time, so code that uses a panel depends on that permission.
     */
    private final AuditLogPanel<WireAuditLogField> auditLogPanel;
    private final ActivityLogPanel<String> activityLogPanel;
    private final DiagnosticLogPanel<String> diagnosticLogPanel;
    private final Function<UserProfileDetails, Void> userProfileSetter;
    private final IClientSessionContext clientSessionContext;
    private final IViewContext viewContext;
    private final GHMessages ghMessages;
    private final ActivityLogFieldRenderer activityLogFieldRenderer;
    private final AuditLogFieldRenderer auditLogFieldRenderer;
    private final DiagnosticLogFieldRenderer diagnosticLogFieldRenderer;
    private final RepeatingDispatcher repeatingDispatcher;
    /**
     * A separate dispatcher per polled tab, although setAutoUpdate and stop() always act on both
     * together.
     */
    private final RepeatingDispatcher diagnosticLogRepeatingDispatcher;
    private final EventBus eventBus;
    private HandlerRegistration permissionsChangedRegistration;
    private HandlerRegistration userSetRegistration;
    /**
     * A single action instance serves every activity query. The repeating poll started in start()
     * and manual refreshes through refreshActivityLogEntriesAsync both use it, so the filters,
     * start and length last written here apply to later sends.
     */
    private final GetActivityLogAction activityLogAction = new GetActivityLogAction();
    /**
     * Shared in the same way as activityLogAction, between the diagnostic poll and
     * refreshDiagnosticLogEntriesAsync.
     */
    private final GetDiagnosticLogAction diagnosticLogAction = new GetDiagnosticLogAction();

    public AdministrationPresenter(Administration place, IAdministrationView view,
            Function<UserProfileDetails, Void> userProfileSetter,
            IClientSessionContext clientSessionContext,
            IViewContext viewContext, GHMessages ghMessages) {
        this.place = place;
        this.view = view;
        this.userProfileSetter = userProfileSetter;
        this.clientSessionContext = clientSessionContext;
        this.viewContext = viewContext;
        this.ghMessages = ghMessages;
        // Cached for navigation events and place changes. start() reads the bus from the session
        // context again for its own registrations.
        eventBus = clientSessionContext.getEventBus();

        // The field renderers turn a field into the label shown next to its filter values in the
        // update*View methods.
        activityLogFieldRenderer = new ActivityLogFieldRenderer(ghMessages);

        // Repeating Dispatcher for Activity Log tab
        repeatingDispatcher = new RepeatingDispatcher(clientSessionContext);

        // Repeating Dispatcher for Diagnostic Log tab
        diagnosticLogRepeatingDispatcher = new RepeatingDispatcher(
                clientSessionContext);

        auditLogFieldRenderer = new AuditLogFieldRenderer(ghMessages);
        diagnosticLogFieldRenderer = new DiagnosticLogFieldRenderer(ghMessages);

        // Registered for the presenter's whole life. The returned registration is not kept, so
        // stop() does not remove this handler.
        this.eventBus.addHandler(NavigationEvent.TYPE, this);

        // The permission is checked once here. If it is missing, the tab content is never set and
        // the panel field stays null.
        if (clientSessionContext.hasPermission(Permission.AUDIT_LOG_VIEW)) {
            auditLogPanel = new AuditLogPanel<WireAuditLogField>(this,
                    clientSessionContext);
            view.setAuditLogTabContent(auditLogPanel);

            List<LogColumn<WireAuditLogField, ?>> auditLogColumns = new ArrayList<LogColumn<WireAuditLogField, ?>>();
            // Builds one column per audit field in enum order. LEVEL gets a level column,
            // DESCRIPTION a wide text column, ACTION and USER narrow columns with their own
            // renderers, and every other field a default text column.
            for (WireAuditLogField field : WireAuditLogField.values()) {
                switch (field) {
                case LEVEL:
                    auditLogColumns.add(new AuditLogLevelColumn());
                    break;
                case DESCRIPTION:
                    auditLogColumns.add(new AuditLogTextColumn(
                            field, ColumnWidth.WIDE));
                    break;
                case ACTION:
                    auditLogColumns.add(new AuditLogTextColumn(
                            field, ColumnWidth.NARROW,
                            new AuditActionRenderer(ghMessages)));
                    break;
                case USER:
                    auditLogColumns.add(new AuditLogTextColumn(
                            field, ColumnWidth.NARROW,
                            new AuditUserRenderer(ghMessages)));
                    break;
                default:
                    auditLogColumns.add(new AuditLogTextColumn(field));
                }
            }
            auditLogPanel.setColumns(auditLogColumns);
        } else {
            auditLogPanel = null;
        }

        if (clientSessionContext.hasPermission(Permission.ACTIVITY_LOG_VIEW)) {
            activityLogPanel = new ActivityLogPanel<String>(this,
                    clientSessionContext);
            view.setActivityLogTabContent(activityLogPanel);

            List<LogColumn<String, ?>> activityLogColumns = new ArrayList<LogColumn<String, ?>>();
            // Builds columns in enum order but skips SOURCE_TYPE, SOURCE_HOST and RECEIVED.
            // MESSAGE is wide, SOURCE is medium and CREATED is narrow, and those two use two-value
            // columns. Other fields fall to a narrow text column keyed by field.name(), the same
            // string key used for filter lookups.
            for (WireActivityLogField field : WireActivityLogField.values()) {
                switch (field) {
                case SOURCE_TYPE:
                case SOURCE_HOST:
                case RECEIVED:
                    // Not to be displayed
                    break;
                case MESSAGE:
                    activityLogColumns.add(new ActivityLogMessageColumn(
                            field, ColumnWidth.WIDE));
                    break;
                case SOURCE:
                    activityLogColumns.add(new ActivityLogTwoValueColumn(
                            field, ColumnWidth.MEDIUM));
                    break;
                case CREATED:
                    activityLogColumns.add(new ActivityLogTwoValueColumn(
                            field, ColumnWidth.NARROW));
                    break;
                case LEVEL:
                    activityLogColumns.add(new ActivityLogLevelColumn());
                    break;
                default:
                    activityLogColumns.add(new ActivityLogTextColumn(
                            field.name(), ColumnWidth.NARROW));

                }
            }
            activityLogPanel.setColumns(activityLogColumns);
        } else {
            activityLogPanel = null;
        }

        if (clientSessionContext.hasPermission(Permission.DIAGNOSTIC_LOG_VIEW)) {
            diagnosticLogPanel = new DiagnosticLogPanel<String>(this,
                    clientSessionContext);
            view.setDiagnosticLogTabContent(diagnosticLogPanel);

            List<LogColumn<String, ?>> diagnosticLogColumns = new ArrayList<LogColumn<String, ?>>();
            // Skips CONTEXT_DATA, TIME_OFFSET and RECEIVED. LOGGER and SOURCE are medium, MESSAGE
            // is wide, and other fields are narrow. LEVEL reuses the activity log's level column
            // type.
            for (WireDiagnosticLogField field : WireDiagnosticLogField.values()) {
                switch (field) {
                case CONTEXT_DATA:
                case TIME_OFFSET:
                case RECEIVED:
                    // Not to be displayed
                    break;
                case LOGGER:
                case SOURCE:
                    diagnosticLogColumns.add(new DiagnosticLogColumn(
                            field, ColumnWidth.MEDIUM));
                    break;
                case MESSAGE:
                    diagnosticLogColumns.add(new DiagnosticLogColumn(
                            field, ColumnWidth.WIDE, "und"));
                    break;
                case LEVEL:
                    diagnosticLogColumns.add(new ActivityLogLevelColumn());
                    break;
                default:
                    diagnosticLogColumns.add(new DiagnosticLogColumn(
                            field, ColumnWidth.NARROW));
                }
            }
            diagnosticLogPanel.setColumns(diagnosticLogColumns);
        } else {
            diagnosticLogPanel = null;
        }

        // Runs after every tab's content and columns are in place, so the view only gets the
        // presenter once the panels exist.
        view.setPresenter(this);
    }

    /**
     * Each call adds new handler registrations and starts new requests. Calling it twice without
     * stop() overwrites the stored registrations, and only the latest ones can then be removed.
     */
    public void start() {
        permissionsChangedRegistration = clientSessionContext.getEventBus().addHandler(
                PermissionsChangedEvent.TYPE, this);
        userSetRegistration = clientSessionContext.getEventBus().addHandler(UserSetEvent.TYPE, this);

        // Loads the current user's profile by name. Domains are filled into the view before the
        // profile is applied to it.
        clientSessionContext.getDispatcher().execute(
                new GetUserProfileAction(clientSessionContext.getUser()
                        .getName()),
                new DefaultAsyncCallback<GetUserProfileResult>() {
                    @Override
                    public void onSuccess(GetUserProfileResult result) {
                        view.populateAvailableDomains();
                        view.setUserProfile(result.userProfile);
                    }
                });

        // Permissions are checked again here rather than by testing the panel fields for null, so
        // this relies on the permission still matching what the constructor saw.
        if (clientSessionContext.hasPermission(Permission.ACTIVITY_LOG_VIEW)) {
            clientSessionContext
                    .getDispatcher()
                    .execute(new GetActivityLogExpiryAction(),
                            new DefaultAsyncCallback<GetActivityLogExpiryResult>() {
                                @Override
                                public void onSuccess(
                                        GetActivityLogExpiryResult result) {
                                    // Shows the number of days the server keeps activity log
                                    // entries.
                                    activityLogPanel.setLogExpiry(result
                                            .getDaysToKeep());
                                }
                            });

            // The poll sends the shared activityLogAction. Each response is placed at that
            // action's start value as read when the response arrives.
            repeatingDispatcher.executeRepeating(activityLogAction,
                    new DefaultAsyncCallback<GetActivityLogResult>() {
                        @Override
                        public void onSuccess(GetActivityLogResult result) {
                            updateActivityLogView(activityLogAction.getStart(),
                                    result);
                        }
                    });

        }

        if (clientSessionContext.hasPermission(Permission.DIAGNOSTIC_LOG_VIEW)) {
            diagnosticLogRepeatingDispatcher.executeRepeating(
                    diagnosticLogAction,
                    new DefaultAsyncCallback<GetDiagnosticLogResult>() {
                        @Override
                        public void onSuccess(GetDiagnosticLogResult result) {
                            updateDiagnosticLogView(
                                    diagnosticLogAction.getStart(), result);
                        }
                    });
        }

        if (clientSessionContext.hasPermission(Permission.AUDIT_LOG_VIEW)) {
            // The audit log is not polled. Its summary is fetched once here and again only after
            // filter changes or a clear.
            refreshAuditLogSummary();
        }
    }

    /**
     * The two polls are cancelled and the handlers registered by start() are removed. One-off
     * requests already in flight still call back into the panels.
     */
    public void stop() {
        this.repeatingDispatcher.cancel();
        this.diagnosticLogRepeatingDispatcher.cancel();
        // The null checks and resets mean a second stop(), or a stop() without start(), skips the
        // handler removal.
        if (permissionsChangedRegistration != null) {
            permissionsChangedRegistration.removeHandler();
            permissionsChangedRegistration = null;
        }
        if (userSetRegistration != null) {
            userSetRegistration.removeHandler();
            userSetRegistration = null;
        }
    }

    public Administration getPlace() {
        return place;
    }

    /**
     * Uses a fresh summary action carrying the audit panel's current time range and filters. The
     * result updates the entry count and the filter choices, but not the rows.
     */
    private void refreshAuditLogSummary() {
        GetAuditLogSummaryAction action = new GetAuditLogSummaryAction();
        setFilterValuesOnAction(auditLogPanel, action);
        clientSessionContext.getDispatcher().execute(action,
                new DefaultAsyncCallback<GetAuditLogSummaryResult>() {
                    @Override
                    public void onSuccess(GetAuditLogSummaryResult result) {
                        updateAuditLogView(result);
                    }
                });
    }

    /**
     * Fields whose possible values come back as null keep their previous filter choices. The label
     * is the rendered field name, HTML-escaped by SafeHtmlUtils.fromString before the panel
     * receives it.
     */
    private void updateAuditLogView(GetAuditLogSummaryResult result) {
        auditLogPanel.setLogEntriesCount(result.getLogEntryCount());
        for (WireAuditLogField field : WireAuditLogField.values()) {
            List<String> possibleFilterValues = result
                    .getPossibleFilterValues(field);
            if (possibleFilterValues != null) {
                auditLogPanel.setPossibleFilterValues(field, SafeHtmlUtils
                        .fromString(auditLogFieldRenderer.apply(field.name())),
                        possibleFilterValues);
            }
        }
    }

    /**
     * Renders one activity response. It sets the total count, then the filter choices keyed by
     * field.name(), then rebuilds the context-property columns, then places the rows at start.
     */
    private void updateActivityLogView(int start, GetActivityLogResult result) {
        activityLogPanel.setLogEntriesCount(result.getLogEntryCount());
        for (WireActivityLogField field : WireActivityLogField.values()) {
            List<String> possibleFilterValues = result
                    .getPossibleFilterValues(field);
            if (possibleFilterValues != null) {
                activityLogPanel.setPossibleFilterValues(field.name(),
                        activityLogFieldRenderer.apply(field),
                        possibleFilterValues);
            }
        }

        // Dynamic columns are removed before each response adds them back, so columns from earlier
        // polls do not pile up. Properties missing from this response lose their column.
        activityLogPanel.clearDynamicColumns();
        for (String property : result.getContextProperties()) {
            ColumnWidth width;
            // Width is chosen by case-insensitive name. For example, "activity id" gives MEDIUM,
            // "EXCEPTION" gives WIDE and "Host" gives NARROW.
            if ("Activity Id".equalsIgnoreCase(property)) {
                width = ColumnWidth.MEDIUM;
            } else if ("Exception".equalsIgnoreCase(property)) {
                width = ColumnWidth.WIDE;
            } else {
                width = ColumnWidth.NARROW;
            }
            activityLogPanel.addDynamicColumn(new ActivityLogTextColumn(
                    property, width));
        }

        activityLogPanel.setLog(start, result.getLog());
    }

    /**
     * Mirrors updateActivityLogView for the diagnostic panel, with the same width rules. Its
     * dynamic columns also use ActivityLogTextColumn.
     */
    private void updateDiagnosticLogView(int start,
            GetDiagnosticLogResult result) {
        diagnosticLogPanel.setLogEntriesCount(result.getLogEntryCount());
        for (WireDiagnosticLogField field : WireDiagnosticLogField.values()) {
            List<String> possibleFilterValues = result
                    .getPossibleFilterValues(field);
            if (possibleFilterValues != null) {
                diagnosticLogPanel.setPossibleFilterValues(field.name(),
                        diagnosticLogFieldRenderer.apply(field),
                        possibleFilterValues);
            }
        }

        diagnosticLogPanel.clearDynamicColumns();
        for (String property : result.getContextProperties()) {
            ColumnWidth width;
            if ("Activity Id".equalsIgnoreCase(property)) {
                width = ColumnWidth.MEDIUM;
            } else if ("Exception".equalsIgnoreCase(property)) {
                width = ColumnWidth.WIDE;
            } else {
                width = ColumnWidth.NARROW;
            }
            diagnosticLogPanel.addDynamicColumn(new ActivityLogTextColumn(
                    property, width));
        }

        diagnosticLogPanel.setLog(start, result.getLog());
    }

    @Override
    public void addUser(final String userName, final String password) {
        clientSessionContext.getDispatcher().execute(
                new CreateUserAction(userName, password),
                new DefaultAsyncCallback<CreateUserResult>() {

                    @Override
                    public void onSuccess(CreateUserResult result) {
                        // If the server reports the user was not created, only the "already
                        // exists" message is shown. The form keeps its input and the user list is
                        // not refreshed.
                        if (result.isCreated()) {
                            view.setMessage(ghMessages
                                    .administration_userCreated(userName));
                            view.clearNewUserForm();
                            view.updateUsers();
                        } else {
                            view.setMessage(ghMessages
                                    .administration_userAlreadyExists(userName));
                        }
                    }
                });
    }

    @Override
    public void makeUsernameExistsRequest(String username,
            AsyncCallback<UserExistsResult> callback) {
        // A blank or whitespace-only name sends nothing, and the caller's callback is then never
        // invoked. A null name throws NullPointerException from trim().
        if (!username.trim().isEmpty()) {
            clientSessionContext.getDispatcher().execute(
                    new UserExistsAction(username), callback);
        }
    }

    @Override
    public void saveUserProfile(final String username,
            final DomainReference defaultDomain, final boolean autoUpdate) {

        // The server is only asked to store the profile when a default domain is chosen. The
        // confirmation message names that domain and says whether auto-update was turned on.
        if (defaultDomain != null) {
            clientSessionContext
                    .getDispatcher()
                    .execute(
                            new AlterUserProfileAction(username, defaultDomain
                                    .getLogicalidentifier(), autoUpdate),
                            new DefaultAsyncCallback<AlterUserProfileResult>() {
                                @Override
                                public void onSuccess(
                                        AlterUserProfileResult result) {
                                    if (autoUpdate) {
                                        view.setMessage(ghMessages
                                                .administration_userProfileSaveWithAutoUpdate(defaultDomain.name));
                                    } else {
                                        view.setMessage(ghMessages
                                                .administration_userProfileSaveWithoutAutoUpdate(defaultDomain.name));
                                    }
                                }
                            });
        }

        // Runs on every call, immediately and without waiting for the server, even when
        // defaultDomain is null and nothing was sent.
        userProfileSetter.apply(new UserProfileDetails(defaultDomain,
                autoUpdate));
    }

    @Override
    public void changePassword(String username, String currentPassword, String newPassword,
            AsyncCallback<ChangePasswordResult> callback) {
        // The caller's callback receives the server result or failure directly, with no handling
        // here.
        clientSessionContext.getDispatcher().execute(
                new ChangePasswordAction(username, currentPassword, newPassword), callback);
    }

    @Override
    public void refreshAuditLogEntriesAsync(
            final AuditLogPanel<WireAuditLogField> auditLogPanel,
            final int start, final int length) {

        // A new action per call, unlike the activity and diagnostic paths. Concurrent audit
        // refreshes therefore never share a start, length or filters, and rows go to the start
        // captured in the parameter.
        final GetAuditLogAction action = new GetAuditLogAction();

        setFilterValuesOnAction(auditLogPanel, action);

        action.setStart(start);
        action.setLength(length);

        clientSessionContext.getDispatcher().execute(action,
                new DefaultAsyncCallback<GetAuditLogResult>() {
                    @Override
                    public void onSuccess(GetAuditLogResult result) {
                        auditLogPanel.setLog(start, result.getLog());
                    }
                });
    }

    /**
     * Fills any audit query action, summary or page, from a panel's time range and per-field
     * selections. The end timestamp is only set when the panel has one, so an open range just
     * leaves it unset on the new action.
     */
    private void setFilterValuesOnAction(
            AuditLogPanel<WireAuditLogField> auditLogPanel,
            BaseAuditLogQueryAction<? extends Result> action) {
        long startTimestamp = auditLogPanel.getStartTimestamp();
        action.setStartTimestamp(startTimestamp);

        if (auditLogPanel.hasEndTimestamp()) {
            Long endTimestamp = auditLogPanel.getEndTimestamp();
            action.setEndTimestamp(endTimestamp);
        }

        for (WireAuditLogField field : WireAuditLogField.values()) {
            action.putSelectedFilterValues(field,
                    auditLogPanel.getSelectedFilterValues(field));
        }
    }

    /**
     * The action passed here is the reused field. The end timestamp is explicitly nulled and the
     * old selections are cleared so that a range end or filter removed in the panel does not
     * linger from an earlier query.
     */
    private void setFilterValuesOnAction(
            ActivityLogPanel<String> activityLogPanel,
            BaseActivityLogQueryAction<? extends Result> action) {
        long startTimestamp = activityLogPanel.getStartTimestamp();
        action.setStartTimestamp(startTimestamp);

        if (activityLogPanel.hasEndTimestamp()) {
            Long endTimestamp = activityLogPanel.getEndTimestamp();
            action.setEndTimestamp(endTimestamp);
        } else {
            action.setEndTimestamp(null);
        }

        action.clearSelectedFilterValues();
        for (WireActivityLogField field : WireActivityLogField.values()) {
            action.putSelectedFilterValues(field,
                    activityLogPanel.getSelectedFilterValues(field.name()));
        }
    }

    /**
     * The same reset rules as the activity version, because diagnosticLogAction is reused as well.
     */
    private void setFilterValuesOnAction(
            DiagnosticLogPanel<String> diagnosticLogPanel,
            BaseDiagnosticLogQueryAction<? extends Result> action) {
        long startTimestamp = diagnosticLogPanel.getStartTimestamp();
        action.setStartTimestamp(startTimestamp);

        if (diagnosticLogPanel.hasEndTimestamp()) {
            Long endTimestamp = diagnosticLogPanel.getEndTimestamp();
            action.setEndTimestamp(endTimestamp);
        } else {
            action.setEndTimestamp(null);
        }

        action.clearSelectedFilterValues();
        for (WireDiagnosticLogField field : WireDiagnosticLogField.values()) {
            action.putSelectedFilterValues(field,
                    diagnosticLogPanel.getSelectedFilterValues(field.name()));
        }
    }

    @Override
    public void onAuditLogFilterValuesChanged() {
        // Changing audit filters refreshes the summary, meaning the count and the filter choices.
        // Rows are not reloaded here.
        refreshAuditLogSummary();
    }

    @Override
    public void clearAuditLog() {
        clientSessionContext.getDispatcher().execute(new ClearAuditLogAction(),
                new DefaultAsyncCallback<ClearAuditLogResult>() {
                    @Override
                    public void onSuccess(ClearAuditLogResult result) {
                        // After a successful clear, the summary and the audit panel's rows are
                        // both refreshed.
                        refreshAuditLogSummary();
                        auditLogPanel.refreshData();
                    }
                });
    }

    @Override
    public void updateNavigationOnTabChange(Administration place) {
        // Stores the new place and fires PlaceChangeEvent straight on the bus, with forceReload
        // set to false. It does not go through the place controller's goTo, which reload() uses.
        this.place = place;
        place.setForceReload(false);
        eventBus.fireEvent(new PlaceChangeEvent(place));
    }

    @Override
    public void selectTabFromPlace(Administration place) {
        // Compares tokens in a fixed order, and the first match picks the tab. The PLACE token and
        // any unknown token both fall back to the default panel.
        String placeToken = place.getToken();
        if (Administration.PROFILE.getToken().equals(placeToken)) {
            view.selectUserProfilePanel();

        } else if (Administration.NEWUSER.getToken().equals(placeToken)) {
            view.selectNewUserPanel();

        } else if (Administration.USERS.getToken().equals(placeToken)) {
            view.selectUsersPanel();

        } else if (Administration.SECURITY.getToken().equals(placeToken)) {
            view.selectSecurityPanel();

        } else if (Administration.DOMAIN.getToken().equals(placeToken)) {
            view.selectDomainAdminPanel();

        } else if (Administration.RESULTS.getToken().equals(placeToken)) {
            view.selectResultsPanel();

        } else if (Administration.AUDIT.getToken().equals(placeToken)) {
            view.selectAuditPanel();

        } else if (Administration.ACTIVITY.getToken().equals(placeToken)) {
            view.selectActivityPanel();

        } else if (Administration.DIAGNOSTIC.getToken().equals(placeToken)) {
            view.selectDiagnosticPanel();

        } else if (Administration.LICENCE.getToken().equals(placeToken)) {
            view.selectLicencePanel();

        } else if (Administration.PLACE.getToken().equals(placeToken)) {
            view.selectDefaultPanel();

        } else {
            view.selectDefaultPanel();
        }
    }

    @Override
    public void refreshActivityLogEntriesAsync(
            final ActivityLogPanel<String> activityLogPanel, final int start,
            final int length) {
        // Writes the filters, start and length into the shared action, so the next repeating poll
        // also sends them.
        setFilterValuesOnAction(activityLogPanel, activityLogAction);

        activityLogAction.setStart(start);
        activityLogAction.setLength(length);

        clientSessionContext.getDispatcher().execute(activityLogAction,
                new DefaultAsyncCallback<GetActivityLogResult>() {
                    @Override
                    public void onSuccess(GetActivityLogResult result) {
                        // Reads the start from the shared action when the response arrives, not
                        // from the start parameter. A later call that changes it in between moves
                        // where these rows are placed.
                        updateActivityLogView(activityLogAction.getStart(),
                                result);
                    }
                });

    }

    @Override
    public void refreshDiagnosticLogEntriesAsync(
            final DiagnosticLogPanel<String> diagnosticLogPanel,
            final int start, final int length) {
        setFilterValuesOnAction(diagnosticLogPanel, diagnosticLogAction);

        diagnosticLogAction.setStart(start);
        diagnosticLogAction.setLength(length);

        clientSessionContext.getDispatcher().execute(diagnosticLogAction,
                new DefaultAsyncCallback<GetDiagnosticLogResult>() {
                    @Override
                    public void onSuccess(GetDiagnosticLogResult result) {
                        updateDiagnosticLogView(
                                diagnosticLogAction.getStart(), result);
                    }
                });
    }

    @Override
    public void onActivityLogFilterValuesChanged() {
        // Filter changes are routed through the panel's refreshData rather than sending a query
        // directly.
        refreshActivityLog();
    }

    @Override
    public void setActivityLogExpiry(int daysToKeep) {
        clientSessionContext
                .getDispatcher()
                .execute(new SetActivityLogExpiryAction(daysToKeep),
                        new DefaultAsyncCallback<SetActivityLogExpiryResult>() {
                            @Override
                            public void onSuccess(
                                    SetActivityLogExpiryResult result) {
                                // The log is refreshed only after the server accepts the new
                                // expiry.
                                refreshActivityLog();
                            }
                        });
    }

    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        // Toggles both polls together. The audit log has no poll, so this does not affect it.
        if (autoUpdate) {
            repeatingDispatcher.restart();
            diagnosticLogRepeatingDispatcher.restart();
        } else {
            repeatingDispatcher.pause();
            diagnosticLogRepeatingDispatcher.pause();
        }
    }

    @Override
    public void refreshAuditLog() {
        auditLogPanel.refreshData();
    }

    @Override
    public void refreshActivityLog() {
        activityLogPanel.refreshData();
    }

    @Override
    public void refreshDiagnosticLog() {
        diagnosticLogPanel.refreshData();
    }

    @Override
    public void onDiagnosticLogFilterValuesChanged() {
        refreshDiagnosticLog();
    }

    @Override
    public void handlePermissionsChanged(PermissionsChangedEvent permissionsChangedEvent) {
        // Permission changes and user changes both lead to the same forced reload.
        reload();
    }

    @Override
    public void userSet(UserSetEvent event) {
        reload();
    }

    /**
     * The progress dialog appears at once, while navigation is deferred until the current event
     * handling has finished. The instanceof check fails only when place is null, because the field
     * is declared as Administration.
     */
    private void reload() {
        viewContext.showProgressDialog();
        clientSessionContext.getScheduler().scheduleDeferred(
                new Scheduler.ScheduledCommand() {
                    @Override
                    public void execute() {
                        if (place instanceof Administration) {
                            Administration reloadPlace = place
                                    .createForceReloadPlace();
                            clientSessionContext.getPlaceController().goTo(
                                    reloadPlace);
                        }
                    }
                });
    }

    @Override
    public void updateNavigation(NavigationEvent event) {
        // Only the first navigation item is examined, and only an Administration place selects a
        // tab. Other places are ignored.
        NavigationItem item = event.getItems().get(0);
        if (item.place instanceof Administration) {
            Administration adminPlace = (Administration) item.place;
            selectTabFromPlace(adminPlace);
        }
    }
}
