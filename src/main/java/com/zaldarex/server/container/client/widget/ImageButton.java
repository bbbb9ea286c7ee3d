/*
 * Makes an image behave as a button. The constructor styles the image, asks createWrappingWidget()
 * for the outer widget, installs that as the composite's widget and marks the root element with
 * the ARIA button role. Click handlers attach to the root element's DOM, so a click anywhere in
 * the wrapper fires them. Focus requests reach the wrapper only when it is Focusable.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiConstructor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Resources;

/**
 * A clickable, focusable image. Subclasses may wrap the image in another widget through
 * createWrappingWidget(), which runs inside this constructor.
 */
public class ImageButton extends Composite implements HasClickHandlers {

  protected static final Resources RESOURCES = GWT.create(Resources.class);

  protected Image image;

  @UiConstructor
  public ImageButton(final ImageResource imageResource) {
    // The image is assigned before createWrappingWidget() runs, so an override can use it. A
    // subclass's own fields are not yet initialised at that point, because its initialisers run
    // after this constructor.
    image = new Image(imageResource);
    image.addStyleName(RESOURCES.style().clickableImage());
    // The wrapper becomes the composite's widget, so getWidget() returns it from here on.
    initWidget(createWrappingWidget());
    Roles.getButtonRole().set(getElement());
  }

  public ImageButton(final ImageResource imageResource, final ClickHandler clickHandler, final String altText) {
    this(imageResource);
    setAltText(altText);
    setTitle(altText);
    if (clickHandler != null) {
      addClickHandler(clickHandler);
    }
  }

  /**
   * The widget this button shows; by default a focus panel holding the image.
   */
  protected Widget createWrappingWidget() {
    return new FocusPanel(image);
  }

  @Override
  public HandlerRegistration addClickHandler(final ClickHandler handler) {
    // Registered on this widget's root element, which is the wrapper's element.
    return addDomHandler(handler, ClickEvent.getType());
  }

  public void setAltText(final String altText) {
    image.setAltText(altText);
  }

  /**
   * The element that takes the keyboard focus.
   */
  public Element getKeyboardFocusableElement() {
    // This is the wrapper's element: the focus panel by default, not the image.
    return getWidget().getElement();
  }

  public void setFocus(final boolean focused) {
    // If a subclass returns a wrapper that is not Focusable, this method does nothing.
    if (getWidget() instanceof Focusable) {
      ((Focusable) getWidget()).setFocus(focused);
    }
  }
}
