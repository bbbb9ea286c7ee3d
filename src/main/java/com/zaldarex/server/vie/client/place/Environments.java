package com.zaldarex.server.vie.client.place;

import com.google.gwt.place.shared.PlaceTokenizer;

/**
 * Link target of the domain selection screen: a domain (its environments are listed) or a
 * domain and environment (its dashboard). Handled as the Vie place it extends.
 */
public class Environments extends Vie {

    public static class Tokenizer implements PlaceTokenizer<Environments> {

        @Override
        public String getToken(Environments place) {
            return place.getToken();
        }

        @Override
        public Environments getPlace(String token) {
            return new Environments(token);
        }
    }

    public Environments(String domain) {
        super(domain);
    }

    public Environments(String domain, String environment) {
        super(domain, environment);
    }
}
