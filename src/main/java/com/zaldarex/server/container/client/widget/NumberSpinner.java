package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.IntegerBox;
import com.google.gwt.user.client.ui.ValueBoxBase;
import com.zaldarex.server.container.client.Client;
import com.zaldarex.server.container.client.nls.GHMessages;

/**
 * A numeric spinner widget.
 * 
 */
public class NumberSpinner extends Composite {

    private static final int INITIAL_VALUE = 1;
    private final static GHMessages ghMessages = GWT.create(GHMessages.class);

    private final IntegerBox integerBox;
    private final Image upButton;
    private final Image downButton;
    private int maxValue = Integer.MAX_VALUE;
    private int previousValue;

    /**
     * Constructs a number spinner with an initial value of 1.
     */
    public NumberSpinner() {
        this(INITIAL_VALUE);
    }

    /**
     * Constructs a number spinner with the specified initial value.
     * 
     * @param initialValue
     *            The initial value of the number spinner.
     */
    public NumberSpinner(int initialValue) {
        // Layout: the box is at row 0, cell 0, spanning two rows, and the up arrow is at row 0,
        // cell 1. Because of the row span, row 1's first cell sits beside the box, so the down
        // arrow goes at row 1, cell 0.
        final FlexTable table = new FlexTable();
        initWidget(table);
        table.setCellSpacing(0);
        // Zero line height keeps the two arrow rows tight around their images.
        table.getElement().getStyle().setProperty("lineHeight", "0");
        table.getCellFormatter().setVerticalAlignment(1, 0,
                HasVerticalAlignment.ALIGN_MIDDLE);
        table.getCellFormatter().setVerticalAlignment(0, 1,
                HasVerticalAlignment.ALIGN_MIDDLE);
        table.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                HTMLTable.Cell cell = table.getCellForEvent(event);
                if (cell != null) {
                    // Clicks on the box itself (row 0, cell 0) match neither test. Focus returns
                    // to the box so the arrow keys keep working after a click.
                    if (cell.getRowIndex() == 0 && cell.getCellIndex() == 1) {
                        increment();
                        integerBox.setFocus(true);
                    } else if (cell.getRowIndex() == 1) {
                        decrement();
                        integerBox.setFocus(true);
                    }
                }
            }
        });

        integerBox = new IntegerBox();
        table.setWidget(0, 0, integerBox);
        table.getFlexCellFormatter().setRowSpan(0, 0, 2);
        integerBox.setAlignment(ValueBoxBase.TextAlignment.RIGHT);
        integerBox.setValue(initialValue);
        integerBox.addKeyPressHandler(new KeyPressHandler() {
            @Override
            public void onKeyPress(KeyPressEvent event) {
                char c = event.getCharCode();
                if (!Character.isDigit(c)) {
                    // A char code of zero marks a non-character key. Only the up and down arrows
                    // act, and other such keys pass through. Any other non-digit character is
                    // cancelled, so '-' cannot be typed.
                    if (c == '\0') {
                        switch (event.getNativeEvent().getKeyCode()) {
                        case KeyCodes.KEY_UP:
                            increment();
                            break;
                        case KeyCodes.KEY_DOWN:
                            decrement();
                            break;
                        default:
                            break;
                        }
                    } else {
                        ((IntegerBox) event.getSource()).cancelKey();
                    }
                }
            }
        });
        integerBox.addFocusHandler(new FocusHandler() {
            @Override
            public void onFocus(FocusEvent event) {
                // Remembered so that getValue can restore it if the box is emptied.
                previousValue = integerBox.getValue();
            }
        });
        integerBox.addBlurHandler(new BlurHandler() {
            @Override
            public void onBlur(BlurEvent event) {
                // Leaving the box reapplies the value, clamping anything typed above maxValue and
                // restoring a cleared box.
                setValue(getValue());
            }
        });

        upButton = new Image(Client.getResources().spinnerUpArrow());
        upButton.setTitle(ghMessages.numberSpinner_upButtonAltText());
        upButton.setAltText(ghMessages.numberSpinner_upButtonAltText());
        table.setWidget(0, 1, upButton);

        downButton = new Image(Client.getResources().spinnerDownArrow());
        downButton.setTitle(ghMessages.numberSpinner_downButtonAltText());
        downButton.setAltText(ghMessages.numberSpinner_downButtonAltText());
        table.setWidget(1, 0, downButton);
    }

    /**
     * Returns the number spinner's value.
     * 
     * @return the number spinner's value.
     */
    public int getValue() {
        Integer currentValue = integerBox.getValue();
        if (currentValue == null) {
            // this can occur if user deletes the default value in the
            // int box and then does something else on screen before
            // entering a number. I.e., they force a box "commit" by
            // unfocusing the int box. .getValue() will return null instead
            // of "" in this situation. So we set the int box value to the
            // previous one, which should correspond to the value
            // returned by it before it was just cleared.
            integerBox.setValue(previousValue);
        }
        return integerBox.getValue();
    }

    /**
     * Sets the number spinner's value.
     * 
     * @param value
     *            The new value of the number spinner.
     */
    public void setValue(int value) {
        // Only the upper bound is enforced here; the lower bound of zero comes only from
        // decrement.
        integerBox.setValue(value > maxValue ? maxValue : value);
    }

    /**
     * Returns the maximum value which this number spinner can have.
     * 
     * @return the maximum value which this number spinner can have.
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the maximum value which this number spinner can have.
     * 
     * @param maxValue
     *            The max value for this number spinner.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        // The width fits the digits of maxValue plus two, e.g. 1000 gives "6ex".
        integerBox.setWidth(String.valueOf(maxValue).length() + 2 + "ex");
    }

    /**
     * Sets the number of characters contained by this number spinner.
     * 
     * @param size
     *            The number of characters.
     */
    public void setSize(int size) {
        integerBox.setWidth(size + "ex");
    }

    public void setEnabled(boolean enabled) {
        integerBox.setEnabled(enabled);
        // Arrows are hidden rather than disabled; increment and decrement also check isEnabled,
        // which covers the arrow keys.
        upButton.setVisible(enabled);
        downButton.setVisible(enabled);
    }

    public boolean isEnabled() {
        return integerBox.isEnabled();
    }

    private void increment() {
        if (isEnabled()) {
            setValue(getValue() + 1);
        }
    }

    private void decrement() {
        // Stepping never goes below zero, but a value typed or set below zero stays.
        if (isEnabled() && getValue() > 0) {
            setValue(getValue() - 1);
        }
    }

}
