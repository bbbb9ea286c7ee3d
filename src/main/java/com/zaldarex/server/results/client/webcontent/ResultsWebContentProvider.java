/*
 * Plugs the Results module into the container's web content framework by supplying its menu text,
 * localized tooltip, home page image and default place. getActivity maps each Results place to
 * either the gallery or the execution records activity, and getTokenizers supplies the tokenizer
 * for Results places.
 */
package com.zaldarex.server.results.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.core.client.GWT;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.webcontent.AbstractWebContentProvider;
import com.zaldarex.server.results.client.ResultsClient;
import com.zaldarex.server.results.client.activity.ExecutionRecordsActivity;
import com.zaldarex.server.results.client.activity.ResultsGalleryActivity;
import com.zaldarex.server.results.client.nls.GHMessages;
import com.zaldarex.server.results.client.place.Results;
import com.zaldarex.server.results.shared.dispatch.ResultsModuleCode;

import java.util.ArrayList;
import java.util.List;

public class ResultsWebContentProvider extends AbstractWebContentProvider {

	private static final GHMessages ghMessages = GWT.create(GHMessages.class);
	
	public ResultsWebContentProvider(IClientSessionContext clientSessionContext) {
		super(ResultsModuleCode.INSTANCE, clientSessionContext);
	}

	@Override
	public String getMenuText() {
		return "Results";
	}

	@Override
	public String getToolTipText() {
		return ghMessages.resultsWebContentProvider_resultsToolTip();
	}

	@Override
	public Image getHomePageImage() {
		return new Image(ResultsClient.getResources().imageMenuItem());
	}

	@Override
	public Place getPlace() {
		// An empty token sends navigation to the gallery, as getActivity shows.
		return new Results("");
	}

	@Override
	public Activity getActivity(Place place) {
		if (place instanceof Results) {
			Results resultsPlace = (Results) place;
			// A place with an empty token, or one with no execution id, gets the gallery; for
			// example, Results("") opens the gallery, while a place that carries an execution id
			// opens that execution's records.
			if ("".equals(resultsPlace.getToken()) || resultsPlace.getExecutionId() == null) {
				return new ResultsGalleryActivity(resultsPlace);
			}
			else {
				return new ExecutionRecordsActivity((Results)place);
			}
		}
		// Places of any other type get no activity from this provider.
		return null;
	}

	@Override
	public List<PlaceTokenizer<? extends Place>> getTokenizers() {
		List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<PlaceTokenizer<? extends Place>>();
		// Results is the only place type this provider tokenizes.
		tokenizers.add(new Results.Tokenizer());
		return tokenizers;
	}
}
