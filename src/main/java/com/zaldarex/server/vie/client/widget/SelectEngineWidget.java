/*
 * Lets the user choose between a standard engine and a dedicated engine with JVM memory,
 * garbage-collection and custom options, and turns that choice into EngineCriteria. The
 * constructor builds the provided drop-downs before UiBinder binds the template, then shows the
 * standard panel. Radio-button switches, input changes and custom-option edits all go through
 * fireConfigChange, which asks the StubLabelUpdater, when one is set, to re-read
 * getLabelContributions. getEngineCriteria and getLabelContributions both build their option list
 * with populateEngineCriteriaWithJvmOptions, so the label lists the same options the criteria
 * carry. validateConfiguration checks the memory fields only for a dedicated engine and hands back
 * an action for the start dialog to resolve.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.DeckLayoutPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AlertDialog;
import com.zaldarex.server.container.client.widget.DropDownListBox;
import com.zaldarex.server.container.client.widget.IntegerOnlyTextBox;
import com.zaldarex.server.container.client.widget.SimpleHandlesResizePanel;
import com.zaldarex.server.container.shared.utils.Function;
import com.zaldarex.server.vie.client.datamodel.EngineConfigurationJvmOption;
import com.zaldarex.server.vie.client.datamodel.JvmGarbageCollectionPolicies;
import com.zaldarex.server.vie.client.datamodel.StubConfigValueChangeListener;
import com.zaldarex.server.vie.client.datamodel.stublabel.StubLabelContributor;
import com.zaldarex.server.vie.client.datamodel.stublabel.StubLabelUpdater;
import com.zaldarex.server.vie.client.nls.GHMessages;
import com.zaldarex.server.vie.client.view.dialog.StartStubDialog;
import com.zaldarex.server.vie.shared.datamodel.EngineCriteria;
import com.zaldarex.server.vie.shared.datamodel.EngineJvmOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SelectEngineWidget extends ResizeComposite implements StubLabelContributor {

    interface EngineDialogUiBinder extends UiBinder<Widget, SelectEngineWidget> {
    }

    private static EngineDialogUiBinder uiBinder = GWT.create(EngineDialogUiBinder.class);
    
    private static final GHMessages ghMessages = GWT.create(GHMessages.class);
    
    /**
     * Label rendered for the null entry at the top of the garbage-collection list; picking it adds
     * no -Xgcpolicy option.
     */
    private static final String DEFAULT_GCPOLICY_LABEL = ghMessages.selectEngineWidget_defaultGCPolicy();
    
    /**
     * Suffix appended to a typed memory amount to form a JVM size, e.g. 512 with MEGABYTE gives
     * "512m" and 2 with GIGABYTE gives "2g".
     */
    private enum JvmMemoryFactors {
        MEGABYTE("m"), GIGABYTE("g");
        
        private String identifier;
        
        private JvmMemoryFactors(String identifier) {
            this.identifier = identifier;
        }

        public String getIdentifier() {
            return identifier;
        }
    }
    
    @UiField
    RadioButton standardEngineType;
    
    @UiField
    RadioButton dedicatedEngineType;
    
    @UiField
    DeckLayoutPanel deckContainer;

    @UiField
    FlowPanel standardEngineConfigPanel;
    
    @UiField
    SimpleHandlesResizePanel dedicatedEngineConfigPanel;
    
    @UiField
    ScrollPanel jvmOptionsScrollPanel;
    
    @UiField
    IntegerOnlyTextBox maxMemoryInput;
    
    /**
     * With provided=true UiBinder uses the instance this class creates, so it must already be
     * non-null when createAndBindUi runs.
     */
    @UiField(provided=true)
    DropDownListBox<JvmMemoryFactors> maxMemoryFactor;
    
    @UiField
    IntegerOnlyTextBox initialMemoryInput;
    
    @UiField(provided=true)
    DropDownListBox<JvmMemoryFactors> initialMemoryFactor;
    
    @UiField(provided=true)
    DropDownListBox<JvmGarbageCollectionPolicies> garbageCollectionPolicyInput;
    
    @UiField
    CustomJvmOptionsTable customJVMOptionsTable;
    
    private StubLabelUpdater stubLabelNotifier;
    
    public SelectEngineWidget() {
        // Both calls must come before createAndBindUi, because the three provided drop-downs are
        // read during binding.
        initialiseGarbageCollectionDropDownList();
        createAndPopulateJvmMemoryFactorListBoxes();
        initWidget(uiBinder.createAndBindUi(this));
        // Tab index 0 puts the scroll panel into the keyboard tab order so it can take focus.
        jvmOptionsScrollPanel.getElement().setTabIndex(0); 
        deckContainer.setWidget(standardEngineConfigPanel);
        
        // Edits in the custom options table refresh the stub label just as the other inputs do.
        customJVMOptionsTable.setStubConfigValueChangeListener(new StubConfigValueChangeListener() {
            @Override
            public void valueChanged() {
                fireConfigChange();
            }
        });
    }
    
    private void initialiseGarbageCollectionDropDownList() {
        // Renders each policy by its policy name and the null entry by DEFAULT_GCPOLICY_LABEL.
        garbageCollectionPolicyInput = new DropDownListBox<JvmGarbageCollectionPolicies>(new Function<JvmGarbageCollectionPolicies, String>() {
            @Override
            public String apply(JvmGarbageCollectionPolicies garbagePolicyOption) {
                if (garbagePolicyOption == null) {
                    return DEFAULT_GCPOLICY_LABEL;
                }
                return garbagePolicyOption.getPolicyName(); 
            }
        });
        List<JvmGarbageCollectionPolicies> gcPolicies = new ArrayList<JvmGarbageCollectionPolicies>();
        gcPolicies.add(null); // Special entry for the default
        gcPolicies.addAll(Arrays.asList(JvmGarbageCollectionPolicies.values()));
        garbageCollectionPolicyInput.setItems(gcPolicies);
    }

    private void createAndPopulateJvmMemoryFactorListBoxes() {
        // One renderer is shared by both factor lists, so each shows "m" or "g".
        Function<JvmMemoryFactors, String> getIdentifierFunction = new Function<JvmMemoryFactors, String>() {
            @Override
            public String apply(JvmMemoryFactors input) {
                return input.getIdentifier();
            }
        };
        
        maxMemoryFactor = new DropDownListBox<JvmMemoryFactors>(getIdentifierFunction);
        maxMemoryFactor.setItems(Arrays.asList(JvmMemoryFactors.values()));
        
        initialMemoryFactor = new DropDownListBox<JvmMemoryFactors>(getIdentifierFunction);
        initialMemoryFactor.setItems(Arrays.asList(JvmMemoryFactors.values()));
    }
    
    @UiHandler("standardEngineType")
    void standardEngineTypeSelected(ValueChangeEvent<Boolean> event) {
        displayEngineTypeWidget(standardEngineConfigPanel);
    }
    
    @UiHandler("dedicatedEngineType")
    void dedicatedEngineTypeSelected(ValueChangeEvent<Boolean> event) {
        displayEngineTypeWidget(dedicatedEngineConfigPanel);
    }

    /**
     * onResize lays the newly shown panel out to the deck's size; the config change fires because
     * switching type changes the label contributions.
     */
    private void displayEngineTypeWidget(Widget widgetToShow) {
        deckContainer.setWidget(widgetToShow);
        deckContainer.onResize();
        fireConfigChange();
    }
    
    /**
     * One handler covers all five inputs, since any of them can change the generated options.
     */
    @UiHandler({"maxMemoryFactor", "initialMemoryFactor", "garbageCollectionPolicyInput", "maxMemoryInput", "initialMemoryInput"})
    void inputValueChanged(ChangeEvent selectionEvent) {
        fireConfigChange();
    }

    /**
     * Returns the criteria for a standard engine, or for a dedicated engine with the
     * configured JVM options if the dedicated engine type is selected.
     */
    public EngineCriteria getEngineCriteria() {
        // Starts as a standard engine; the options and the dedicated flag are added only when the
        // dedicated radio button is selected.
        EngineCriteria engineCriteria = EngineCriteria.standardEngine();
        if(dedicatedEngineType.getValue()) {
            populateEngineCriteriaWithJvmOptions(engineCriteria);
            engineCriteria.setDedicated(true);
        }
        return engineCriteria;
    }

    /**
     * Adds options in a fixed order: -Xmx, -Xms, -Xgcpolicy, then the custom options in table
     * order. An empty memory field adds nothing; max "2" with GIGABYTE gives "-Xmx2g". The text is
     * not checked for digits here; validateConfiguration does that.
     */
    private void populateEngineCriteriaWithJvmOptions(EngineCriteria engineCriteria) {
        if(!maxMemoryInput.getValue().isEmpty()) {
            engineCriteria.addJvmOption(new EngineJvmOption("-Xmx" + maxMemoryInput.getValue() + maxMemoryFactor.getSelectedItem().getIdentifier()));
        }
        if(!initialMemoryInput.getValue().isEmpty()) {
            engineCriteria.addJvmOption(new EngineJvmOption("-Xms" + initialMemoryInput.getValue() + initialMemoryFactor.getSelectedItem().getIdentifier()));
        }
        if(garbageCollectionPolicyInput.getSelectedItem() != null) {
            engineCriteria.addJvmOption(new EngineJvmOption("-Xgcpolicy:" + garbageCollectionPolicyInput.getSelectedItem().getPolicyName()));
        }
        
        for(EngineConfigurationJvmOption customOption : customJVMOptionsTable.getCustomJvmOptions()) {
            // Trimmed and given a leading dash if needed, so " verbose:gc" becomes "-verbose:gc"
            // while "-Dx=1" is kept as is.
            String jvmOptionValue = customOption.getValue().trim();
            if(!jvmOptionValue.startsWith("-")) {
                jvmOptionValue = "-" + jvmOptionValue; // Ensure that the jvm option value starts with a dash
            }
            
            engineCriteria.addJvmOption(new EngineJvmOption(jvmOptionValue));
        }
    }
    
    public void setStubLabelUpdateNotifier(StubLabelUpdater stubLabelNotifier) {
        this.stubLabelNotifier = stubLabelNotifier;
    }

    /**
     * Changes made before a notifier is set are not reported.
     */
    private void fireConfigChange() {
        if (stubLabelNotifier != null) {
            stubLabelNotifier.updateLabel(this);
        }
    }
    
    /**
     * Empty for a standard engine; for a dedicated engine, exactly one entry formatted from the
     * label key and the joined option strings.
     */
    @Override
    public Collection<String> getLabelContributions() {
        Collection<String> labelContributions = new LinkedList<String>();
        if (dedicatedEngineType.getValue()) {
            String labelKey = ghMessages.selectEngineWidget_dedicatedEngineStubLabelKey();

            // Add the JVM options to the Stub label.
            EngineCriteria dummyCriteria = new EngineCriteria();
            // A throwaway criteria object, used only to collect the option strings in the same
            // order getEngineCriteria would.
            populateEngineCriteriaWithJvmOptions(dummyCriteria);
            StringBuilder builder = new StringBuilder();
            // The separator goes only between items, so "-Xmx2g" and "-Xms512m" join as "-Xmx2g",
            // separator, "-Xms512m", with nothing after the last.
            for (Iterator<EngineJvmOption> optionIterator = dummyCriteria.getJvmOptions().iterator(); optionIterator.hasNext(); ) {
                builder.append(optionIterator.next().getValue());
                if (optionIterator.hasNext()) {
                    builder.append(ghMessages.selectEngineWidget_jvmOptionLabelSeparator());
                }
            }
            labelContributions.add(ghMessages.selectEngineWidget_dedicatedEngineStubLabelTemplate(labelKey, builder.toString()));
        }
        return labelContributions;
    }

    /**
     * Returns SUCCESS_ACTION for a standard engine, or when every filled memory field holds an
     * integer; empty fields pass. The &= keeps the result false once either check fails.
     */
    public StartStubDialog.StubStartValidationAction validateConfiguration() {
        if (dedicatedEngineType.getValue()) {
            boolean memoryValuesValid = true;
            if (!maxMemoryInput.isEmpty()) {
                memoryValuesValid &= maxMemoryInput.containsIntegerInput();
            }
            if (!initialMemoryInput.isEmpty()) {
                memoryValuesValid &= initialMemoryInput.containsIntegerInput();
            }
            
            if (!memoryValuesValid) {
                // The returned action shows the engine selection panel, opens an alert and
                // resolves to false.
                return new StartStubDialog.StubStartValidationAction() {
                    @Override
                    public boolean resolve(StartStubDialog.StartStubPanelNavigator panelNavigator) {
                        panelNavigator.showEngineSelectionPanel();
                        new AlertDialog(ghMessages.selectEngineWidget_invalidMemoryOptionValueAlertTitle(),
                                        ghMessages.selectEngineWidget_invalidMemoryOptionValueAlertMessage());
                        return false;
                    }
                };
            }
        }
        return StartStubDialog.StubStartValidationAction.SUCCESS_ACTION;
    }
}
