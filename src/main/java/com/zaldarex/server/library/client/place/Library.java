/*
 * Represents the library page as a history place; the tokenizer copies the URL token into the
 * place and back unchanged, so every token maps to a library place and round-trips as is.
 */
package com.zaldarex.server.library.client.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;

/**
 * The library page; the token is kept but selects nothing.
 */
public class Library extends Place {

	private final String token;

	public Library(final String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static class Tokenizer implements PlaceTokenizer<Library> {
		@Override
		public String getToken(final Library place) {
			return place.getToken();
		}

		@Override
		public Library getPlace(final String token) {
			return new Library(token);
		}
	}
}
