package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SelectionModel;
import com.zaldarex.server.container.client.nls.GHMessages;
import com.zaldarex.server.container.client.widget.celllist.RtcpCellList;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This panel displays a {@link CaptionPanel} with the multi-select list for log
 * filtering of input or output logs. The panel is designed to be
 * reusable.<br>
 * This is widget is designed to be used like this:
 * <pre><code>
 * LogFilterList filterList = new LogFilterList(fieldName, values);
 * filterList.setPossibleFilterValues(otherValues);
 * </code></pre>
 * 
 */
public class LogFilterList extends Composite {
    
    final static GHMessages ghMessages = GWT.create(GHMessages.class);
    
    static final String DISPLAY_NAME_CICS = "CICS";
    static final String SOURCE_TYPE_CTG_PROXY = "CTG_PROXY";

    /**
     * The standard {@link LogFilterItem} that represents all possible choices
     * for log filters.
     */
    static final LogFilterItem ALL_VALUES_ITEM = new LogFilterItem(ghMessages.logFilterList_allValues());
    
    
    private static final Function<String, LogFilterItem> createLogFilterItemFunction = new Function<String, LogFilterItem>() {

        @Override
        public LogFilterItem apply(String input) {
            // The source type CTG_PROXY is shown as CICS; getLogFilterItemNameFunction maps it
            // back, so selections report the source type.
            if (SOURCE_TYPE_CTG_PROXY.equals(input)) {
                return new LogFilterItem(DISPLAY_NAME_CICS);
            } else {
                return new LogFilterItem(input);
            }
        }
    };
    
    private final Function<LogFilterItem, String> getLogFilterItemNameFunction = new Function<LogFilterItem, String>() {

        @Override
        public String apply(LogFilterItem input) {
            String name = input.getName();
            if (DISPLAY_NAME_CICS.equals(name)) {
                return SOURCE_TYPE_CTG_PROXY;
            } else {
                return input.getName();
            }
        }
    };
    
    interface AuditLogPanelUiBinder extends UiBinder<Widget, LogFilterList> {
    }

    private static AuditLogPanelUiBinder uiBinder = GWT
            .create(AuditLogPanelUiBinder.class);

    /**
     * Provided field: the constructor must assign filterList before createAndBindUi runs.
     */
    @UiField(provided=true)
    RtcpCellList<LogFilterItem> filterList;

    MultiSelectionModel<LogFilterItem> filterSelectionModel = new MultiSelectionModel<LogFilterItem>();

    @UiField
    CaptionPanel captionPanel;

    /**
     * Constructor.
     * 
     * @param fieldName
     *            The name of the field this panel will filter on
     * @param values
     *            the possible log filter items, as Strings
     */
    public LogFilterList(SafeHtml fieldName, List<String> values) {
        this(fieldName, values, null);
    }
    
    /**
     * Constructor.
     * 
     * @param fieldName
     *            The name of the field this panel will filter on
     * @param values
     *            the possible log filter items, as Strings
     * @param renderer
     *            a function to transform displayed items -- can be null
     */
    public LogFilterList(SafeHtml fieldName, List<String> values, Function<String, String> renderer) {
        if (renderer == null) {
            filterList = new RtcpCellList<LogFilterItem>(new LogFilterItemCell());
        } else {
            filterList = new RtcpCellList<LogFilterItem>(new LogFilterItemCell(renderer));
        }
        
        initWidget(uiBinder.createAndBindUi(this));

        // Start with the 'all values' item selected so that there is a selected item initially.
        filterSelectionModel.setSelected(ALL_VALUES_ITEM, true);
        // The initial 'all values' selection is held by the selection model, so it survives the
        // setRowData call below.
        filterList.setSelectionModelAndKeyboardSelectionPolicy(filterSelectionModel);

        captionPanel.setCaptionHTML(fieldName);

        setPossibleFilterValues(values);
    }

    /**
     * Sets the possible values of filter and prepends 'all values' item
     * 
     * @param values
     *            the values to set
     */
    public void setPossibleFilterValues(List<String> values) {
        // One extra slot for the 'all values' item, which always heads the list.
        List<LogFilterItem> displayValues = new ArrayList<LogFilterItem>(
                values.size() + 1);
        
        displayValues.add(ALL_VALUES_ITEM);
        // Cleanup and localisation run only when there are at least two values; a single value,
        // even a blank one, is shown unchanged.
        if (values.size() > 1) {
            // values is changed in place, so the caller's list must support remove and set, and
            // the caller sees the changes. After a blank entry is removed, i steps back so the
            // element shifted into slot i is not skipped.
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).trim().equals(""))
                    values.remove(i--);
                else if (values.get(i).trim().equals("ACTIVITY"))
                    values.set(i, ghMessages.logFilterList_activity());
                else if (values.get(i).trim().equals("TRACE"))
                    values.set(i, ghMessages.logFilterList_trace());
                else if (values.get(i).trim().equals("DEBUG"))
                    values.set(i, ghMessages.logFilterList_debug());
                else if (values.get(i).trim().equals("INFO"))
                    values.set(i, ghMessages.logFilterList_info());
                else if (values.get(i).trim().equals("WARN"))
                    values.set(i, ghMessages.logFilterList_warn());
                else if (values.get(i).trim().equals("WARNING"))
                    values.set(i, ghMessages.logFilterList_warning());
                else if (values.get(i).trim().equals("ERROR"))
                    values.set(i, ghMessages.logFilterList_error());
            }
        }
        
        displayValues.addAll(CollectionUtils.transform(values, createLogFilterItemFunction));

        filterList.setRowData(displayValues);
    }

    /**
     * Gets the selection as the set of Strings, filtering out special-cased
     * {@link LogFilterItem} select-all entry. If only the select-all entry is
     * selected, then an empty <code>Set</code> will be returned.
     * 
     * @return Selected items
     */
    public Set<String> getSelectedSet() {
        Set<LogFilterItem> selectedSet = new HashSet<LogFilterItem>(filterSelectionModel.getSelectedSet());
        // The 'all values' item is never returned as a value; a selection of only that item
        // means no filter.
        selectedSet.remove(ALL_VALUES_ITEM);
        if (selectedSet.isEmpty()) {
            return new HashSet<String>();
        } else {
            return CollectionUtils.transform(selectedSet, getLogFilterItemNameFunction);
        }
    }

    /**
     * Returns a SelectionModel for the multi-select list for log filtering
     * input or output logs.
     * 
     * @return the multi-select list for log filtering input or output logs.
     */
    public SelectionModel<? super LogFilterItem> getSelectionModel() {
        return filterList.getSelectionModel();
    }

}
