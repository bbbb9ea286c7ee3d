/*
 * Shows a list of events and lets the user pick a pass-through behaviour and edit
 * transport-specific settings for the selected event. Selecting an event calls switchPane, which
 * rebuilds the settings pane through PassThroughSettingsWidgetProvider, and sets the behaviour
 * list box to the event's current behaviour. Changing the list box writes the chosen behaviour
 * back into the selected event's pass-through object and rebuilds the pane. Both directions rely
 * on the list box's item order matching the behaviour enum's ordinals.
 */
package com.zaldarex.server.vie.client.widget.passthrough;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.vie.shared.datamodel.WireEvent;
import com.zaldarex.server.vie.shared.datamodel.WirePassThrough;
import com.zaldarex.server.vie.shared.datamodel.WirePassThroughBehaviour;

import java.util.List;

public class PassThroughWidget extends Composite {

    interface PassThroughPanelUiBinder extends UiBinder<Widget, PassThroughWidget> {}

    private static PassThroughPanelUiBinder uiBinder = GWT.create(PassThroughPanelUiBinder.class);

    public static final PassThroughMessages MESSAGES = GWT.create(PassThroughMessages.class);

    @UiField
    SimplePanel passThroughPropsPane;

    /**
     * provided = true because the list is built here with a custom cell, and UiBinder uses this
     * instance instead of creating its own.
     */
    @UiField(provided = true)
    CellList<WireEvent> eventsList = new CellList<WireEvent>(new AbstractCell<WireEvent>() {

        @Override
        public void render(Cell.Context context, WireEvent value, SafeHtmlBuilder sb) {            
            // appendEscaped keeps event names from being read as HTML markup.
            sb.appendEscaped(value.getName());
        }

    });

    @UiField
    ListBox behaviour;

    @UiField
    VerticalPanel behaviourPanel;

    private final SingleSelectionModel<WireEvent> selectionModel;

    public PassThroughWidget() {
        super();
        // Binding must come first so that behaviour and the panels exist before the handler and
        // list items below use them.
        initWidget(uiBinder.createAndBindUi(this));
        selectionModel = new SingleSelectionModel<WireEvent>();
        eventsList.setSelectionModel(selectionModel);
        selectionModel.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            @Override
            public void onSelectionChange(SelectionChangeEvent event) {                
                // getSelectedObject() returns null when nothing is selected, so this handler
                // expects a selected event.
                WirePassThrough passThrough = selectionModel.getSelectedObject().getPassThrough();
                switchPane(passThrough);
                // The index equals the ordinal because the constructor inserts each behaviour at
                // its own ordinal position.
                behaviour.setSelectedIndex(passThrough.getBehaviour().ordinal());
            }
        });
        for (WirePassThroughBehaviour passThroughBehaviour : WirePassThroughBehaviour.values()) {
            // Inserting in values() order at each ordinal puts, for example, the third constant at
            // index 2, so list index and ordinal stay interchangeable.
            behaviour.insertItem(getBehaviourText(passThroughBehaviour), passThroughBehaviour.ordinal());
        }
    }

    private String getBehaviourText(WirePassThroughBehaviour behaviour) {
        switch (behaviour) {
        case DISCARD:
            return MESSAGES.discard();
        case DELAY:
            return MESSAGES.passThrough();
        case SIMULATE_ERROR:
            return MESSAGES.simulateError();
        default:
            // Any constant without a case stops construction with an exception that carries a
            // localized message.
            throw new IllegalArgumentException(MESSAGES.behaviourNotSupported(behaviour));
        }
    }

    public void setEvents(List<WireEvent> events) {
        eventsList.setRowData(events);
        eventsList.redraw();
        // Hides the behaviour controls after new data arrives, because no event is selected yet.
        behaviourPanel.setVisible(false);
    }

    @UiHandler("behaviour")
    void onBehaviourChange(ChangeEvent event) {
        WirePassThrough passThrough = selectionModel.getSelectedObject().getPassThrough();
        // Turns the list index back into an enum constant by ordinal, the reverse of the mapping
        // the constructor sets up.
        passThrough.setType(WirePassThroughBehaviour.values()[behaviour.getSelectedIndex()]);
        switchPane(passThrough);
    }

    private void switchPane(WirePassThrough passThrough) {
        // Removes the previous transport's panel before the new one is added.
        passThroughPropsPane.clear();
        Composite widget = PassThroughSettingsWidgetProvider.getWidget(passThrough);
        passThroughPropsPane.add(widget);
        behaviourPanel.setVisible(true);
    }
}
