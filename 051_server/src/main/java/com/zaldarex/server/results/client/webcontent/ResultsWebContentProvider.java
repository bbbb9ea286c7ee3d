/*
 * Registers the results module as a menu entry. It supplies the menu text, the tooltip and a
 * decorative image, and it maps Results places to the activities that render them. getPlace gives
 * a Results place with an empty token. getTokenizers supplies the tokenizer for Results places,
 * and getActivity inspects each place to choose between the execution-records view and the gallery
 * view.
 */
package com.zaldarex.server.results.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.aria.client.Roles;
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
		return ghMessages.resultsWebContentProvider_results();
	}

	@Override
	public String getToolTipText() {
		return ghMessages.resultsWebContentProvider_resultsToolTip();
	}	
	
	@Override
	public Image getHomePageImage() {
		Image image = new Image(ResultsClient.getResources().imageMenuItem());
        // The image is marked presentational and given an empty alt text, so screen readers treat
        // it as decoration.
        Roles.getPresentationRole().set(image.getElement());
		image.setAltText("");
		return image;
	}

	@Override
	public Place getPlace() {
		return new Results("", ghMessages);
	}

	@Override
	public Activity getActivity(Place place) {
		// Only Results places are handled, and any other place gives null.
		if (place instanceof Results){
			Results resultsPlace = (Results)place;
			// The execution-records view needs both a non-empty token and an execution id, and
			// every other Results place goes to the gallery. For example, the default place from
			// getPlace has token "", so it always falls through to the gallery.
			if (!"".equals(resultsPlace.getToken()) && resultsPlace.getExecutionId()!=null){
				return new ExecutionRecordsActivity(resultsPlace);
			}
			return new ResultsGalleryActivity(resultsPlace);
		}
		return null;
	}

	@Override
	public List<PlaceTokenizer<? extends Place>> getTokenizers() {
		// A new list is built on each call, holding the single Results tokenizer.
		List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<PlaceTokenizer<? extends Place>>();
		tokenizers.add(new Results.Tokenizer(ghMessages));
		return tokenizers;
	}
	
}
