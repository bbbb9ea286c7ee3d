/*
 * Connects the scheduling module to the container's web-content framework. It supplies localized
 * menu and tooltip text, a decorative home-page image and a default Scheduling place with an empty
 * token. It also maps Scheduling places to a SchedulingActivity and supplies the tokenizer that
 * turns history tokens into such places.
 */
package com.zaldarex.server.scheduling.client.webcontent;

import com.google.gwt.activity.shared.Activity;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.google.gwt.user.client.ui.Image;
import com.zaldarex.server.container.client.sessioncontext.IClientSessionContext;
import com.zaldarex.server.container.client.webcontent.AbstractWebContentProvider;
import com.zaldarex.server.scheduling.client.SchedulingClient;
import com.zaldarex.server.scheduling.client.activity.SchedulingActivity;
import com.zaldarex.server.scheduling.client.nls.GHMessages;
import com.zaldarex.server.scheduling.client.place.Scheduling;
import com.zaldarex.server.scheduling.shared.dispatch.SchedulingModuleCode;

import java.util.ArrayList;
import java.util.List;

public class SchedulingWebContentProvider extends AbstractWebContentProvider {

  /**
   * Created once through GWT deferred binding and shared by every instance of this provider.
   */
  private static final GHMessages ghMessages = GWT.create(GHMessages.class);

  public SchedulingWebContentProvider(IClientSessionContext clientSessionContext) {
    super(SchedulingModuleCode.INSTANCE, clientSessionContext);
  }

  @Override
  public String getMenuText() {
    return ghMessages.schedulingWebContentProvider_scheduling();
  }

  @Override
  public String getToolTipText() {
    return ghMessages.schedulingWebContentProvider_schedulingToolTip();
  }

  @Override
  public Image getHomePageImage() {
    Image image = new Image(SchedulingClient.getResources().imageMenuItem());
    // The presentation role together with empty alt text marks the image as decorative, so
    // assistive technology skips it.
    Roles.getPresentationRole().set(image.getElement());
    image.setAltText("");
    return image;
  }

  @Override
  public Place getPlace() {
    return new Scheduling("");
  }

  @Override
  public Activity getActivity(Place place) {
    // Any place that is not a Scheduling place yields null.
    if (place instanceof Scheduling) return new SchedulingActivity((Scheduling) place);
    else return null;
  }

  @Override
  public List<PlaceTokenizer<? extends Place>> getTokenizers() {
    // Each call builds a new list holding exactly one tokenizer.
    List<PlaceTokenizer<? extends Place>> tokenizers = new ArrayList<PlaceTokenizer<? extends Place>>();
    tokenizers.add(new Scheduling.Tokenizer());

    return tokenizers;
  }
}
