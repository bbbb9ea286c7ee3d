package com.zaldarex.server.library.client.view;

import com.google.gwt.user.client.ui.IsWidget;
import com.zaldarex.server.library.shared.Artifact;

import java.util.List;

/**
 * The library page: the artifacts published to the current domain.
 */
public interface ILibraryPageView extends IsWidget {

	public interface Presenter {
		void onViewArtifact(Artifact artifact);
	}

	void setPresenter(Presenter presenter);

	void setArtifacts(List<Artifact> artifacts);
}
