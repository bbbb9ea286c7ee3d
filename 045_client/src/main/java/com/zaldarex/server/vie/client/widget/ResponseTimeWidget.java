/*
 * Edits a response-time setting made of a distribution type chosen from a list box and min and max
 * values set with two sliders. The selected type decides which sliders can be used: FIXED enables
 * only min, while GAUSSIAN and UNIFORM enable both. Values go in through setResponseTime and come
 * out through getResponseTime. A dirty flag records any user change to the type or to either
 * slider.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.vie.client.datamodel.ResponseDistributionName;
import com.zaldarex.server.vie.client.datamodel.ResponseTime;

public class ResponseTimeWidget extends Composite implements HasEnabled {

	private static ResponseTimeWidgetUiBinder uiBinder = GWT
			.create(ResponseTimeWidgetUiBinder.class);

	interface ResponseTimeWidgetUiBinder extends UiBinder<Widget, ResponseTimeWidget> {
	}
    /**
     * Each item's text is the distribution's display name and its value is the enum name. Lookups
     * use the text.
     */
    @UiField ListBox delayType;
    @UiField SliderWithTextDisplay minSlider;
    @UiField SliderWithTextDisplay maxSlider;
	
	/**
	 * Remembered so that re-applying the slider rules after a type change keeps the widget-level
	 * enabled state.
	 */
	private boolean enabled = true;
    /**
     * Set by slider callbacks and type changes and never cleared in this class.
     */
    private boolean dirty;
	
	public ResponseTimeWidget() {
	    initWidget(uiBinder.createAndBindUi(this));
        // Items are added in enum order, so an item's index equals its distribution's ordinal, and
        // setResponseType relies on this.
        for (ResponseDistributionName dist: ResponseDistributionName.values()) {
            delayType.addItem(dist.getDisplayName(), dist.name());
        }
        // Applies the slider rules for the initially selected item.
        setEnabled(enabled);
        
        SliderWithTextDisplay.ValueChangeCallback callback = new SliderWithTextDisplay.ValueChangeCallback() {
            @Override
            public void onValueChanged(double value) {
                dirty = true;
            }
        };
        minSlider.setValueChangeCallback(callback);
        maxSlider.setValueChangeCallback(callback);
	}
	
	@Override
	public boolean isEnabled() {
	    return this.enabled;
	}
	
	public boolean isDirty() {
	    return dirty;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
	    this.enabled = enabled;
	    delayType.setEnabled(enabled);
		ResponseDistributionName type = getResponseType();
		
	    // For example, enabled=true with FIXED gives min enabled and max disabled, whereas with
	    // UNIFORM both are enabled. Disabling the widget disables every control.
	    switch (type) {
		    case FIXED:
		    	minSlider.setEnabled(enabled);
		    	maxSlider.setEnabled(false);
		    	break;
			case GAUSSIAN:
			case UNIFORM:
		    	minSlider.setEnabled(enabled);
		    	maxSlider.setEnabled(enabled);
		    	break;
		}
    }

    public void setResponseType(ResponseDistributionName type) {
        // Selection by ordinal works only because the list was filled in enum order.
        delayType.setSelectedIndex(type.ordinal());
        // Re-applies the slider rules for the newly selected type.
        setEnabled(enabled);
    }
    
    public void setMinResponseTime(long value) {
		minSlider.setValue(value);
    }
    
    public void setMaxResponseTime(long value) {
    	maxSlider.setValue(value);
    }
    
    public void setResponseTime(ResponseTime responseTime) {
        setMinResponseTime(responseTime.getMin());
        setMaxResponseTime(responseTime.getMax());
        // The type is set after the slider values, so the enabled state ends up matching the new
        // type.
        setResponseType(responseTime.getType());
    }
    
    public ResponseDistributionName getResponseType() {
    	// The displayed text is mapped back through byDisplayName, not through the item's value.
    	String selectedValue = delayType.getItemText(delayType.getSelectedIndex());
		ResponseDistributionName type = ResponseDistributionName.byDisplayName(selectedValue);
		return type;
    }
    
    public int  getMinResponseTime() {
    	// The cast truncates the slider's double, so 12.9 becomes 12.
    	return (int) minSlider.getValue();
    }
    
    public int getMaxResponseTime() {
    	return (int) maxSlider.getValue();
    }
    
    public ResponseTime getResponseTime() {
        return new ResponseTime(getResponseType(), getMinResponseTime(), getMaxResponseTime());
    }
    
    @UiHandler("delayType")
    void onDelayTypeChange(ChangeEvent event) {
		// Updates which sliders are usable for the type just chosen before marking the widget
		// changed.
		setEnabled(enabled);
        dirty = true;
    }
}
