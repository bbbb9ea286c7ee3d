/*
 * Holds everything the start stub dialog needs in public final fields. It works out once, in the
 * constructor, whether the row is a database component by running a visitor over the dashboard
 * row.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.container.shared.datamodel.EnvironmentId;
import com.zaldarex.server.vie.client.datamodel.AgentInstanceModel;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DashboardRowVisitorAdapter;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.DatabaseComponent;
import com.zaldarex.server.vie.client.datamodel.dashboardrows.Stubbable;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the start stub dialog is opened with: the row the stubs are started for, the stubs
 * published for it, the agents and each stub's events keyed by stub uuid.
 */
public class StubDefinitionStartupDetails {

	public final EnvironmentId environmentId;
	public final Stubbable stubbable;
	public final Set<StubDefinition> stubs;
	public final List<AgentInstanceModel> agents;
	/**
	 * The collections are stored as given, without a copy, so later changes by the caller show
	 * through here.
	 */
	public final Map<String, List<WireEvent>> events;
	public final AbstractDialog dialog;
	/**
	 * True only when the row is a DatabaseComponent. It is fixed at construction.
	 */
	public final boolean isDatabase;

	/**
	 * stubbable must not be null, because accept is called on it below.
	 */
	public StubDefinitionStartupDetails(EnvironmentId environmentId, Stubbable stubbable, Set<StubDefinition> stubs,
			List<AgentInstanceModel> agents, Map<String, List<WireEvent>> events, AbstractDialog dialog) {
		this.environmentId = environmentId;
		this.stubbable = stubbable;
		this.stubs = stubs;
		this.agents = agents;
		this.events = events;
		this.dialog = dialog;
		// The adapter overrides only the DatabaseComponent visit, so any other row kind goes to
		// the adapter's own methods. Boolean.TRUE.equals maps any result other than TRUE, null
		// included, to false.
		this.isDatabase = Boolean.TRUE.equals(stubbable.accept(new DashboardRowVisitorAdapter<Boolean>() {
			@Override
			public Boolean visit(DatabaseComponent component) {
				return Boolean.TRUE;
			}
		}));
	}
}
