/*
 * Connects the scheduling module to the container's web content framework. It supplies the menu
 * label, the home page image, an entry Scheduling place with an empty token, an activity for that
 * place, and the tokenizer for Scheduling places. Any place built by getPlace passes the
 * instanceof check in getActivity and becomes a SchedulingActivity.
 */
package com.zaldarex.server.scheduling.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.webcontent.AbstractWebContentProvider;
import com.zaldarex.server.scheduling.client.SchedulingClient;
import com.zaldarex.server.scheduling.client.activity.SchedulingActivity;
import com.zaldarex.server.scheduling.client.place.Scheduling;
import com.zaldarex.server.scheduling.shared.dispatch.SchedulingModuleCode;

import java.util.ArrayList;
import java.util.List;

public class SchedulingWebContentProvider extends AbstractWebContentProvider {

   public SchedulingWebContentProvider(IClientSessionContext clientSessionContext) {
      // Hands the scheduling module code and the session context to the base class.
      super(SchedulingModuleCode.INSTANCE, clientSessionContext);
   }

   @Override
   public String getMenuText() {
      return "Scheduling";
   }

   @Override
   public Image getHomePageImage() {          
      return new Image(SchedulingClient.getResources().imageMenuItem());
   }

   @Override
   public Place getPlace() {
      // A fresh place with an empty token is built on each call.
      return new Scheduling("");
   }

   @Override
   public Activity getActivity(Place place) {
      if(place instanceof Scheduling) {
         return new SchedulingActivity((Scheduling) place);
      }
      // Any other place type, and null, falls through to here and yields null.
      return null;
   }

   @Override
   public List<PlaceTokenizer<? extends Place>> getTokenizers() {
      // A new list is built on each call and holds only the Scheduling tokenizer.
      List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<>();
      tokenizers.add(new Scheduling.Tokenizer());
      return tokenizers;
   }
}
