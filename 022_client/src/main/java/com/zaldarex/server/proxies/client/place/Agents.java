package com.zaldarex.server.proxies.client.place;

import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;

/**
 * Place of the Agents screen; it has no location of its own.
 */
public class Agents extends Place {

	public static final Agents INDEX = new Agents();

	public static class Tokenizer implements PlaceTokenizer<Agents> {
		@Override
		public String getToken(final Agents place) {
			return "";
		}

		@Override
		public Agents getPlace(final String token) {
			return INDEX;
		}
	}
}
