/*
 * Edits a response delay: a drop-down picks the distribution type, and two sliders give the
 * minimum and maximum values. setResponseTime loads these from a ResponseTime and getResponseTime
 * builds a new one from the UI. setEnabled runs after every type change and decides which sliders
 * are shown and enabled: only min for FIXED, both for UNIFORM and GAUSSIAN, and neither otherwise.
 * The dirty flag turns true once a slider callback or a drop-down change event arrives, and
 * nothing here resets it.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.widget.DropDownListBox;
import com.zaldarex.server.vie.client.datamodel.ResponseDistributionName;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;
import com.zaldarex.server.vie.client.nls.GHMessages;

import java.util.ArrayList;
import java.util.List;

public class ResponseTimeWidget extends Composite implements HasEnabled {

    private static final ResponseTimeWidgetUiBinder uiBinder = GWT.create(ResponseTimeWidgetUiBinder.class);

    private static final GHMessages vieMessages = GWT.create(GHMessages.class);

    /**
     * Provided because it needs a renderer that labels each distribution name with localized
     * messages before binding.
     */
    @UiField(provided=true)
    DropDownListBox<ResponseDistributionName> delayType;
    @UiField SliderWithTextDisplay minSlider;
    @UiField SliderWithTextDisplay maxSlider;

    @UiField Label minDelayLabel;
    @UiField Label maxDelayLabel;

    /**
     * Kept so that type changes can reapply the same enabled state through setEnabled.
     */
    private boolean enabled = true;
    private boolean dirty;

    interface ResponseTimeWidgetUiBinder extends UiBinder<Widget, ResponseTimeWidget> {
    }

    public ResponseTimeWidget() {
        delayType = new DropDownListBox<ResponseDistributionName>(new ResponseDistributionNameRenderer(vieMessages));

        initWidget(uiBinder.createAndBindUi(this));

        List<ResponseDistributionName> vals = new ArrayList<ResponseDistributionName>();
        vals.add(ResponseDistributionName.AS_PUBLISHED);
        vals.add(ResponseDistributionName.NO_DELAY);
        vals.add(ResponseDistributionName.FIXED);
        vals.add(ResponseDistributionName.UNIFORM);
        vals.add(ResponseDistributionName.GAUSSIAN);
        delayType.setItems(vals);

        // Selecting AS_PUBLISHED also runs setEnabled, so both sliders start out hidden.
        setResponseType(ResponseDistributionName.AS_PUBLISHED);

        SliderWithTextDisplay.ValueChangeCallback callback = new SliderWithTextDisplay.ValueChangeCallback() {

            @Override
            public void onValueChanged(double value) {
                // Shared by both sliders; it only marks the widget dirty and does not compare the
                // minimum with the maximum.
                dirty = true;
            }
        };
        minSlider.setValueChangeCallback(callback);
        maxSlider.setValueChangeCallback(callback);

    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDirty() {
        return dirty;
    }
    
    /**
     * Rebuilds the list without AS_PUBLISHED and selects NO_DELAY, so the selection is always one
     * of the listed values.
     */
    public void disallowAsPublishedOption() {
        List<ResponseDistributionName> vals = new ArrayList<ResponseDistributionName>();        
        vals.add(ResponseDistributionName.NO_DELAY);
        vals.add(ResponseDistributionName.FIXED);
        vals.add(ResponseDistributionName.UNIFORM);
        vals.add(ResponseDistributionName.GAUSSIAN);
        delayType.setItems(vals);
        setResponseType(ResponseDistributionName.NO_DELAY);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        delayType.setEnabled(enabled);

        ResponseDistributionName type = getResponseType();
        switch (type) {
        case FIXED:
            minSlider.setEnabled(enabled);
            // FIXED takes its delay from the minimum slider alone, so the maximum is kept disabled
            // and hidden.
            maxSlider.setEnabled(false);
            showSliders(true, false);
            break;
        case GAUSSIAN:
        case UNIFORM: 
            minSlider.setEnabled(enabled);
            maxSlider.setEnabled(enabled);
            showSliders(true, true);
            break;
        // AS_PUBLISHED and NO_DELAY take no slider values, so both sliders are hidden.
        default: 
            showSliders(false, false);
            break;
        }
    }

    private void showSliders(final boolean showMin, final boolean showMax) {
        minSlider.setVisible(showMin);
        minDelayLabel.setVisible(showMin);
        maxSlider.setVisible(showMax);
        maxDelayLabel.setVisible(showMax);
    }

    public void setResponseType(final ResponseDistributionName responseDistributionName) {
        delayType.setSelectedItem(responseDistributionName);
        // Reapplies the stored enabled state so that slider visibility matches the new type.
        setEnabled(enabled);
    }

    public void setMinResponseTime(final long value) {
        minSlider.setValue(value);
    }

    public void setMaxResponseTime(final long value) {
        maxSlider.setValue(value);
    }

    /**
     * A fixed delay of zero is shown as no delay.
     */
    public void setResponseTime(ResponseTime responseTime) {
        setMinResponseTime(responseTime.getMin());
        setMaxResponseTime(responseTime.getMax());
        ResponseDistributionName type = responseTime.getType();
        // FIXED with min 0 and max 0 is shown as NO_DELAY; getResponseTime turns that back into
        // FIXED with 0 and 0.
        if (responseTime.getMin() == 0 && responseTime.getMax() == 0 && type == ResponseDistributionName.FIXED) {
            type = ResponseDistributionName.NO_DELAY;
        }
        setResponseType(type);
    }

    public ResponseDistributionName getResponseType() {
        return delayType.getSelectedItem();
    }

    public int getMinResponseTime() {
        ResponseDistributionName type = getResponseType();
        // NO_DELAY reports 0 whatever the hidden slider still holds.
        if (type == ResponseDistributionName.NO_DELAY) {
            return 0;
        }
        // The cast drops any fraction, so a slider value of 12.7 is returned as 12.
        return (int) minSlider.getValue();
    }

    public int getMaxResponseTime() {
        ResponseDistributionName type = getResponseType();
        if (type == ResponseDistributionName.NO_DELAY) {
            return 0;
        }
        return (int) maxSlider.getValue();
    }

    /**
     * @return ResponseTime based on the UI state.
     */
    public ResponseTime getResponseTime() {
        ResponseDistributionName type = getResponseType();
        // NO_DELAY is never returned as a type; it becomes FIXED with both bounds 0, the reverse
        // of the mapping in setResponseTime.
        if (type == ResponseDistributionName.NO_DELAY) {
            type = ResponseDistributionName.FIXED;
        }
        return new ResponseTime(type, getMinResponseTime(), getMaxResponseTime());
    }

    @UiHandler("delayType")
    void onDelayTypeChange(ChangeEvent event) {
        setEnabled(enabled);      
        dirty = true;
    }

}
