/*
 * Plugs the library module into the container's web-content framework. It supplies the menu label
 * and tooltip from localized messages, a decorative menu image, and a default Library place with
 * an empty token. It also supplies the tokenizer that converts Library places to and from URL
 * tokens. A Library place, from getPlace or from that tokenizer, reaches getActivity, which wraps
 * it in a LibraryPageActivity using the current client session context.
 */
package com.zaldarex.server.library.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.webcontent.AbstractWebContentProvider;
import com.zaldarex.server.library.client.LibraryClient;
import com.zaldarex.server.library.client.activity.LibraryPageActivity;
import com.zaldarex.server.library.client.nls.GHMessages;
import com.zaldarex.server.library.client.place.Library;
import com.zaldarex.server.library.shared.dispatch.LibraryModuleCode;

import java.util.ArrayList;
import java.util.List;

public class LibraryWebContentProvider extends AbstractWebContentProvider {

	private static final GHMessages ghMessages = GWT
			.create(GHMessages.class);

	public LibraryWebContentProvider(
			final IClientSessionContext clientSessionContext) {
		super(LibraryModuleCode.INSTANCE, clientSessionContext);
	}

	@Override
	public String getMenuText() {
		return ghMessages.libraryPage_library();
	}

	@Override
	public String getToolTipText() {
		return ghMessages.libraryPage_libraryToolTip();
	}

	@Override
	public Image getHomePageImage() {

		final Image i = new Image(LibraryClient.getResources().imageMenuItem());
		// The presentation role and empty alt text mark the image as decorative, so assistive
		// technology skips it and relies on the menu text instead.
		Roles.getPresentationRole().set(i.getElement());
		i.setAltText("");

		return i;
	}

	@Override
	public Place getPlace() {
		return new Library("");
	}

	@Override
	public Activity getActivity(final Place place) {

		if (place instanceof Library) {
			return new LibraryPageActivity((Library) place, Client.getClientSessionContext());
		}

		// Null signals that this provider has no activity for any place other than Library.
		return null;
	}

	@Override
	public List<PlaceTokenizer<? extends Place>> getTokenizers() {

		final List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<>();

		tokenizers.add(new Library.Tokenizer());

		return tokenizers;
	}
}
