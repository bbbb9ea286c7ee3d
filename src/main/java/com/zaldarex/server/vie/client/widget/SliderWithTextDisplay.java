/*
 * Pairs a SliderBar over 0 to 4000 with a text box showing the value as a whole number, and
 * reports settled values through a ValueChangeCallback. Dragging rewrites the text live and sets
 * changeInProgress; the callback fires only on mouse-up, or when a text-box change clamps the
 * typed number into range and moves the slider to it. setValue does nothing while a drag is in
 * progress, so outside updates do not overwrite the value being dragged. While disabled, no
 * callback fires.
 */
package com.zaldarex.server.vie.client.widget;

import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.gen2.picker.client.SliderBar;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.zaldarex.server.vie.client.nls.GHMessages;

public class SliderWithTextDisplay extends Composite  implements HasEnabled{
	
	private static final GHMessages ghMessages = GWT.create(GHMessages.class);
	/**
	 * Bounds of the slider; typed values are clamped into this range.
	 */
	private static final double MIN_VALUE = 0;
    private static final double MAX_VALUE = 4000;
    private final HorizontalPanel panel;
    private final SliderBar slider;
    private final TextBox textBox;
    private boolean enabled = true;
    /**
     * True from the slider's first value change until mouse-up; setValue is skipped while it is
     * true.
     */
    private boolean changeInProgress;

    private ValueChangeCallback callback;
    /**
     * Constructor.
     */
    public SliderWithTextDisplay() {
        panel = new HorizontalPanel();
        panel.setWidth("100%");

        panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        textBox = new TextBox();
        textBox.setWidth("50px");

        slider = buildSlider();
        
        // ARIA roles let assistive technology announce the slider and text box.
        Roles.getSliderRole().set(slider.getElement());
        Roles.getTextboxRole().set(textBox.getElement());
        
        // We want the textbox to be the thing in the tab order, not the slider.
        slider.setTabIndex(-1);
        
        // Cast so the title shows "0" and "4000" rather than "0.0" and "4000.0".
        final long longMin = (long) MIN_VALUE;
        final long longMax = (long) MAX_VALUE;
        
        textBox.setTitle(ghMessages.sliderWithTextDisplay_textBoxTitle(longMin, longMax));
        
        // Fires during a drag; it only updates the text, and the callback waits for mouse-up.
        slider.addValueChangeHandler(new ValueChangeHandler<Double>() {
            public void onValueChange(ValueChangeEvent<Double> event) {

                changeInProgress = true;
                
                final long v = event.getValue().longValue();
                final String stringValue = String.valueOf(v);
                textBox.setText(stringValue);
            }
        });
        // Mouse-up ends the drag and reports the slider's final value.
        slider.addMouseUpHandler(new MouseUpHandler() {

            public void onMouseUp(MouseUpEvent event) {
                changeInProgress = false;
                valueSet(slider.getValue());
            }
        }
        );
        textBox.addKeyPressHandler(new KeyPressHandler() {
            public void onKeyPress(KeyPressEvent event) {
                int keyCode = event.getNativeEvent().getKeyCode();
                // Cancels any key press that is neither a digit nor one of the listed editing and
                // navigation keys.
                if (!Character.isDigit(event.getCharCode())
                        && keyCode != KeyCodes.KEY_TAB
                        && keyCode != KeyCodes.KEY_BACKSPACE
                        && keyCode != KeyCodes.KEY_DELETE
                        && keyCode != KeyCodes.KEY_ENTER
                        && keyCode != KeyCodes.KEY_HOME
                        && keyCode != KeyCodes.KEY_END
                        && keyCode != KeyCodes.KEY_LEFT
                        && keyCode != KeyCodes.KEY_UP
                        && keyCode != KeyCodes.KEY_RIGHT
                        && keyCode != KeyCodes.KEY_DOWN) {
                    ((TextBox) event.getSource()).cancelKey();
                }
            }
        });

        textBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                // Clamps the typed number: "5000" becomes 4000, the text is rewritten to "4000",
                // the slider moves and the callback fires. Empty or unparseable text falls back to
                // the slider's value.
                final Double value = Double.valueOf(Math.max(MIN_VALUE, Math.min(MAX_VALUE, getValue())));
                textBox.setText(String.valueOf(value.longValue()));
                slider.setValue(value);
                valueSet(value);
            }
        });

        // Syncs the text to the slider's starting value, MIN_VALUE, so the box opens showing "0".
        setValue(slider.getValue().longValue());

        panel.add(slider);
        // Sizes the panel cell created by add, giving the slider 80% and the text box 20%; this
        // must follow add, because before it the parent element is not that cell.
        slider.getElement().getParentElement().getStyle().setWidth(80, Style.Unit.PCT);
        panel.add(textBox);
        textBox.getElement().getParentElement().getStyle().setWidth(20, Style.Unit.PCT);

        initWidget(panel);
        changeInProgress = false;
        setWidth("100%");

    }
    
    public void setValueChangeCallback(ValueChangeCallback callback) {
        this.callback = callback;
    }
    
    protected void valueSet(Double value) {
        if (enabled && this.callback != null) {
            callback.onValueChanged(value);
        }
    }

    private SliderBar buildSlider() {
        final SliderBar sliderBar = new SliderBar(MIN_VALUE, MAX_VALUE);
        // A step of 10 makes dragging move in tens; the two labels mark the ends.
        sliderBar.setStepSize(10d);
        sliderBar.setCurrentValue(MIN_VALUE);
        sliderBar.setNumTicks(10);
        sliderBar.setNumLabels(2);
        sliderBar.setWidth("95%");
        
        // Show the labels as whole numbers.
        sliderBar.setLabelFormatter(new SliderBar.LabelFormatter() {

            // Labels are truncated to int, so 4000.0 is shown as "4000".
            public String formatLabel(SliderBar slider, double value) {
                final int v = (int) value;

                return String.valueOf(v);
            }
        });
      
        return sliderBar;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * <p>
     * This component will not fire any notifications when disabled.</p>
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        slider.setEnabled(enabled);
        textBox.setEnabled(enabled);
    }

    /**
     * Ignored during a drag; otherwise moves the slider and then sets the text to match.
     */
    public void setValue(long value) {
        if (changeInProgress == false) {
            final String stringValue = String.valueOf(value);
            slider.setCurrentValue(value);
            changeInProgress = false;
            textBox.setText(stringValue);
        }
    }

    /**
     * <p>
     * Returns the value from the textbox, or the underlying slider if the
     * textbox isn't properly filled in.</p>
     */
    public long getValue() {
        // Non-numeric text such as "abc", or an empty box, falls back to the slider's value.
        String stringValue = textBox.getValue();
        Long longValue = null;
        if (stringValue != null && !stringValue.isEmpty()) {
            try {
                longValue = Long.parseLong(stringValue);
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
        if (longValue == null) { // empty or unparseable text, fall back to the slider
            longValue = slider.getValue().longValue();
        }
        return longValue;
    }
    
    public interface ValueChangeCallback {
        /**
         * The value arrives as a double, either the slider value or the clamped typed number.
         */
        void onValueChanged(double value);
    }
}
