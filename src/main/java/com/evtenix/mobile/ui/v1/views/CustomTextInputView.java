/*
 * Wraps a ClearableEditText with a title label and an error label to form one labelled input. init
 * inflates the layout, binds the views and sets the default dark tint. setErrorState turns the
 * underline and text red and shows a message. clearErrorState, and the field's cleared callback,
 * return the input to the default look. Most other methods forward to the inner edit text.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.ui.subviews.ClearableEditText;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressWarnings("ALL")
@SuppressLint("NewApi")
public class CustomTextInputView extends AutoRelativeLayout
{
    @Bind(R.id.textInput) ClearableEditText clearableEditText;
    @Bind(R.id.errorLabel) TextView         errorLabel;
    @Bind(R.id.titleLabel) TextView         titleLabel;

    /**
     * Every constructor runs init, so the views are bound whichever way the view is created.
     */
    public CustomTextInputView(Context context) {
        super(context);
        init();
    }


    public CustomTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.v1_customtextinput, this);
        // In the layout editor the views are inflated but not bound or styled.
        if (isInEditMode())
        {
            return;
        }
        ButterKnife.bind(this);
        viewsPopulated();
    }

    public void viewsPopulated() {
        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        clearableEditText.setBackgroundTintList(colorStateList);
        clearableEditText.setEditTextClearedListener(new ClearableEditText.EditTextClearedListener()
        {
            @Override
            public void edittextCleared() {
                ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                clearableEditText.setBackgroundTintList(colorStateList);
                errorLabel.setVisibility(INVISIBLE);
                clearableEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                clearableEditText.requestFocus();
            }
        });
        clearableEditText.setFocusable(true);
        clearableEditText.setFocusableInTouchMode(true);
        clearableEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setup runs after every edit as well as from setErrorState.
                clearableEditText.setup();
            }
        });
    }

    public void setErrorState(String errorLabelText) {
        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.v1_red_1));
        clearableEditText.setBackgroundTintList(colorStateList);
        // The label is made visible before its text is set; clearErrorState hides it again but
        // leaves the old text.
        errorLabel.setVisibility(VISIBLE);
        errorLabel.setText(errorLabelText);
        clearableEditText.setup();
        clearableEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.v1_red_1));
    }

    public void clearErrorState() {
        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
        clearableEditText.setBackgroundTintList(colorStateList);
        // INVISIBLE keeps the label's space, so the layout does not shift when an error appears or
        // clears.
        errorLabel.setVisibility(INVISIBLE);
        clearableEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
    }

    public void setTitle(String title) {
        titleLabel.setVisibility(VISIBLE);
        titleLabel.setText(title);
    }

    public void focusTextView() {
        try {
            clearableEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT makes this an implicit keyboard request; any exception is logged, and
            // the field keeps the focus it was given.
            imm.showSoftInput(clearableEditText, InputMethodManager.SHOW_IMPLICIT);
        }
        catch (Exception e) {
            Log.w(e);
        }
    }

    public String getText()
    {
        return clearableEditText.getText().toString();
    }

    public void setInputType(int inputType)
    {
        clearableEditText.setInputType(inputType);
    }

    public ClearableEditText getEditText()
    {
        return clearableEditText;
    }

    public void setHint(String hint)
    {
        clearableEditText.setHint(hint);
        // The hint color is applied on each call, so a hint set here uses colorDetail2.
        clearableEditText.setHintTextColor(getResources().getColor(R.color.colorDetail2));
    }

    public void setText(String text)
    {
        clearableEditText.setText(text);
    }

    public void setSelection(int pos)
    {
        // pos must lie within the current text length, or EditText throws
        // IndexOutOfBoundsException.
        clearableEditText.setSelection(pos);
    }

    public void setMaxLength(int maxLength)
    {
        // Replaces all existing filters with one length limit; a limit of 5 keeps typed or set
        // text to at most 5 characters.
        clearableEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }

    public void setTypeFace(Typeface font)
    {
        clearableEditText.setTypeface(font);
    }
}
