/*
 * Grid of domain users with their role sets and a per-row edit and remove command, plus an
 * add-users icon that opens UserRolesDialog. The view is the callback for both commands and for
 * the dialog, and it forwards each callback to the presenter once one is set. setPresenter
 * attaches the grid to the presenter's data provider, so no rows appear until it is called.
 */
package com.zaldarex.server.container.client.widget.domainadmin.contributions.users;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.Scheduler.ScheduledCommand;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.commands.CommandsColumn;
import com.zaldarex.server.container.client.commands.UiCommand;
import com.zaldarex.server.container.client.datamodel.AsyncListDataProvider;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.widget.ImageButton;
import com.zaldarex.server.container.client.widget.ScrollBarPlaceholderColumn;
import com.zaldarex.server.container.client.widget.cells.RolesCell;
import com.zaldarex.server.container.client.widget.cells.SafeHtmlRendererCell;
import com.zaldarex.server.container.client.widget.cells.UserNameRenderer;
import com.zaldarex.server.container.client.widget.celltable.RtcpDataGrid;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.users.RemoveUserFromDomainCommand.RemoveUserFromDomainCallback;
import com.zaldarex.server.container.client.widget.domainadmin.contributions.users.UserRolesDialog.UserRolesCallback;
import com.zaldarex.server.container.shared.datamodel.Role;
import com.zaldarex.server.container.shared.datamodel.User;
import com.zaldarex.server.container.shared.datamodel.UserRoles;

import java.util.Set;

public class DomainUsersView extends ResizeComposite implements IDomainUsersView, RemoveUserFromDomainCallback, UserRolesCallback {

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);
	
    interface DomainUsersViewUiBinder extends UiBinder<Widget, DomainUsersView> {}
    private static DomainUsersViewUiBinder uiBinder = GWT.create(DomainUsersViewUiBinder.class);

    /**
     * Provided instance, so the grid exists before binding and columns can be added after
     * initWidget.
     */
    @UiField(provided = true)
    RtcpDataGrid<UserRoles> grid = new RtcpDataGrid<UserRoles>();

    @UiField
    ImageButton addUsersIcon;

    private Presenter presenter;
    
    public DomainUsersView() {
        // Binding comes first here; the columns added afterwards go onto the same provided grid
        // the template already holds.
        initWidget(uiBinder.createAndBindUi(this));

    	Column<UserRoles, User> nameColumn = new Column<UserRoles, User>(
                new SafeHtmlRendererCell<User>(new UserNameRenderer())) {
            @Override
            public User getValue(UserRoles object) {
            	// Null rows give a null cell value instead of throwing.
            	if (object == null)
            		return null;
                return object.user;
            }
        };
        grid.addColumn(nameColumn, ghMessages.domainUsersView_user());
        // Name and roles each take half the width; the commands column below is fixed at 7ex.
        grid.setColumnWidth(nameColumn, 50.0, Unit.PCT);

        Column<UserRoles, Set<Role>> rolesColumn = new Column<UserRoles, Set<Role>>(
                new RolesCell()) {
            @Override
            public Set<Role> getValue(UserRoles object) {
            	if (object == null)
            		return null;
                return object.roles;
            }
        };
        grid.addColumn(rolesColumn, ghMessages.domainUsersView_roles());
        grid.setColumnWidth(rolesColumn, 50.0, Unit.PCT);

        // Editing commands column
		UiCommand<UserRoles> editCommand = new EditDomainUserRolesCommand(this);
		UiCommand<UserRoles> removeCommand = new RemoveUserFromDomainCommand(this);
		CommandsColumn<UserRoles> commandsColumn = new CommandsColumn<UserRoles>(
				editCommand, removeCommand);
		grid.addColumn(commandsColumn);
		grid.setColumnWidth(commandsColumn, 7.0, Unit.EX);

        // ScrollBar placeholder
        grid.addColumn(new ScrollBarPlaceholderColumn<UserRoles>());
    }

    @Override
    public void setPresenter(Presenter presenter) {
    	this.presenter = presenter;
        // The grid gets its rows only from this provider, so it stays empty until a presenter is
        // set.
        AsyncListDataProvider<UserRoles> dataProvider = presenter.getDataProvider();
        dataProvider.addDataDisplay(grid);
    }

    @Override
    public void fixSizing() {
        // Scheduler ensures all handlers are finished before firing
        ScheduledCommand command = new ScheduledCommand() {
            @Override
            public void execute() {
                grid.onResize();
            }
        };
        Scheduler.get().scheduleDeferred(command);
    }
    
    @UiHandler("addUsersIcon")
    void onAddUsersClick(ClickEvent e) {
		// The session-context constructor is used for adding users, unlike the row-based one used
		// for editing. presenter is read without a null check, so setPresenter must have run
		// before this.
		new UserRolesDialog(presenter.getClientSessionContext(), this).center();
    }

	@Override
	public void removeUserClicked(User user) {
		// Callbacks that arrive before a presenter is set are dropped.
		if (presenter != null)
		  presenter.removeUserClicked(user);
	}

	@Override
	public void setUserDomainRoles(Set<User> users, Set<Role> roles) {
		if (presenter != null)
			presenter.setUserDomainRoles(users, roles);
	}

	@Override
	public void focus() {
		addUsersIcon.setFocus(true);
	}
}
