/*
 * Shows three linked cell lists: stub names, the versions of the selected name, and the
 * documentation of the selected version. Names come from a root data provider attached by
 * setStubNamesData. Selecting a name asks the DataProviderProvider given to setStubVersionsData
 * for that name's versions and attaches the result to the version list, detaching the previous
 * provider first. Selecting a version builds a ListDataProvider holding just that version for the
 * documentation list. setStubVersionsData has to be called before a name is selected, or the
 * version list stays unattached.
 */
package com.zaldarex.server.vie.client.widget;

import com.allen_sauer.gwt.log.client.Log;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.NoSelectionModel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;
import com.zaldarex.server.container.client.widget.celllist.RtcpCellList;
import com.zaldarex.server.vie.client.datamodel.StubDefinition;
import com.zaldarex.server.vie.client.view.dialog.StubDefinitionNameNode;
import com.zaldarex.server.vie.client.view.dialog.StubDefinitionNameNodeCell;
import com.zaldarex.server.vie.client.view.dialog.StubDefinitionVersionCell;
import com.zaldarex.server.vie.client.view.dialog.StubDocumentationCell;

import java.util.Collections;
import java.util.List;

public class StubBrowser extends ResizeComposite {

    /*
     * Supplies the data provider holding the children of a given parent node.
     */
    public interface DataProviderProvider<PARENT_NODE_TYPE, CHILD_NODE_TYPE> {
        /**
         * parentNode is the selected name, which is null after a deselection; a null result leaves
         * the version list with no provider.
         */
        AbstractDataProvider<CHILD_NODE_TYPE> getDataProvider(PARENT_NODE_TYPE parentNode); 
    }
    
	interface Binder extends UiBinder<Widget, StubBrowser> {
	}

	private static final Binder binder = GWT.create(Binder.class);

	@UiField(provided = true)
	RtcpCellList<StubDefinitionNameNode> nameList;

	@UiField(provided = true)
	RtcpCellList<StubDefinition> versionList;

	@UiField(provided = true)
	RtcpCellList<StubDefinition> documentationList;

	/**
	 * Exposed by getStubNamesSelectionModel, so selections made through it run the same handler as
	 * clicks.
	 */
	private final SingleSelectionModel<StubDefinitionNameNode> nameSelectionModel;
	
	
	private DataProviderProvider<StubDefinitionNameNode, StubDefinition> versionDataProviderProvider; // Holds version data provider provider
	private AbstractDataProvider<StubDefinition> versionDataProvider; // Holds the data provider while an object is selected
    private ListDataProvider<StubDefinition> documentationDataProvider; // Contains at most the selected version
    
	private final SingleSelectionModel<StubDefinition> versionSelectionModel;

	public StubBrowser() {
		Log.debug("Enter: StubBrowser.<init>()");
		// The three lists are provided fields and must exist before createAndBindUi binds the
		// template.
		nameList = new RtcpCellList<StubDefinitionNameNode>(
				new StubDefinitionNameNodeCell());
		versionList = new RtcpCellList<StubDefinition>(
				new StubDefinitionVersionCell());
		documentationList = new RtcpCellList<StubDefinition>(
				new StubDocumentationCell());
		// Auto-generated code, configures all the fields
		initWidget(binder.createAndBindUi(this));
		
		nameSelectionModel = new SingleSelectionModel<StubDefinitionNameNode>();
		// Every name change, including deselection to null, rebuilds the version list through
		// setSelectedName.
		nameSelectionModel.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

            public void onSelectionChange(SelectionChangeEvent event) {
                StubDefinitionNameNode selectedName = nameSelectionModel.getSelectedObject();
                setSelectedName(selectedName);
            }
        });
		nameList.setSelectionModelAndKeyboardSelectionPolicy(nameSelectionModel);
		
		
		versionSelectionModel = new SingleSelectionModel<StubDefinition>();
		versionSelectionModel.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {

			public void onSelectionChange(SelectionChangeEvent event) {
				final StubDefinition selectedVersion = versionSelectionModel.getSelectedObject();
				setSelectedVersion(selectedVersion);
			}
		});
		versionList.setSelectionModelAndKeyboardSelectionPolicy(versionSelectionModel);

		// NoSelectionModel keeps documentation rows from being selected.
		documentationList
				.setSelectionModelAndKeyboardSelectionPolicy(new NoSelectionModel<StubDefinition>());

		Log.debug("Exit: StubBrowser.<init>()");
	}

	/**
	 * Sets the independent removable root data provider 
	 * @param rootDataProvider
	 */
	public void setStubNamesData(AbstractDataProvider<StubDefinitionNameNode> rootDataProvider) {
	    // Adding the display makes the provider push its rows into the name list.
	    rootDataProvider.addDataDisplay(nameList);
	}

	/**
	 * Sets the provider of the dependent child data providers 
	 * @param versionDataProviderProvider
	 */
	public void setStubVersionsData(DataProviderProvider<StubDefinitionNameNode, StubDefinition> versionDataProviderProvider) {
	    this.versionDataProviderProvider = versionDataProviderProvider;
    }
	
	/**
	 * Shows the versions of the selected name  
	 * @param selectedName
	 */
	private void setSelectedName(StubDefinitionNameNode selectedName) {
	    // Reset data providers to undo any associations to the versionList
        if (versionDataProvider != null) {
            // Detaching stops the old provider from pushing rows into versionList once another
            // name is selected.
            versionDataProvider.removeDataDisplay(versionList);
            versionDataProvider = null;
        }
        
        // Reset selection model otherwise the change event is suppressed if the 
        // same object is selected again.
        ((SingleSelectionModel)versionSelectionModel).setSelected(versionSelectionModel.getSelectedObject(), false);
        
        // Without a provider provider the version list is left detached and shows no new rows.
        if(this.versionDataProviderProvider != null) {
            versionDataProvider = versionDataProviderProvider.getDataProvider(selectedName);
            
            if (versionDataProvider != null) {
                versionDataProvider.addDataDisplay(versionList);
            }
        }
    }
	
	/**
	 * Shows the documentation of the selected version
	 * @param selectedVersion
	 */
	private void setSelectedVersion(StubDefinition selectedVersion) {
	    // Reset data providers to undo any associations to the documentationList
        if (documentationDataProvider != null) {
            // Detaching the previous provider keeps only one provider feeding the documentation
            // list.
            documentationDataProvider.removeDataDisplay(documentationList);
            documentationDataProvider = null;
        }
        
        List<StubDefinition> list;
        // A null version, for example after a deselection, yields an empty list and clears the
        // documentation.
        if (selectedVersion == null) {
            list = Collections.emptyList();
        } else {
            list = Collections.singletonList(selectedVersion);
        }
        
        // A new provider is made for each selection, holding zero or one version.
        documentationDataProvider = new ListDataProvider<StubDefinition>(list);
        documentationDataProvider.addDataDisplay(documentationList);
	}

	public SingleSelectionModel<StubDefinitionNameNode> getStubNamesSelectionModel() {
		return nameSelectionModel;
	}

	/**
	 * The same instance drives setSelectedVersion, so selecting through it also updates the
	 * documentation list.
	 */
	public SingleSelectionModel<StubDefinition> getStubVersionsSelectionModel() {
		return versionSelectionModel;
	}
}
