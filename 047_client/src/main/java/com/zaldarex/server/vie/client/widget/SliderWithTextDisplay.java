/*
 * Couples a horizontal slider ranging 0 to 4000 in steps of 10 with a text box that shows and
 * accepts whole numbers, keeping both in sync. Dragging the slider updates the text live but
 * reports to the callback only on mouse release. Typing is limited to digits and editing keys, and
 * a committed edit is clamped, pushed to the slider and reported. The changeInProgress flag marks
 * a drag under way so that outside setValue calls don't move the slider meanwhile.
 */
package com.zaldarex.server.vie.client.widget;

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

public class SliderWithTextDisplay extends Composite implements HasEnabled  {

    /**
     * Receives the committed value after a slider release or a text-box change, never during a
     * drag.
     */
    public interface ValueChangeCallback {
        void onValueChanged(double newValue);
    }

    private final HorizontalPanel panel;
    private final SliderBar slider;
    private final TextBox textBox;
    private boolean enabled = true;
    private ValueChangeCallback callback;
    /**
     * True from the first slider value change until mouse release or a text commit; while true,
     * setValue does nothing.
     */
    private boolean changeInProgress = false;

    public SliderWithTextDisplay() {
        panel = new HorizontalPanel();
        panel.setWidth("100%");
        panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        textBox = new TextBox();
        textBox.setWidth("50px");
        slider = buildSlider();

        slider.addValueChangeHandler(new ValueChangeHandler<Double>() {

            @Override
            public void onValueChange(final ValueChangeEvent<Double> event) {
                // Intermediate drag values only update the text; the callback waits for the
                // mouse-up handler.
                changeInProgress = true;
                // intValue truncates, so a slider value of 1234.5 is shown as "1234".
                final int v = event.getValue().intValue();
                final String stringValue = String.valueOf(v);
                textBox.setText(stringValue);
            }
        });

        slider.addMouseUpHandler(new MouseUpHandler() {

            @Override
            public void onMouseUp(MouseUpEvent event) {
                changeInProgress = false;
                valueSet(slider.getValue());
            }
        });

        textBox.addKeyPressHandler(new KeyPressHandler() {
            @Override
            public void onKeyPress(KeyPressEvent event) {
                int keyCode = event.getNativeEvent().getKeyCode();
                // Character.isDigit checks the typed character, while navigation and editing keys
                // are matched by key code; any other key is cancelled.
                if (!Character.isDigit(event.getCharCode()) && keyCode != KeyCodes.KEY_TAB
                        && keyCode != KeyCodes.KEY_BACKSPACE && keyCode != KeyCodes.KEY_DELETE
                        && keyCode != KeyCodes.KEY_ENTER && keyCode != KeyCodes.KEY_HOME
                        && keyCode != KeyCodes.KEY_END && keyCode != KeyCodes.KEY_LEFT
                        && keyCode != KeyCodes.KEY_UP && keyCode != KeyCodes.KEY_RIGHT
                        && keyCode != KeyCodes.KEY_DOWN)
                    ((TextBox) event.getSource()).cancelKey();
            }
        });

        textBox.addChangeHandler(new ChangeHandler() {

            @Override
            public void onChange(ChangeEvent event) {
                // Clamps the parsed text to the slider range, so "5000" becomes 4000. Empty or
                // unparsable text falls back to the slider's current value through getValue.
                final Double value = Math.max(0, Math.min(4000, getValue()));
                textBox.setText(String.valueOf(value.intValue()));
                slider.setValue(value);
                // Clears the drag flag so later external setValue calls are applied again.
                changeInProgress = false;
                valueSet(value);
            }
        });

        // Initialize with configured value
        setValue(slider.getValue());

        panel.add(slider);
        // The parent element is the panel cell holding the slider; the cells split the width 80%
        // to the slider and 20% to the text box.
        slider.getElement().getParentElement().getStyle().setWidth(80, Style.Unit.PCT);
        panel.add(textBox);
        textBox.getElement().getParentElement().getStyle().setWidth(20, Style.Unit.PCT);
        initWidget(panel);
        // Resets the flag once setup is finished so the first external setValue is not skipped.
        changeInProgress = false;
        setWidth("100%");
    }

    public void setValueChangeCallback(final ValueChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback fires only while the widget is enabled and a callback has been set; otherwise
     * the value is dropped silently.
     */
    protected void valueSet(Double value) {
        if (enabled && callback != null) {
            callback.onValueChanged(value);
        }
    }

    private SliderBar buildSlider() {
        final SliderBar sliderBar = new SliderBar(0, 4000);
        sliderBar.setStepSize(10);
        sliderBar.setCurrentValue(0);
        sliderBar.setNumTicks(10);
        sliderBar.setNumLabels(2);
        sliderBar.setWidth("95%");
        sliderBar.setLabelFormatter(new SliderBar.LabelFormatter() {

            @Override
            public String formatLabel(SliderBar slider, double value) {
                int v = (int) value;
                return String.valueOf(v);
            }
        });
        return sliderBar;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        slider.setEnabled(enabled);
        textBox.setEnabled(enabled);
    }

    public void setValue(final double value) {
        // Ignored while a drag is under way, so a programmatic update cannot fight the user's
        // slider position.
        if (!changeInProgress) {
            String stringValue = String.valueOf(value);
            slider.setCurrentValue(value);
            changeInProgress = false;

            // truncate decimal places
            int dotIndex = stringValue.indexOf('.');
            // String.valueOf(1234.0) gives "1234.0", and cutting at the dot leaves "1234".
            if (dotIndex != -1) {
                stringValue = stringValue.substring(0, dotIndex);
            }

            textBox.setText(stringValue);
        }
    }

    public double getValue() {
        final String stringValue = textBox.getValue();
        Double doubleValue = null;
        // Empty or non-numeric text, such as "abc", falls through to the slider's current value.
        if (stringValue != null && !stringValue.isEmpty()) {
            try {
                doubleValue = Double.parseDouble(stringValue);
            } catch (NumberFormatException e) {
                // Failed to parse!
            }
        }

        // use slider value
        if (doubleValue == null) {
            doubleValue = slider.getValue();
        }
        return doubleValue;
    }

}
