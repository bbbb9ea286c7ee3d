package com.zaldarex.server.container.client.widget;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.nls.GHMessages;

/**
 * This widget is an integer-only text box.
 */
public class IntegerOnlyTextBox extends Composite implements HasValueChangeHandlers<String>,
        HasChangeHandlers {

    /**
     * UiBinder for this widget's template, which supplies the style, textBox and errorIcon fields
     * bound below.
     */
    interface IntegerOnlyTextBoxWidgetUiBinder extends
            UiBinder<Widget, IntegerOnlyTextBox> {
    }
    
    interface Style extends CssResource {
        /** The style name for indicating that the TextBox doesn't contain a valid number value */
        public String nonIntegerValueHighlight();
        /** The style name for hiding the error icon */
        public String hideErrorIcon();
    }

    private static final GHMessages ghMessages = GWT.create(GHMessages.class);
    
    private static IntegerOnlyTextBoxWidgetUiBinder uiBinder = GWT
            .create(IntegerOnlyTextBoxWidgetUiBinder.class);

    @UiField
    Style style;
    /**
     * Provided rather than created by the template, so the template uses this instance, which
     * already exists when field initialisers run.
     */
    @UiField(provided = true)
    final TextBox textBox = new TextBox();
    @UiField
    Image errorIcon;

    private boolean allowEmpty;
    private boolean blockNonDigitKeys;
    private boolean signedMode;
    /**
     * Tracks whether the error styles are applied, so setErrorState changes style names only when
     * the state flips.
     */
    private boolean textBoxCurrentlyInErrorState;

    /**
     * Constructor.
     */
    public IntegerOnlyTextBox() {
        // Binding must come first: setDefaultNonErrorState reads errorIcon, which is null until
        // the template is bound.
        initWidget(uiBinder.createAndBindUi(this));
        setDefaultNonErrorState();
    }
    
    
    /**
     * Resets the state of the instance to its default non-error state.
     */
    private void setDefaultNonErrorState() {
        allowEmpty = true;
        signedMode = false;
        // The tooltip text depends on signedMode, so it is refreshed after signedMode is reset.
        updateErrorIconTooltip();

        blockNonDigitKeys = false;

        textBoxCurrentlyInErrorState = false;
    }
    
    // Event Handling and Firing
    
    /**
     * Attempt to block all non-digits (except '-' in signed mode) typed into the text box.
     * Using this won't block non-digits entered in other ways, such as by
     * pasting, or by modifying the text box through script in other ways.
     * 
     * @param keyEvent
     *            The key event we are handling
     */
    @UiHandler("textBox")
    void blockNonDigitKeyPressHandler(KeyPressEvent keyEvent) {
        if (blockNonDigitKeys) {
            // Only the typed character is checked, so in signed mode '-' is accepted at any
            // position, e.g. "5-"; such text is still flagged by validation on key up.
            boolean validKey = Character.isDigit(keyEvent.getCharCode())
                    || (signedMode && keyEvent.getCharCode() == '-');
            if (!validKey) {
                textBox.cancelKey();
            }
        }
    }
    
    /**
     * Runs on every key release so the highlight follows typing. Text changed without a key, such
     * as a mouse paste, is rechecked only on the next key up or setter call.
     */
    @UiHandler("textBox")
    void applyErrorHighlightingOnBadInput(KeyUpEvent changeEvent) {
        refreshErrorState();
    }

    
    private void refreshErrorState() {
        setErrorState(!validateInput());
    }
    
    private void setErrorState(boolean inError) {
        // Style names are added or removed only on a real transition, so repeated calls with the
        // same state change nothing.
        if (inError) {
            if (!textBoxCurrentlyInErrorState) {
                textBox.addStyleName(style.nonIntegerValueHighlight());
                errorIcon.removeStyleName(style.hideErrorIcon());
                
                textBoxCurrentlyInErrorState = true;
            }
        } else if (textBoxCurrentlyInErrorState) {
            textBox.removeStyleName(style.nonIntegerValueHighlight());
            errorIcon.addStyleName(style.hideErrorIcon());
            
            textBoxCurrentlyInErrorState = false;
        }
    }
    
    private boolean validateInput() {
        // Empty text passes only when allowEmpty is set; otherwise it falls through to parsing,
        // which rejects "".
        if (this.isEmpty() && allowEmpty) {
            return true;
        } else {
            return this.containsIntegerInput();
        }
    }
    
    // Accessing State
    
    /**
     * Is the text box empty?
     * @return boolean, true if the text box currently contains no text
     */
    public boolean isEmpty() {
        return textBox.getValue().isEmpty();
    }
    
    /**
     * Does the text box contain a valid integer value?
     * @return Boolean, true if the text box contains a valid number
     */
    public boolean containsIntegerInput() {
        // Any exception from parsing counts as invalid input, not only NumberFormatException.
        try {
            getIntegerValue();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /** Returns the current state of the text box as an integer.
     * 
     * @return The current integer value of the text box.
     * @throws NumberFormatException
     *             if the current state of the text box does not represent an integer.
     */
    public Integer getIntegerValue() throws NumberFormatException {
        String currentValue = textBox.getValue();
        
        // parseInt rejects blanks, surrounding spaces, decimals and values outside the int range,
        // e.g. "2147483648". "-0" parses to 0 and so passes unsigned mode.
        int value = Integer.parseInt(currentValue);
        // Negatives in unsigned mode raise the same exception type as a parse failure, so callers
        // handle both alike.
        if (!signedMode && value < 0) {
            throw new NumberFormatException();
        }
        return value;
    }
    
    /**
     * Gets the contents of the text box.
     */
    public String getValue() {
        return textBox.getValue();
    }
    
    
    // Modifying State
    
    /**
     * Sets whether the text box should be allowed to be empty or not.  By default empty input will be permitted.
     * @param emptyAllowed
     *         - true will allow the text box to be empty
     *         - false will highlight empty entries
     */
    public void setAllowEmpty(boolean emptyAllowed) {
        this.allowEmpty = emptyAllowed;
        // Revalidates at once so the highlight reflects the new rule without waiting for a key
        // press.
        refreshErrorState();
    }

    /**
     * Select whether signed or unsigned integer input will be accepted.
     * @param allowSigned
     *         - true will signal that the text box will accept positive or negative values.
     *         - false will signal that the text box will only accept non-negative values.
     */
    public void setSignedMode(boolean allowSigned) {
        this.signedMode = allowSigned;
        
        updateErrorIconTooltip();
        
        refreshErrorState();
    }
    
    private void updateErrorIconTooltip() {
        if (signedMode) {
            errorIcon.setTitle(ghMessages.integerOnlyTextBox_invalidInputTooltipSignedIntegers());
            errorIcon.setAltText(ghMessages.integerOnlyTextBox_invalidInputTooltipSignedIntegers());
        } else {
            errorIcon.setTitle(ghMessages.integerOnlyTextBox_invalidInputTooltipUnsignedIntegers());
            errorIcon.setAltText(ghMessages.integerOnlyTextBox_invalidInputTooltipUnsignedIntegers());
        }
    }
    

    /**
     * Specify whether non-digit key presses should be blocked.
     * 
     * @param blockNonDigits
     *            - should non-digits be blocked from entering the text box?
     */
    public void setBlockNonDigitKeys(boolean blockNonDigits) {
        blockNonDigitKeys = blockNonDigits;
        refreshErrorState();
    }

    /**
     * Sets the content of the text box programmatically.
     */
    public void setText(String text) {
        textBox.setText(text);
        // Setting text programmatically fires no key events, so the error state is recomputed
        // here.
        refreshErrorState();
    }
    
    /**
     * Sets whether this widget is enabled.
     * 
     * @param enabled
     *            true to enable the widget, false to disable it
     */
    public void setEnabled(boolean enabled) {
        textBox.setEnabled(enabled);
    }
    
    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
        return textBox.addValueChangeHandler(handler);
    }
    
    @Override
    public HandlerRegistration addChangeHandler(ChangeHandler handler) {
        return textBox.addChangeHandler(handler);
    }
}
