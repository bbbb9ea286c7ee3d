/*
 * Shows an editable list of custom JVM options, one text input per row with a delete button beside
 * it, plus buttons to add an empty row and to clear all rows. Rows live in a ListDataProvider that
 * feeds the cell table. Every edit, addition, removal or clear goes through fireConfigChange,
 * which tells an optional StubConfigValueChangeListener that the configuration changed.
 * getCustomJvmOptions reads the same list back and leaves out rows whose text is empty.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.commands.AbstractUiCommand;
import com.zaldarex.server.container.client.commands.CommandColumn;
import com.zaldarex.server.container.client.widget.ImageButton;
import com.zaldarex.server.container.client.widget.cells.TextInputCell;
import com.zaldarex.server.container.client.widget.celltable.RtcpCellTable;
import com.zaldarex.server.vie.client.datamodel.EngineConfigurationJvmOption;
import com.zaldarex.server.vie.client.datamodel.StubConfigValueChangeListener;
import com.zaldarex.server.vie.client.nls.GHMessages;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CustomJvmOptionsTable extends ResizeComposite {

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);

    private static CustomJvmOptionsTableUiBinder uiBinder = GWT.create(CustomJvmOptionsTableUiBinder.class);

    interface CustomJvmOptionsTableUiBinder extends UiBinder<Widget, CustomJvmOptionsTable> {
    }

    /**
     * Provided to the binder, so the table created here is the one placed in the template and
     * wired to the data provider in the constructor.
     */
    @UiField(provided = true)
    RtcpCellTable<EngineConfigurationJvmOption> table = new RtcpCellTable<EngineConfigurationJvmOption>();

    @UiField
    ImageButton addRowIcon;
    @UiField
    ImageButton clearRowsIcon;

    /**
     * Owns the rows shown in the table. Its list is what the table displays and what
     * getCustomJvmOptions reads.
     */
    private final ListDataProvider<EngineConfigurationJvmOption> jvmOptionsTableDataProvider;
    /**
     * Optional. While it is null, changes are not reported to anyone.
     */
    private StubConfigValueChangeListener stubConfigValueChangeListener;

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public CustomJvmOptionsTable() {
        initWidget(uiBinder.createAndBindUi(this));
        jvmOptionsTableDataProvider = new ListDataProvider<EngineConfigurationJvmOption>();
        // Registering the table as a display makes later changes to the provider's list show up as
        // rows.
        jvmOptionsTableDataProvider.addDataDisplay(table);

        // The raw cast of the text input cell is what the constructor's unchecked and rawtypes
        // warning suppression covers.
        Column<EngineConfigurationJvmOption, String> jvmOptionColumn = new Column<EngineConfigurationJvmOption, String>(
                (Cell) new TextInputCell()) {
            @Override
            public String getValue(final EngineConfigurationJvmOption jvmOption) {
                return jvmOption.getValue();
            }
        };

        jvmOptionColumn.setFieldUpdater(new FieldUpdater<EngineConfigurationJvmOption, String>() {
            @Override
            public void update(int index, final EngineConfigurationJvmOption optionToUpdate, String value) {
                optionToUpdate.setValue(value);
                fireConfigChange();
            }
        });

        CommandColumn<EngineConfigurationJvmOption> deleteRowCommandColumn = new CommandColumn<EngineConfigurationJvmOption>(
                new AbstractUiCommand<EngineConfigurationJvmOption>(ghMessages.customJvmOptionsTable_deleteRowCaptionText(),
                        Client.getResources().clear()) {
                    @Override
                    public void execute(final EngineConfigurationJvmOption option) {
                        // Deleting goes through the same removal path as other changes, so the
                        // listener is told about it.
                        removeSelectedOptionFromTable(option);
                    }
                });

        table.addColumn(jvmOptionColumn);
        table.addColumn(deleteRowCommandColumn);

        // Column 0 holds the option text and takes 90 percent of the width, leaving the rest to
        // the delete column.
        table.setColumnWidth(0, 90.0, Style.Unit.PCT);
        table.setSelectionModelAndKeyboardSelectionPolicy(null);
        // Shown in place of rows when the list is empty, prompting the user to add an option.
        table.setEmptyTableWidget(new Label(ghMessages.customJvmOptionsTable_addCustomJvmOptionLabelText(), true));
    }

    /**
     * Returns a read-only collection of the non-empty options. For example, rows with the texts a,
     * empty and b give a collection of two. The entries are the same objects as the live rows, so
     * later edits to those rows still show through.
     */
    public Collection<EngineConfigurationJvmOption> getCustomJvmOptions() {
        List<EngineConfigurationJvmOption> actualOptions = new LinkedList<EngineConfigurationJvmOption>();
        for (EngineConfigurationJvmOption option : jvmOptionsTableDataProvider.getList()) {
            if (!option.getValue().isEmpty()) {
                actualOptions.add(option);
            }
        }
        return Collections.unmodifiableCollection(actualOptions);
    }

    @UiHandler("addRowIcon")
    public void addRowHandler(ClickEvent clickEvent) {
        addJVMOptionToTable();
    }

    @UiHandler("clearRowsIcon")
    public void clearRowsHandler(ClickEvent clickEvent) {
        clearAllJVMOptionsFromTable();
    }

    private void addJVMOptionToTable() {
        // New rows start as default option objects. getCustomJvmOptions leaves out any row whose
        // text is still empty.
        jvmOptionsTableDataProvider.getList().add(new EngineConfigurationJvmOption());
        table.redraw();
        fireConfigChange();
    }

    private void removeSelectedOptionFromTable(final EngineConfigurationJvmOption option) {
        // A null option is ignored and no change is fired.
        if (option != null) {
            jvmOptionsTableDataProvider.getList().remove(option);
            table.redraw();
            fireConfigChange();
        }
    }

    private void clearAllJVMOptionsFromTable() {
        jvmOptionsTableDataProvider.getList().clear();
        // Clearing empties the provider's list, and the table then shows its empty-table prompt.
        fireConfigChange();
    }

    public void setStubConfigValueChangeListener(StubConfigValueChangeListener stubConfigValueChangeListener) {
        this.stubConfigValueChangeListener = stubConfigValueChangeListener;
    }

    /**
     * Only signals that something changed. The listener has to call getCustomJvmOptions to learn
     * the new values.
     */
    private void fireConfigChange() {
        if (stubConfigValueChangeListener != null) {
            stubConfigValueChangeListener.valueChanged();
        }
    }
}
