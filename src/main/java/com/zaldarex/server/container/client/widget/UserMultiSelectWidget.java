/*
 * Lets the user choose several users in one of two ways: ticking them in a check box list fed by a
 * caller's data provider, or, when no provider is given, typing names that are appended to a local
 * list. Both paths mark users in the same MultiSelectionModel, which callers read through
 * getSelectionModel. setDataProvider decides which panel the deck shows.
 */
package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;
import com.zaldarex.server.container.client.widget.celllist.CheckboxList;
import com.zaldarex.server.container.client.widget.celllist.RtcpCellList;
import com.zaldarex.server.container.client.widget.cells.SafeHtmlRendererCell;
import com.zaldarex.server.container.client.widget.cells.UserNameRenderer;
import com.zaldarex.server.container.shared.datamodel.User;

import java.util.Collections;

public class UserMultiSelectWidget extends ResizeComposite {

    interface UserMultiSelectWidgetUiBinder extends UiBinder<Widget, UserMultiSelectWidget> {
    }

    private static UserMultiSelectWidgetUiBinder uiBinder =
            GWT.create(UserMultiSelectWidgetUiBinder.class);

    @UiField
    DeckLayoutPanel deck;
    @UiField(provided = true)
    CheckboxList<User> listUsersPanel;

    @UiField
    Widget enterUsersPanel;
    @UiField
    TextBox enterUserBox;
    @UiField
    Button enterUserButton;
    @UiField(provided = true)
    RtcpCellList<User> enteredUsersList;

    private final MultiSelectionModel<User> selectionModel = new MultiSelectionModel<>();
    private final ListDataProvider<User> enterUsersDataProvider;

    public UserMultiSelectWidget() {
        // Both provided widgets must be built before createAndBindUi below, since UiBinder takes
        // them from these fields instead of creating them.
        listUsersPanel = new CheckboxList<>(new UserNameRenderer(), selectionModel);
        enteredUsersList = new RtcpCellList<>(new SafeHtmlRendererCell<>(new UserNameRenderer()));
        initWidget(uiBinder.createAndBindUi(this));
        // Holds only the users typed in by hand; attaching the display makes each added entry
        // appear in the entered list.
        enterUsersDataProvider = new ListDataProvider<>();
        enterUsersDataProvider.addDataDisplay(enteredUsersList);
    }

    public MultiSelectionModel<User> getSelectionModel() {
        return selectionModel;
    }

    public void setDataProvider(AbstractDataProvider<User> dataProvider) {
        if (dataProvider == null) {
            // If there is no list of users, show the enter users panel instead:
            deck.setWidget(enterUsersPanel);
        } else {
            deck.setWidget(listUsersPanel);
            // Each call attaches another display to the given provider, so the check box list
            // shows whatever that provider publishes.
            dataProvider.addDataDisplay(listUsersPanel);
        }
        // Force layout after widget change:
        deck.forceLayout();
    }

    @UiHandler("enterUserBox")
    void onAddUserBoxKeyDown(KeyDownEvent event) {
        // If RETURN key pressed whilst focus is on the user name box, then
        // behave as though the Add button was clicked:
        if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
            // The click handler never reads its event, so passing null is enough to reuse it for
            // the Enter key.
            onAddUserClick(null);
        }
    }

    @UiHandler("enterUserButton")
    void onAddUserClick(ClickEvent event) {
        String username = enterUserBox.getValue();
        // Only null or empty text is rejected; the value is not trimmed, so a name of spaces is
        // still added.
        if (username == null || "".equals(username)) {
            return;
        }
        // A typed user is created with no roles and added to the list and the selection at once,
        // so it counts as chosen without a further click.
        User user = new User(username, Collections.emptySet());
        enterUsersDataProvider.getList().add(user);
        selectionModel.setSelected(user, true);
        // The box is cleared so the next name can be typed straight away.
        enterUserBox.setText("");
    }
}
