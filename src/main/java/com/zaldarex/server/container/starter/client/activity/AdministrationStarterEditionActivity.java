package com.zaldarex.server.container.starter.client.activity;

import com.zaldarex.server.container.client.activity.AdministrationActivity;
import com.zaldarex.server.container.client.place.Administration;
import com.zaldarex.server.container.client.widget.domainadmin.IDomainAdmin;
import com.zaldarex.server.container.starter.client.view.AdministrationStarterEditionView;

public class AdministrationStarterEditionActivity
	extends
		AdministrationActivity {

	/**
	 * Construct an Activity for the given place.
	 * 
	 * @param place
	 */
	public AdministrationStarterEditionActivity(final Administration place) {
		super(place);
	}

	/**
	 * Creates the presenters and views associated with the Activity being
	 * generated.
	 */
	@Override
	protected void createPresentersAndViews() {

		// The domain admin panel is built first because the view takes it in its constructor.
		final IDomainAdmin domainAdminPanel = createDomainAdminPanel(
			clientSessionContext,
			viewContext);

		view = new AdministrationStarterEditionView(
			clientSessionContext,
			viewContext,
			domainAdminPanel);

		// Only the view differs here; the panel and presenter come from the inherited factory
		// methods.
		presenter = createMainPresenter(
			clientSessionContext,
			viewContext);
	}

}
