/*
 * Lets the user choose agent tags from a list box in order to filter by them. The constructor
 * fills the list with the map's keys, sorted case-insensitively; the Integer values in the map are
 * not used. After the dialog closes through its "Filter" button, getSelectedTags reads the chosen
 * item texts back.
 */
package com.zaldarex.server.vie.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AgentTagSelectionDialog extends AbstractDialog {
    private static final Binder binder = GWT.create(Binder.class);
    
    interface Binder extends UiBinder<Widget, AgentTagSelectionDialog> {}
    
    @UiField ListBox tagList;
    
    public AgentTagSelectionDialog(Map<String, Integer> agentTags) {
        super();
        setWidget(binder.createAndBindUi(this));
        setText("Select Attributes");
        setWidth("400px");
        showCloseButton("Filter");
        showCancelButton();
        
        // The keys are copied into a list so they can be sorted, because the map's own iteration
        // order is not specified.
        List<String> sortedList = new ArrayList<String>(agentTags.keySet().size());
        for (String tag : agentTags.keySet()) {
            sortedList.add(tag);
        }
        // Case is ignored when sorting, so "alpha", "Beta", "gamma" keep that order instead of the
        // capital letter sorting first.
        Collections.sort(sortedList, String.CASE_INSENSITIVE_ORDER);
        for (String tag : sortedList) {
            tagList.addItem(tag);
        }
    }

    public Set<String> getSelectedTags() {
        Set<String> selectedTags = new HashSet<String>();
        // Checks every item and collects the text of each selected one; if none is selected the
        // result is an empty set.
        for (int i = 0; i < tagList.getItemCount(); i++) {
            if (tagList.isItemSelected(i)) {
                selectedTags.add(tagList.getItemText(i));
            }
        }
        return selectedTags;
    }
}
