/*
 * Builds the library page when the activity starts: it creates the view, sets itself as presenter,
 * shows the view, then asks the server for all artifacts of the session's domain and fills the
 * table when the reply arrives. Pressing a row's view button comes back through onViewArtifact,
 * which opens a dialog for that artifact.
 */
package com.zaldarex.server.library.client.activity;

import com.google.gwt.activity.shared.AbstractActivity;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.zaldarex.server.container.client.DefaultAsyncCallback;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.library.client.place.Library;
import com.zaldarex.server.library.client.view.ILibraryPageView;
import com.zaldarex.server.library.client.view.LibraryPageView;
import com.zaldarex.server.library.client.view.ViewArtifactDialog;
import com.zaldarex.server.library.shared.Artifact;
import com.zaldarex.server.library.shared.action.GetAllArtifactsAction;
import com.zaldarex.server.library.shared.action.GetAllArtifactsResult;

/**
 * Lists the artifacts of the current domain; each can be opened in a read-only dialog.
 */
public class LibraryPageActivity extends AbstractActivity implements ILibraryPageView.Presenter {

	private final IClientSessionContext clientSessionContext;

	public LibraryPageActivity(final Library place, final IClientSessionContext clientSessionContext) {
		this.clientSessionContext = clientSessionContext;
	}

	@Override
	public void start(final AcceptsOneWidget panel, final EventBus eventBus) {
		final ILibraryPageView view = new LibraryPageView();
		// The presenter must be set before any row can be clicked, because the view's button
		// column calls it.
		view.setPresenter(this);
		panel.setWidget(view);
		// Only onSuccess is overridden here, so the table is filled only when the call succeeds.
		clientSessionContext.getDispatcher().execute(
				new GetAllArtifactsAction(clientSessionContext.getDomain().getLogicalidentifier()),
				new DefaultAsyncCallback<GetAllArtifactsResult>() {
					@Override
					public void onSuccess(final GetAllArtifactsResult result) {
						view.setArtifacts(result.getArtifacts());
					}
				});
	}

	@Override
	public void onViewArtifact(final Artifact artifact) {
		new ViewArtifactDialog(this, artifact).center();
	}
}
