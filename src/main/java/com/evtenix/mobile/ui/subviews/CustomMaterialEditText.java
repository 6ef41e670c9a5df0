/*
 * Extends MaterialEditText so that it shows the hint typeface while the field is empty and the
 * default typeface once text is entered. On every edit it asks an optional delegate to validate
 * the text and caches the answer in isValid. After each edit it also strips plain spaces, unless
 * told to keep them. All of this runs through the view's own TextWatcher callbacks, which are
 * registered in setHintTypeface.
 */
package com.evtenix.mobile.ui.subviews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.evtenix.app.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class CustomMaterialEditText extends MaterialEditText implements TextWatcher {
    /**
     * Cached result of the last delegate check. It stays false until a delegate has validated at
     * least once.
     */
    private boolean isValid = false;
    private Typeface defaultTypeface, hintTypeface;
    private EditTextValidationInterface delegate;
    private boolean shouldIgnoreSpace = true;

    public CustomMaterialEditText(Context context) {
        super(context);
        init(context);
    }

    public CustomMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomMaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        super.setCrossColor(ContextCompat.getColor(context, R.color.v1_cross));
    }

    public void setDelegate(EditTextValidationInterface delegate) {
        this.delegate = delegate;
    }

    /**
     * Applies the hint typeface at once and registers this view as its own text watcher. The
     * typeface swap, live validation and space stripping below all follow from that registration.
     */
    public void setHintTypeface(Typeface hintTypeface) {
        this.hintTypeface = hintTypeface;
        super.setTypeface(this.hintTypeface);
        addTextChangedListener(this);
    }

    public void setDefaultAppearanceColor(int defaultAppearanceColor) {
        super.setHintTextColor(defaultAppearanceColor);
        super.setPrimaryColor(defaultAppearanceColor);
        super.setFloatingLabelTextColor(defaultAppearanceColor);
        super.setUnderlineColor(defaultAppearanceColor);
    }

    /**
     * Stores the typeface used for non-empty text. While a hint typeface is set, that one is
     * applied instead, and onTextChanged chooses between the two on the next edit.
     */
    @Override
    public void setTypeface(Typeface typeface) {
        this.defaultTypeface = typeface;

        if (hintTypeface != null) {
            super.setTypeface(hintTypeface);
        } else{
            super.setTypeface(this.defaultTypeface);
        }
    }

    public void shouldIgnoreSpace(boolean shouldIgnoreSpace) {
        this.shouldIgnoreSpace = shouldIgnoreSpace;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Runs the delegate check on demand. With no delegate, it returns the cached flag unchanged.
     */
    public boolean reValidate() {
        if (delegate != null) {
            isValid = delegate.validateText(this);
        }
        return isValid;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text shows the hint typeface. Any other text, or having no hint typeface, falls
        // back to the default one.
        if (hintTypeface != null && super.getText().length() == 0) {
            super.setTypeface(hintTypeface);
        } else{
            super.setTypeface(defaultTypeface);
        }

        if (delegate != null) {
            isValid = delegate.validateText(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Setting the stripped text fires the watchers again, but the second pass finds no spaces
        // and stops. Only the space character is removed. Example: "ab c" becomes "abc" and the
        // cursor moves to index 3, the end.
        if (shouldIgnoreSpace) {
            String withoutSpaces = s.toString().replaceAll(" ", "");
            if (!s.toString().equals(withoutSpaces)) {
                super.setText(withoutSpaces);
                super.setSelection(withoutSpaces.length());
            }
        }
    }

    public interface EditTextValidationInterface {
        boolean validateText(CustomMaterialEditText editText);
    }
}
