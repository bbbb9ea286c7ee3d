/*
 * Administration view built by the starter edition activity, filling only the domain admin
 * argument of the base view.
 */
package com.zaldarex.server.container.starter.client.view;

import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.view.AdministrationView;
import com.zaldarex.server.container.client.view.IViewContext;
import com.zaldarex.server.container.client.widget.domainadmin.IDomainAdmin;

public class AdministrationStarterEditionView
	extends
		AdministrationView {

	public AdministrationStarterEditionView(
		final IClientSessionContext clientSessionContext,
		final IViewContext viewContext,
		final IDomainAdmin domainAdminPanel) {

		// Null goes to the three other component arguments, so this edition supplies nothing for
		// them.
		super(
			clientSessionContext,
			viewContext,
			null,
			null,
			domainAdminPanel,
			null);
	}
}
