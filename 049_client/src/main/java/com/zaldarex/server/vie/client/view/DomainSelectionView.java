/*
 * Shows two clickable tables, one of domains and one of a domain's environments, and reports the
 * user's choices to a presenter by row index. The presenter fills the tables through addDomain and
 * addEnvironment and keeps the returned row numbers as identifiers. Clicks move a CSS highlight
 * between rows, with currentDomainRow and currentEnvRow tracking the highlighted row (-1 for
 * none), and then call the presenter. A double-click on an environment also asks for the
 * dashboard. setPresenter must run before any click arrives, because every handler dereferences
 * presenter.
 */
package com.zaldarex.server.vie.client.view;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class DomainSelectionView extends Composite implements
        IDomainSelectionView {

    /**
     * CSS class names. The two "Selected" names are added and removed to move the highlight, while
     * the others are set once when a table or row is created.
     */
    private static final String DOMAIN_ROW_SELECTED_STYLE_NAME = "domainRowSelected";
    private static final String NAME_CELL = "nameCell";
    private static final String DESCRIPTION_CELL = "descriptionCell";
    private static final String SELECTABLE_ROW_STYLE = "domainRowSelectable";
    private static final String ENV_ROW_SELECTED_STYLE_NAME = "envRowSelected";
    private static final String ENV_SELECTABLE_ROW_STYLE = "envRowSelectable";
    private static final String DOMAIN_TABLE = "domainTable";
    private static final String ENV_TABLE = "envTable";
    private static final String DOMAIN_TITLE = "domainTitle";
    private static final String ENV_TITLE = "envTitle";
    private static DomainSelectionViewUiBinder uiBinder = GWT
            .create(DomainSelectionViewUiBinder.class);

    interface DomainSelectionViewUiBinder extends
            UiBinder<Widget, DomainSelectionView> {
    }

    @UiField
    FlexTable environmentTable;
    @UiField
    FlexTable domainTable;
    @UiField
    Button viewDashboard;
    @UiField
    Label domainTitle;
    @UiField
    Label envTitle;
    @UiField
    Image editDomains;
    /**
     * Row whose highlight must be removed before another domain row is highlighted, or -1 when no
     * row is highlighted.
     */
    private int currentDomainRow = -1;
    /**
     * Environment counterpart of currentDomainRow, also used by clickEnv to detect a second click
     * on the same row.
     */
    private int currentEnvRow = -1;
    private Presenter presenter;

    public DomainSelectionView() {
        initWidget(uiBinder.createAndBindUi(this));
        domainTable.addStyleName(DOMAIN_TABLE);
        environmentTable.addStyleName(ENV_TABLE);
        domainTitle.addStyleName(DOMAIN_TITLE);
        envTitle.addStyleName(ENV_TITLE);
        // Listeners are attached only after binding, because the tables do not exist before
        // createAndBindUi.
        addDomainSelectionListeners();
        addEnvSelectListener(environmentTable);
    }

    @Override
    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public AcceptsOneWidget getContentPanel() {
        // Each call builds a new, empty panel.
        return new SimplePanel();
    }

    @Override
    public int addDomain(String name, String description) {
        // Appends after the last row: an empty table yields 0, the next call yields 1. FlexTable
        // creates the row when setWidget first touches it.
        int row = domainTable.getRowCount();
        domainTable.getRowFormatter().setVerticalAlign(row,
                HasVerticalAlignment.ALIGN_MIDDLE);
        domainTable.getRowFormatter().addStyleName(row, SELECTABLE_ROW_STYLE);
        Label nameWidget = new Label(name);
        nameWidget.setWidth("100%");
        Label descriptionWidget = new Label(description);
        // Column 0 holds the name and column 1 the description, and setDomainDescription relies on
        // that layout.
        domainTable.setWidget(row, 0, nameWidget);
        domainTable.setWidget(row, 1, descriptionWidget);

        domainTable.getCellFormatter().addStyleName(row, 0, NAME_CELL);
        domainTable.getCellFormatter().addStyleName(row, 1, DESCRIPTION_CELL);
        // The caller keeps this index and passes it back to setDomainDescription and selectDomain,
        // and receives it from setDomainSelected.
        return row;
    }

    @Override
    public void clearEnvironments() {
        // Row indexes restart at 0 after this, and no environment row is highlighted.
        environmentTable.removeAllRows();
        currentEnvRow = -1;
    }

    @Override
    public int addEnvironment(String name) {
        // Same append rule as addDomain. After clearEnvironments the count is 0, so numbering
        // restarts at 0 for each new list.
        int row = environmentTable.getRowCount();
        environmentTable.getRowFormatter().setVerticalAlign(row,
                HasVerticalAlignment.ALIGN_MIDDLE);
        environmentTable.getRowFormatter().addStyleName(row,
                ENV_SELECTABLE_ROW_STYLE);
        Label nameWidget = new Label(name);
        // An empty label fills the second column so environment rows get the same two styled cells
        // as domain rows.
        Label descriptionWidget = new Label("");
        environmentTable.setWidget(row, 0, nameWidget);
        environmentTable.setWidget(row, 1, descriptionWidget);
        environmentTable.getCellFormatter().addStyleName(row, 0, NAME_CELL);
        environmentTable.getCellFormatter().addStyleName(row, 1,
                DESCRIPTION_CELL);
        return row;
    }

    @Override
    public void setDomainDescription(int row, String description) {
        // The cast holds because addDomain put a Label in column 1. The row must already exist.
        Label descriptionWidget = (Label) domainTable.getWidget(row, 1);
        descriptionWidget.setText(description);
    }

    private void addDomainSelectionListeners() {
        domainTable.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                domainSelected(event);
            }
        });
        // The browser fires two click events before a dblclick, so the row is already highlighted.
        // This reselects it and notifies the presenter once more.
        domainTable.addDoubleClickHandler(new DoubleClickHandler() {

            @Override
            public void onDoubleClick(DoubleClickEvent event) {
                ClickEvent e = fabricateEvent(event);
                domainSelected(e);
            }
        });
    }

    /**
     * getCellForEvent accepts only a ClickEvent, so the double-click's native event is wrapped in
     * an anonymous ClickEvent subclass to find the cell under the pointer.
     */
    private ClickEvent fabricateEvent(DoubleClickEvent event) {
        ClickEvent e = new ClickEvent() {
        };
        e.setNativeEvent(event.getNativeEvent());
        return e;
    }

    private void domainSelected(ClickEvent event) {
        // Returns null when the event target is not inside a cell of this table, and then nothing
        // changes.
        HTMLTable.Cell cell = domainTable.getCellForEvent(event);
        if (cell == null) {
            return;
        }
        int row = cell.getRowIndex();
        // Removing the old highlight first keeps one row styled at most. Clicking the already
        // chosen row removes and re-adds its style and still notifies the presenter.
        if (currentDomainRow != -1) {
            setSelection(currentDomainRow, false);
        }
        setSelection(row, true);
        currentDomainRow = row;
        presenter.setDomainSelected(row);
    }

    private void addEnvSelectListener(FlexTable widget) {
        ClickHandler clickHandler = new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                HTMLTable.Cell cell = environmentTable.getCellForEvent(event);
                if (cell == null) {
                    return;
                }
                int row = cell.getRowIndex();
                // clickEnv toggles: a second click on the highlighted row clears the selection.
                clickEnv(row);
            }
        };
        widget.addClickHandler(clickHandler);
        widget.addDoubleClickHandler(new DoubleClickHandler() {

            @Override
            public void onDoubleClick(DoubleClickEvent event) {
                ClickEvent e = fabricateEvent(event);
                HTMLTable.Cell cell = environmentTable.getCellForEvent(e);
                if (cell == null) {
                    return;
                }
                int row = cell.getRowIndex();
                // The two clicks before a dblclick toggle the row on and then off through
                // clickEnv, so this sets it selected unconditionally before asking for the
                // dashboard.
                setEnvRowSelection(row, true);
                currentEnvRow = row;
                presenter.viewDashboardClicked();
            }
        });
    }

    /**
     * Example: current 2, click 4: row 2 is unstyled and reported false, row 4 is styled and
     * reported true, current becomes 4. Current 2, click 2: row 2 is unstyled and reported false,
     * and current becomes -1.
     */
    protected void clickEnv(int row) {
        if (currentEnvRow != -1) {
            setEnvRowSelection(currentEnvRow, false);
        }
        if (currentEnvRow == row) {
            setEnvRowSelection(row, false);
            currentEnvRow = -1;
        } else {
            setEnvRowSelection(row, true);
            currentEnvRow = row;
        }
    }

    /**
     * Changes only styling. Callers decide whether the presenter hears about it.
     */
    protected void setSelection(int row, boolean select) {
        HTMLTable.RowFormatter formatter = domainTable.getRowFormatter();
        if (select) {
            formatter.addStyleName(row, DOMAIN_ROW_SELECTED_STYLE_NAME);
        } else {
            formatter.removeStyleName(row, DOMAIN_ROW_SELECTED_STYLE_NAME);
        }
    }

    /**
     * Style-only change, used directly by selectEnvironment so presenter-driven selections are not
     * echoed back.
     */
    protected void setEnvSelection(int row, boolean select) {
        HTMLTable.RowFormatter formatter = environmentTable.getRowFormatter();
        if (select) {
            formatter.addStyleName(row, ENV_ROW_SELECTED_STYLE_NAME);
        } else {
            formatter.removeStyleName(row, ENV_ROW_SELECTED_STYLE_NAME);
        }
    }

    /**
     * A user-driven environment change: restyles the row and informs the presenter in one step.
     */
    protected void setEnvRowSelection(int row, boolean select) {
        setEnvSelection(row, select);
        presenter.setEnvSelected(row, select);
    }

    @Override
    public void setContinueAllowed(boolean enable) {
        // Gates the button whose click handler asks the presenter for the dashboard.
        viewDashboard.setEnabled(enable);
    }

    @Override
    public void selectDomain(Integer row) {
        if (currentDomainRow != -1) {
            setSelection(currentDomainRow, false);
        }
        setSelection(row, true);
        currentDomainRow = row;
    }

    @Override
    public void selectEnvironment(Integer row) {
        if (currentEnvRow != -1) {
            setEnvSelection(currentEnvRow, false);
        }
        setEnvSelection(row, true);
        currentEnvRow = row;
    }

    @UiHandler("viewDashboard")
    void onViewDashboardButtonClick(ClickEvent event) {
        presenter.viewDashboardClicked();
    }

    @UiHandler("editDomains")
    void onEditDomainsClick(ClickEvent event) {
        presenter.editDomains();
    }
}
