/*
 * Modal error dialog showing a message and an optional list of detail lines, with a close button
 * by default. Every public constructor runs the private one, which binds the template and applies
 * style, title and buttons. The message then comes from a throwable, a plain string, or a string
 * plus details rendered as escaped list items, optionally followed by a closing paragraph.
 */
package com.zaldarex.server.container.client.view.dialog;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.shared.dispatch.ServerSideException;

import java.util.List;

public class ErrorDialog extends AbstractDialog {

  private static final GHMessages ghMessages = GWT.create(GHMessages.class);
  private final ErrorDialogTemplates templates = GWT.create(ErrorDialogTemplates.class);

  interface ErrorDialogUiBinder extends UiBinder<Widget, ErrorDialog> {
  }

  private static ErrorDialogUiBinder uiBinder = GWT.create(ErrorDialogUiBinder.class);

  @UiField
  Label text;

  @UiField
  HTML html;

  @UiField
  Image errorDialogImage;

  private ErrorDialog() {
    setWidget(uiBinder.createAndBindUi(this));
    buildDialog();
    Roles.getDialogRole().set(this.getElement());
    errorDialogImage.setAltText(ghMessages.errorDialog_imageAltText());
  }

  public ErrorDialog(Throwable caught) {
    this();
    buildErrorDialog(caught);
  }

  /**
   * Also writes the message to standard error and the log before showing it.
   */
  public ErrorDialog(String msg) {
    this();
    System.err.println("error: " + msg);
    Log.error(msg);
    text.setText(msg);
  }

  public ErrorDialog(String message, List<String> detailMessages) {
    this(message);
    // With null details the html widget keeps its bound content.
    if (detailMessages != null) {
      final SafeHtmlBuilder builder = new SafeHtmlBuilder();
      for (String detailMessage : detailMessages) {
        SafeHtml li = templates.li(detailMessage);
        builder.append(li);
      }
      html.setHTML(templates.ul(builder.toSafeHtml()));
    }
  }

  /**
   * The details list sits between the top message and the bottom message.
   */
  public ErrorDialog(String topMessage, String bottomMessage, List<String> detailMessages) {
    this(topMessage, detailMessages);
    // Reads back the markup already set and appends the bottom message after it; details ["a"]
    // with bottom "b" give <ul><li>a</li></ul><p>b</p>.
    html.setHTML(new SafeHtmlBuilder().appendHtmlConstant(html.getHTML())
        .append(templates.p(bottomMessage)).toSafeHtml());
  }

  private void buildDialog() {
    addStyleName(Client.getResources().zIndexStyle().errorDialog());
    setAnimationEnabled(true);
    setModal(true);
    setText(ghMessages.errorDialog_errorInfo());
    initButtons();
  }

  /**
   * Adds the dialog's buttons; by default the close button.
   */
  protected void initButtons() {
    // This runs from the constructor, so an override runs before a subclass's own field
    // initialisers.
    showCloseButton();
  }

  private void buildErrorDialog(Throwable e) {
    // Only a ServerSideException message reaches the user; any other throwable shows a generic
    // message while its trace goes to standard error and the log.
    if (e instanceof ServerSideException) {
      text.setText(e.getMessage());
      Log.error(e.getMessage(), e);
    } else {
      text.setText(ghMessages.errorDialog_unexpectedError());
      e.printStackTrace(System.err);
      Log.error("Non-ServerSideException exception occurred", e);
    }
  }

  /*
   * Templates for rendering the detail messages as an HTML list
   */
  public static interface ErrorDialogTemplates extends SafeHtmlTemplates {
    /**
     * String arguments are HTML-escaped by the template, while the SafeHtml argument to ul is
     * inserted as given.
     */
    @SafeHtmlTemplates.Template("<ul>{0}</ul>")
    SafeHtml ul(SafeHtml items);

    @SafeHtmlTemplates.Template("<li>{0}</li>")
    SafeHtml li(String detailMessage);

    @SafeHtmlTemplates.Template("<p>{0}</p>")
    SafeHtml p(String message);
  }
}
